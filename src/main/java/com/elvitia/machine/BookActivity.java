/*
 * Runs a self-service screen that borrows, returns or renews books read from RFID tags. It opens
 * the reader's serial port and configures it in a chain of replies: the mode command, then power,
 * then inventory. Tag frames are decoded into book codes, and each new code is looked up over SIP2
 * and added to the shared list. Pressing the process button sends the stop-inventory command. Its
 * acknowledgement frame is what runs the SIP2 borrow, return or renew loop. After each successful
 * borrow or return, that loop writes the tag back. All of this shares the synchronized list, the
 * result counters, the remaining quota and the isEnabled and isPause flags.
 */
package com.elvitia.machine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitia.machine.adapter.BookAdapter;
import com.elvitia.machine.adapter.BookStatusErrorAdapter;
import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.bean.DataItem;
import com.elvitia.machine.databinding.ActivityBookBinding;
import com.elvitia.machine.face_model.BaseActivity;
import com.elvitia.machine.serial.SerialListener;
import com.elvitia.machine.serial.SerialManager;
import com.elvitia.machine.sip.GlobalThreadPools;
import com.elvitia.machine.sip.SIPViewModel;
import com.elvitia.machine.sip.Sip2JavaUtil;
import com.elvitia.machine.utils.RfidUtil;
import com.elvitia.machine.utils.Util;
import com.elvitia.machine.view.CommonPopupWindow;
import com.prideza.sdk2.ConnectionListener;
import com.prideza.sdk2.Printer;
import com.prideza.sdk2.command.EscCommand;
import com.google.gson.Gson;
import com.milerio.transport.SerialPortFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Receives reader frames through SerialListener callbacks and posts every view change through the
 * main-thread handler, because SIP2 lookups and transactions run on the thread that delivered the
 * frame.
 */
public class BookActivity extends BaseActivity implements SerialListener {
    private static final String TAG = VerifyReadersActivity.class.getName();
    /**
     * Starts at 99 s and is replaced in initCountDownTimer by the configured seconds for the
     * current action; each tick overwrites it with the time left, which is what the countdown
     * label shows.
     */
    private long totalTimeInMilliseconds = 99 * 1000;
    /**
     * One of three action strings from the intent; it picks the labels, the timeout, which book
     * status is acceptable, which SIP2 call runs and which first hex character the tag write uses.
     */
    private String pageAction;
    /**
     * Pipe-separated reader response from the intent; its two-letter field prefixes fill the user
     * panel, and in borrow mode fixed character positions give the loan limit and current loans.
     */
    private String receivedVerifyReaders;
    private String pwd;
    private ActivityBookBinding binding;
    private SIPViewModel mSipViewModel;
    /**
     * Mutated on the main thread through handler posts, while the borrow, return and renew loops
     * lock on the list itself for their whole run, so a posted add waits until such a loop ends.
     */
    private final List<DataItem> dataItems = Collections.synchronizedList(new ArrayList<>());
    private BookAdapter mAdapter;
    private CMD cmd;
    private CountDownTimer countDownTimer;
    private String poetCardNumber;
    private Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * Stays true while every scanned book has the status the action needs; once one does not, the
     * process button shows the problem list instead of stopping inventory, until the clear button
     * resets it.
     */
    private volatile boolean isEnabled = true;
    private CommonPopupWindow popWindow;
    /**
     * Success and failure tallies are only ever incremented here and are shown after each
     * transaction; the finish popup appears only while the failure tally is zero.
     */
    volatile int book_success = 0;
    volatile int book_fail = 0;
    /**
     * Set to 0 once the port opens and to -1 when a reply fails its status check, each time just
     * before the mode command is sent.
     */
    volatile int code = -1;
    /**
     * Remaining borrow quota (limit minus current loans), set only in borrow mode and decremented
     * after each successful borrow or renew.
     */
    private int count;
    /**
     * Set in onPause and cleared in onResume; the delayed port close and the stop-acknowledgement
     * handling both check it, so no transaction starts while the screen is paused.
     */
    private volatile boolean isPause=false;

    @Override
    public String getClassName() {
        return BookActivity.class.getName();
    }

    /**
     * Builds the byte stream for a fixed test receipt as one ESC/POS command sequence: initialise,
     * feed, centred double-size title, left-aligned text, an alignment demo, the launcher icon as
     * a bitmap, a Code128 barcode, a QR code, a closing line, extra feed and a paper cut.
     */
    public static byte[] getESCChinese(Context context) {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addPrintAndFeedLines((byte) 3);
        // 设置打印居中
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // 设置为倍高倍宽
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("票据测试\n"); // 打印文字
        esc.addPrintAndLineFeed();

        /* 打印文字 */
        // 取消倍高倍宽
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        // 设置打印左对齐
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // 打印文字
        esc.addText("打印文字测试:\n");
        esc.addText("------------------------\n");
        esc.addText("欢迎使用打印机!\n");
        esc.addPrintAndLineFeed();

        /* 打印文字 */
        String message = "打印对齐方式测试:\n";
        esc.addText(message);
        // 设置打印左对齐
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("居左");
        esc.addPrintAndLineFeed();
        // 设置打印居中
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("居中");
        esc.addPrintAndLineFeed();
        // 设置打印居右
        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
        esc.addText("居右");
        esc.addPrintAndLineFeed();
        esc.addPrintAndLineFeed();

        /* 打印图片 */
        // 设置打印左对齐
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("打印Bitmap图测试:\n");
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The icon is passed with a width of 384 to the command builder; the boolean argument is
        // forwarded as given.
        esc.addBitmap(b, 384, true);
        esc.addPrintAndLineFeed();

        /* 打印条形码 */
        // 打印文字
        esc.addText("打印条码测试:\n");
        // 设置条码可识别字符位置在条形码下方
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        // 设置条码高度
        esc.addSetBarcodeHeight((byte) 60);
        // 设置条码单元宽度
        esc.addSetBarcodeWidth((byte) 2);
        esc.addCODE128(esc.genCodeB("barcode128")); //打印Code128码
        esc.addPrintAndLineFeed();

        /* 打印二维码 */
        esc.addText("打印二维码测试:\n");
        esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31); // 设置纠错等级
        esc.addSelectSizeOfModuleForQRCode((byte) 4);// 设置qrcode模块大小
        esc.addStoreQRCodeData("www.smarnet.cc");// 设置qrcode内容
        esc.addPrintQRCode();// 打印QRCode
        esc.addPrintAndLineFeed();

		/* 设置打印居中 */
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		/* 打印文字 */
        esc.addSelectCharacterFont(EscCommand.FONT.FONTB);
        esc.addText("测试完成!\r\n");

        esc.addPrintAndLineFeed();
        esc.addPrintAndFeedLines((byte) 4);

        esc.addGeneratePlus(EscCommand.FOOT.F2, (byte) 255, (byte) 255);

        esc.addCutPaper();

        // All commands above are collected inside the EscCommand and returned together, so the
        // order of the add calls is the print order.
        return esc.getBytes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding must exist before initView and the timer touch views, and the settings must
        // be decoded before initCountDownTimer reads the timeouts.
        super.onCreate(savedInstanceState);
        binding = ActivityBookBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        pageAction = getIntent().getStringExtra("pageAction");
        receivedVerifyReaders = getIntent().getStringExtra("receivedVerifyReaders");
        pwd = getIntent().getStringExtra("pwd");
        mSipViewModel = new ViewModelProvider(this).get(SIPViewModel.class);
        String cmdStr = MyApp.getMmkv().decodeString("cmd");
        Gson gson = new Gson();
        // Gson returns null when the stored string is absent, so the settings must already be
        // saved under the key cmd before this screen opens, or the next line fails.
        cmd = gson.fromJson(cmdStr, CMD.class);
        binding.banquanTv.setText(cmd.getBanquan());
        initSIP2();
        // initView runs before the serial port opens so that the adapter and the borrow quota are
        // ready when the first tag frames arrive.
        initView();
        initCountDownTimer();
        initSerialHelper();
        // Registered here and removed in onDestroy, so the printer callbacks only reach a live
        // activity.
        Printer.addConnectionListener(listener);
    }

    @Override
    protected void onPause() {
        // Cancelling stops onFinish from closing the screen while it is in the background;
        // onResume builds a new timer with the full configured time.
        countDownTimer.cancel();
        Log.e(TAG, "onPause: 停止盘存");
        isPause=true;
        // Same stop-inventory frame the process button sends; its acknowledgement still arrives,
        // but processingData skips the transactions while isPause is true.
        byte[] CMD_STOP = Util.toHex("FF0EAA4D6F64756C6574656368AA49F3BB0391");
        SerialManager.getInstance().send(portRfid, CMD_STOP);
        // The port is closed on a pool thread after 100 ms, which gives the stop command time to
        // go out before the port goes away, unless the screen has resumed by then.
        GlobalThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    if (isPause) {
                        Log.e(TAG, "onPause: 关闭RFID");
                        SerialManager.getInstance().close(portRfid);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Releases any prompt sound so playback does not continue off screen.
        removeMediaPlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows a pause rebuilds the timer and reopens the port; the first
        // resume after onCreate skips this because onCreate already did both.
        if (isPause) {
            isPause = false;
            initCountDownTimer();
            initSerialHelper();
        }
    }


    /**
     * 移除打印机连接监听并关闭弹窗
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Printer.removeConnectionListener(listener);
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
    }


    /**
     * When the printer SDK reports a connection, prints the test receipt and then dismisses any
     * open popup; a failed connection or a disconnect is only logged.
     */
    ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onPrinterConnected(Printer printer) {
            Log.e("TAG", "连接成功");
            try {
                printer.print(getESCChinese(BookActivity.this));
                if (popWindow != null) {
                    popWindow.dissmiss();
                    popWindow = null;
                }
            } catch (IOException e) {
                // The checked IOException from printing is rethrown unchecked, so a print failure
                // ends the callback with an exception.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onPrinterConnectFail(Printer printer) {
            Log.e("TAG", "连接失败");

        }

        @Override
        public void onPrinterDisconnect(Printer printer) {
            Log.e("TAG", "断开连接");

        }
    };

    private void initView() {

        // Sets up labels per action; the quota panel is shown for borrow and renew, but count is
        // computed only for borrow.
        if (Objects.equals(pageAction, "我要借书")) {
            binding.tip3Ll.setVisibility(View.VISIBLE);
            binding.remainingLl.setVisibility(View.VISIBLE);
            binding.tip1Tv.setText("请操作您要借阅的图书");
            binding.tip3Tv.setText("借出失败");
            binding.btn1.setText("办理借阅\nPROCESS BORROWING");
            binding.tip4Tv.setText("借出成功");
            // 剩余可借数量 = 上限 - 已借
            int max = Integer.parseInt(receivedVerifyReaders.substring(34, 38));
            int current = Integer.parseInt(receivedVerifyReaders.substring(42, 46));
            count = max - current;
            binding.remainingTv.setText("" + count);

        } else if (Objects.equals(pageAction, "我要还书")) {
            binding.tip3Ll.setVisibility(View.VISIBLE);
            binding.remainingLl.setVisibility(View.GONE);
            binding.tip1Tv.setText("请操作您要归还的图书");
            binding.tip3Tv.setText("归还失败");
            binding.btn1.setText("办理还书\nPROCESS BORROWING");
            binding.tip4Tv.setText("还书成功");
        } else if (Objects.equals(pageAction, "我要续借")) {
            binding.tip3Ll.setVisibility(View.VISIBLE);
            binding.remainingLl.setVisibility(View.VISIBLE);
            binding.tip1Tv.setText("请操作您要续借的图书");
            binding.btn1.setText("办理续借\nPROCESS BORROWING");
            binding.tip3Tv.setText("续借失败");
            binding.tip4Tv.setText("续借成功");
        }
        // The pipe is escaped because split takes a regex. Each field is matched by contains,
        // checking AE, then AA, then XT, and loses its first two characters, so "AEabc" shows
        // "abc".
        String[] items = receivedVerifyReaders.split("\\|");
        for (String item : items) {
            // 根据字段标识显示对应信息
            if (item.contains("AE")) {
                String userName = item.substring(2);
                binding.userNameTv.setText(TextUtils.isEmpty(userName) ? "未知用户" : userName);
            } else if (item.contains("AA")) {
                poetCardNumber = item.substring(2);
                binding.poetCardNumberTv.setText(TextUtils.isEmpty(poetCardNumber) ? "未知卡号" : hidePhoneNumber(poetCardNumber));
            } else if (item.contains("XT")) {
                String unit = item.substring(2);
                binding.unitTv.setText(TextUtils.isEmpty(unit) ? "未知单位" : unit);
            }
        }
        // Clears the scanned list and re-enables processing so the user can rescan; the counters
        // and quota are left as they are.
        binding.btn2.setOnClickListener(view -> {
            isEnabled = true;
            dataItems.clear();
            mAdapter.setList(dataItems);
        });
        // With every status acceptable, locks both buttons, marks step 1 and stops inventory; the
        // transaction itself starts in processingData when the stop acknowledgement arrives.
        binding.btn1.setOnClickListener(view -> {
            if (isEnabled) {
                binding.btn2.setEnabled(false);
                binding.btn1.setEnabled(false);
                binding.ProgressView.setStep(1);
                binding.hint11Tv.setTextColor(Color.parseColor("#00A1E9"));
                byte[] CMD_STOP = Util.toHex("FF0EAA4D6F64756C6574656368AA49F3BB0391");
                SerialManager.getInstance().send(portRfid, CMD_STOP);
            } else {
                showPopBottom(view);
            }

        });
        binding.backIv.setOnClickListener(view -> {
            finish();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.recyclerview.setLayoutManager(layoutManager);
        // The adapter is given the same list instance, and later changes are pushed with setList
        // after each add or transaction.
        mAdapter = new BookAdapter(R.layout.item_book, dataItems, pageAction);
        binding.recyclerview.setAdapter(mAdapter);
        View emptyView = this.getLayoutInflater().inflate(R.layout.data_empty, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View headView = this.getLayoutInflater().inflate(R.layout.head_book_layout, null);
        mAdapter.setEmptyView(emptyView);
        mAdapter.setHeaderView(headView);
        startMediaPlayer(R.raw.scanbook);
    }

    /**
     * For example "12345678" becomes "12****78", while a value of four characters or fewer is
     * returned unchanged.
     */
    private String hidePhoneNumber(String phoneNumber) {
        // 对非空数字进行隐藏处理
        if (phoneNumber.length() > 4) { // 保留前两位和后两位，中间用*替代
            return phoneNumber.substring(0, 2) + "****" + phoneNumber.substring(phoneNumber.length() - 2);
        }
        return phoneNumber; // 如果手机号码长度不足以隐藏，则直接返回原字符串
    }

    private void connectFailToast() {
        // Posts to the UI thread so it can be called from the worker threads that run SIP2.
        runOnUiThread(() -> {
            Toast.makeText(BookActivity.this, "连接SIP失败，请退出后再试", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 显示倒计时 初始化
     */
    private void initCountDownTimer() {
        // Timeouts are configured in seconds; a non-numeric value throws, and an unmatched action
        // keeps whatever value the field already holds.
        if (Objects.equals(pageAction, "我要借书")) {
            totalTimeInMilliseconds = Integer.parseInt(cmd.getJieshuS()) * 1000L;
        } else if (Objects.equals(pageAction, "我要还书")) {
            totalTimeInMilliseconds = Integer.parseInt(cmd.getHuanshuS()) * 1000L;
        } else if (Objects.equals(pageAction, "我要续借")) {
            totalTimeInMilliseconds = Integer.parseInt(cmd.getXujieS()) * 1000L;
        }
        // Ticks once per second and closes the screen when time runs out.
        countDownTimer = new CountDownTimer(totalTimeInMilliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                totalTimeInMilliseconds = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();
    }

    private void updateCountDownText() {
        // Integer division truncates, so 4999 ms shows as 4.
        int seconds = (int) (totalTimeInMilliseconds / 1000);
        binding.countdownTimeTv.setText(seconds + "");
    }

    private void initSIP2() {
        // Only logs what the view model publishes; the observer is tied to this activity's
        // lifecycle.
        mSipViewModel.getMsg().observe(this, s -> {
            Log.d(TAG, "SIP2:" + s);

        });
    }

    /**
     * Turns an EPC payload into a book code, looks it up over SIP2 and queues it for the list. It
     * runs on the frame-delivering thread while processingData holds the activity lock, so each
     * lookup delays later frames.
     */
    private void addData(byte[] bytes, byte[] Tids) {
        String data = Util.toHexString(bytes);
        if (data.length() > 2 && Tids != null) {
            String firstTwoChars = data.substring(0, 2);
            // Only payloads whose first hex byte has both digits in a to c are treated as book
            // tags; toHexString output is compared in lower case.
            if (firstTwoChars.equals("aa") || firstTwoChars.equals("ab") || firstTwoChars.equals("ac") ||
                    firstTwoChars.equals("ba") || firstTwoChars.equals("bb") || firstTwoChars.equals("bc") ||
                    firstTwoChars.equals("ca") || firstTwoChars.equals("cb") || firstTwoChars.equals("cc")) {
                Log.e(TAG, "firstTwoChars: " + firstTwoChars);
                // The second byte counts 16-bit words, each four hex characters; for example
                // "aa03..." gives 12 characters of code. A shorter payload is padded with '0' so
                // the substring cannot run past the end.
                int barCodeLength = Integer.parseInt(data.substring(2, 4), 16) * 4;
                if ((data.length() - 4) < barCodeLength) {
                    int number = barCodeLength - (data.length() - 4);
                    for (int i = 0; number > i; i++) {
                        data = data + "0";
                    }
                }
                String barCode = data.substring(4, barCodeLength + 4);
                String barCodeBinary = Util.convertHexToBinary(barCode.toUpperCase());
                int length = barCodeBinary.length();
                // Trailing bits that do not fill a six-bit group are dropped; 12 hex characters
                // give 48 bits, which is 8 groups.
                if (length % 6 != 0) {
                    barCodeBinary = barCodeBinary.substring(0, (length / 6) * 6);
                }
                int count = barCodeBinary.length() / 6;
                StringBuilder decodedData = new StringBuilder();

                for (int i = 0; i < count; i++) {
                    String msg = barCodeBinary.substring(i * 6, (i * 6) + 6);
                    // All-zero groups are skipped as padding; every other group is mapped to a
                    // character through RfidUtil's table.
                    if (!msg.equals("000000")) {
                        decodedData.append(RfidUtil.getMap().get(msg));
                    }
                }
                // A code already in the list is not looked up again.
                if (!isListed(decodedData.toString())) {
                    Sip2JavaUtil mSip2 = new Sip2JavaUtil();
                    mSip2.connect();
                    boolean isConnect = mSip2.connect();
                    if (isConnect) {
                        String sendBookSearch = mSip2.bookSearch(decodedData.toString());
                        Log.d(TAG, "发送:" + sendBookSearch);
                        String receivedBookSearch = mSip2.get_message(sendBookSearch);
                        if (!TextUtils.isEmpty(receivedBookSearch)) {
                            Log.e(TAG, "返回:" + receivedBookSearch);
                            String[] items = receivedBookSearch.split("\\|");
                            DataItem dataItem = new DataItem();
                            dataItem.setCode(decodedData.toString());
                            // Characters 2 and 3 of the lookup reply become the item status, which
                            // is later compared with "02" for borrowing and "01" for returning or
                            // renewing.
                            dataItem.setStatus(receivedBookSearch.substring(2, 4));
                            dataItem.setTid(Tids);
                            dataItem.setData(Util.toHexString(bytes));
                            // Any book whose status does not suit the action clears isEnabled,
                            // which turns the process button into the problem-list popup.
                            if (Objects.equals(pageAction, "我要借书")) {
                                if (!dataItem.getStatus().equals("02")) {
                                    isEnabled = false;
                                }
                            } else if (Objects.equals(pageAction, "我要还书")) {
                                if (!dataItem.getStatus().equals("01")) {
                                    isEnabled = false;
                                }
                            } else if (Objects.equals(pageAction, "我要续借")) {
                                if (!dataItem.getStatus().equals("01")) {
                                    isEnabled = false;
                                }

                            }
                            // The AJ field gives the title and AP the location; fields with
                            // nothing after the prefix are ignored.
                            for (String item : items) {
                                if (item.contains("AJ")) {
                                    if(item.length()>2) {
                                        String bookName = item.substring(2);
                                        dataItem.setName(bookName);
                                    }
                                } else if (item.contains("AP")) {
                                    if(item.length()>2) {
                                        String position = item.substring(2);
                                        dataItem.setPosition(position);
                                    }
                                }
                            }
                            handler.post(() -> {
                                // Checked again on the main thread because two frames for one tag
                                // can both pass the earlier check before either posted add has
                                // run.
                                if (isListed(dataItem.getCode())) {
                                    return;
                                }
                                dataItems.add(dataItem);
                                mAdapter.setList(dataItems);
                                binding.scanTv.setText(dataItems.size() + "");
                            });
                        }
                    }

                }

            }
        }

    }

    /**
     * Opens the reader port only if the device list contains it; otherwise it shows a toast and no
     * reader traffic happens on this screen.
     */
    private void initSerialHelper() {
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        //获取可用串口列表
        String[] ports = serialPortFinder.getAllDevicesPath();
        boolean isPort = false;
        for (String port : ports) {
            if (port.equals(portRfid)) isPort = true;
        }

        if (!isPort) {
            Toast.makeText(this, portRfid + "不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        //连接串口
        SerialManager.getInstance().open(portRfid, 115200, true, this);
    }


    @Override
    public void connectResult(String path, boolean isSuccess) {
        Log.e(TAG, "connectResult: " + path + "isSuccess: " + isSuccess);
        if (isSuccess) {
            // After a 50 ms pause on a pool thread, sends the mode command, whose reply starts the
            // setup chain.
            GlobalThreadPools.getInstance().execute(() -> {
                try {
                    Thread.sleep(50);
                    code = 0;
                    setAppModel();

                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        } else {
            // Shows the unknown-error message; nothing is retried.
            DisplayError(R.string.error_unknown);
        }
    }


    @Override
    public void readData(String path, byte[] bytes, int size) {
        if (Objects.equals(path, portRfid)) {
            // A frame counts as successful only if it has at least 7 bytes and bytes 3 and 4 are
            // zero; any other frame resends the mode command and restarts the setup chain.
            boolean isSendSuccess = (bytes.length >= 7 && bytes[3] == 0 && bytes[4] == 0);
            Log.d(TAG, "指令判断" + isSendSuccess + "\n" + Util.byteArrayToHex(bytes));
            if (isSendSuccess) {
                processingData(bytes);
            } else {
                code = -1;
                setAppModel();
            }

        }
    }

    private void processingData(byte[] bytes) {
        // Holding the activity lock runs one frame at a time, SIP2 calls made from it included.
        // The byte at index 2 selects the handler: 0x04 leads to the power setting, 0x91 to
        // inventory start and 0xAA to inventory frames.
        synchronized (this) {
            switch (bytes[2]) {
                case 0x04:
                    Log.d(TAG, "开始设置功率");
                    sendPower(Integer.parseInt(cmd.getRwgonglv()));
                    break;
                case (byte) 0xAA: //盘存
                    if (bytes.length > 0) {

                        int pos1 = 0;
                        try {
                            if (bytes[pos1] == (byte) 255 && bytes[pos1 + 2] == (byte) 170) {
                                // A frame spans its length byte plus 7 bytes; for the stop
                                // acknowledgement the length is 0x0c, so 19 bytes, matching the
                                // 38-character hex string below.
                                byte[] data = Arrays.copyOfRange(bytes, pos1, pos1 + 6 + (int) bytes[pos1 + 1] + 1);
                                if (Util.toHexString(data).equals("ff0caa00004d6f64756c6574656368aa490f22")) {
                                    // In borrow mode the loop runs only while quota remains and
                                    // the list holds no more books than the quota. For example, a
                                    // count of 3 with 4 books animates the counter, re-enables the
                                    // buttons and restarts inventory instead.
                                    if (Objects.equals(pageAction, "我要借书") && !isPause) {
                                        if (count != 0 && dataItems.size() <= count) {
                                            borrowBooks(poetCardNumber, pwd);
                                        } else {
                                            showAnimation();
                                            handler.post(() -> {
                                                binding.btn1.setEnabled(true);
                                                binding.btn2.setEnabled(true);
                                            });
                                            startInventory();
                                        }
                                    } else if (Objects.equals(pageAction, "我要还书") && !isPause) {
                                        returnBooks();
                                    } else if (Objects.equals(pageAction, "我要续借") && !isPause) {
                                        renew(poetCardNumber, pwd);
                                    }
                                    Log.e(TAG, "停止盘存成功");
                                } else if ("ff0caa00004d6f64756c6574656368aa480f23".equals(Util.toHexString(data))) {
                                    Log.e(TAG, "配置盘存成功");
                                } else {
                                    // PC ends up holding data[6], and each of its bits flags an
                                    // optional field ahead of the tag data.
                                    byte byte1 = (byte) ((byte) 255 & data[5]);
                                    byte1 = (byte) (byte1 << 8);
                                    byte PC;
                                    PC = (byte) (byte1 | data[6] & 255);
                                    int EPCLENGTH = data[1];
                                    // The metadata and tag bytes run from index 7, and index walks
                                    // past the optional fields in bit order.
                                    byte[] MetaDataAndTagEPC = Arrays.copyOfRange(data, 7, EPCLENGTH + 7);
                                    int index = 0;
                                    // Bits 1, 2, 4 and 64 each skip one byte, 8 skips three, 16
                                    // skips four and 32 skips two; for example a PC of 0x81 leaves
                                    // index at 1 before the tag-data length.
                                    if ((PC & 1) != 0) {
                                        index++;
                                    }
                                    if ((PC & 2) != 0) {
                                        index++;
                                    }
                                    if ((PC & 4) != 0) {
                                        index++;
                                    }
                                    if ((PC & 8) != 0) {
                                        byte[] seed = {MetaDataAndTagEPC[index], MetaDataAndTagEPC[index + 1], MetaDataAndTagEPC[index + 2]};
                                        index += 3;
                                    }
                                    if ((PC & 16) != 0) {
                                        byte[] version = {MetaDataAndTagEPC[index], MetaDataAndTagEPC[index + 1], MetaDataAndTagEPC[index + 2], MetaDataAndTagEPC[index + 3]};
                                        index += 4;
                                    }
                                    if ((PC & 32) != 0) {
                                        byte[] ANTID = {MetaDataAndTagEPC[index], MetaDataAndTagEPC[index + 1]};
                                        index += 2;
                                    }
                                    if ((PC & 64) != 0) {
                                        index++;
                                    }
                                    if ((PC & 128) != 0) {

                                        // Reads a big-endian length in bits, and its byte count is
                                        // that value divided by 8; 0x0060 is 96 bits, which is 12
                                        // TID bytes.
                                        int TagDataLength = (MetaDataAndTagEPC[index] & 255) << 8 | MetaDataAndTagEPC[index + 1] & 255;
                                        index += 2;
                                        byte[] tid = null;
                                        if (TagDataLength != 0) {
                                            tid = new byte[TagDataLength / 8];
                                            for (int i = 0; i < (TagDataLength / 8); i++) {
                                                tid[i] = MetaDataAndTagEPC[index];
                                                index++;
                                            }
                                        }
                                        Log.d(TAG, "TID: " + Util.toHexString(tid));
                                        if (tid != null) {
                                            // The byte after the TID gives the EPC length; two
                                            // bytes after it are skipped and the rest are copied,
                                            // so a length of 14 copies 12 bytes.
                                            int epcLength = MetaDataAndTagEPC[index++];
                                            byte[] ACSC = new byte[epcLength - 2];
                                            index += 2;
                                            System.arraycopy(MetaDataAndTagEPC, index, ACSC, 0, ACSC.length);
                                            Log.d(TAG, "EPC区域原始数据: " + Util.toHexString(ACSC));
                                            addData(ACSC, tid);
                                        }
                                    }
                                }
                                int tindex = bytes[pos1 + 1] + 6 + 1;
                            }
                        } catch (Exception e) {
                            // Any parsing error, such as an index past the end of a short frame,
                            // is shown as a toast and that frame is dropped.
                            handler.post(() -> {
                                Toast.makeText(BookActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            });

                        }
                    }
                    break;
                case (byte) 0x91: //功率
                    Log.d(TAG, "配置功率成功");
                    startInventory();
                    break;
            }
        }
    }

    /** Whether a book with this code is already in the scanned list. */
    private boolean isListed(String code) {
        // Matches on the code string and reads the list without taking its lock.
        for (DataItem dataItem : dataItems) {
            if (dataItem.getCode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    private void showAnimation() {
        // Posted so it can be called from the serial thread; it scales the counter from 1 to 1.5
        // over the platform's medium animation time.
        handler.post(() -> {
            Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f);
            animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            binding.remainingTv.startAnimation(animation);
            animation.setInterpolator(new AccelerateInterpolator());
        });

    }

    private void sendPower(int power) {
        // The configured power is parsed as an int, and RfidUtil builds the framed command from
        // it.
        byte[] cmd_power_crc = RfidUtil.sendCmdPower(power);
        SerialManager.getInstance().send(portRfid, cmd_power_crc);
    }

    private void startInventory() {
        // Fixed inventory-start frame; its replies arrive as 0xAA frames in processingData.
        byte[] CMD_INVENTORY = Util.toHex("FF1FAA4D6F64756C6574656368AA480080000004010928000000020000000006B0BBFC62");
        SerialManager.getInstance().send(portRfid, CMD_INVENTORY);
    }

    private void send() {
        // Sends a fixed, pre-built frame, unlike the two-argument send, which builds a write frame
        // for each tag.
        byte[] CMD_SEND = Util.toHex("FF0C2303E800001111222233334444632C");
        Log.e(TAG, "写标签: " + Util.byteArrayToHex(CMD_SEND));
        SerialManager.getInstance().send(portRfid, CMD_SEND);
    }

    private void returnBooks() {
        // Holds the list lock for the whole loop, so tag frames posted for adding wait until every
        // return is done.
        synchronized (dataItems) {
            for (DataItem dataItem : dataItems) {
                Log.e(TAG, "getCode11111111: " + dataItem.getCode());
                Sip2JavaUtil mSip2 = new Sip2JavaUtil();
                mSip2.connect();
                boolean isConnect = mSip2.connect();
                if (isConnect) {
                    // Only items with status "01" are returned; a reply starting "101" marks the
                    // item "00" and rewrites its tag, and any other or empty reply counts as a
                    // failure.
                    if ("01".equals(dataItem.getStatus())) {
                        String borrowBook = mSip2.returnBooks(dataItem.getCode());
                        Log.d(TAG, "发送:" + borrowBook);
                        String receivedBorrowBook = mSip2.get_message(borrowBook);
                        Log.d(TAG, "接受:" + receivedBorrowBook);
                        if (!TextUtils.isEmpty(receivedBorrowBook) && receivedBorrowBook.length() > 3) {
                            Log.d(TAG, "校验成功1");
                            if (receivedBorrowBook.startsWith("101")) {
                                Log.d(TAG, "校验成功2");
                                dataItem.setStatus("00");
                                book_success++;
                                send(dataItem.getTid(), dataItem.getData());
                            } else {
                                book_fail++;
                                Log.d(TAG, "fail:101");

                            }
                        } else {
                            book_fail++;
                            Log.d(TAG, "fail:101null");

                        }
                        // Updates the view after every item; the finish popup is shown again after
                        // each success while there have been no failures, and showFinish keeps
                        // only the latest one.
                        handler.post(() -> {
                            binding.tip5Tv.setText(book_fail + "");
                            mAdapter.setList(dataItems);
                            binding.bookSuccessTv.setText(book_success + "");
                            binding.ProgressView.setStep(2);
                            binding.hint12Tv.setTextColor(Color.parseColor("#00A1E9"));
                            if (book_fail == 0) {
                                startMediaPlayer(R.raw.finish);
                                showFinish(binding.bookSuccessTv);
                            }
                        });
                    }
                }
            }
        }

    }

    private void borrowBooks(String readerNumber, String readerPwd) {
        synchronized (dataItems) {
            for (DataItem dataItem : dataItems) {
                // Only items with status "02" are borrowed. A reply starting "121" lowers the
                // quota, marks the item "00" and rewrites its tag.
                if (dataItem.getStatus().equals("02")) {
                    Sip2JavaUtil mSip2 = new Sip2JavaUtil();
                    mSip2.connect();
                    boolean isConnect = mSip2.connect();
                    if (isConnect) {
                        String borrowBook = mSip2.borrowBooks(readerNumber, dataItem.getCode(), readerPwd);
                        Log.d(TAG, "发送:" + borrowBook);
                        String receivedBorrowBook = mSip2.get_message(borrowBook);
                        Log.d(TAG, "接受:" + receivedBorrowBook);
                        if (!TextUtils.isEmpty(receivedBorrowBook) && receivedBorrowBook.length() > 3) {
                            Log.d(TAG, "校验成功1");
                            if (receivedBorrowBook.startsWith("121")) {
                                Log.d(TAG, "校验成功2");
                                count--;
                                dataItem.setStatus("00");
                                book_success++;
                                send(dataItem.getTid(), dataItem.getData());
                            } else {
                                book_fail++;
                                Log.d(TAG, "fail:121");
                            }
                        } else {
                            book_fail++;
                            Log.d(TAG, "fail:121null");
                        }
                        handler.post(() -> {
                            binding.tip5Tv.setText(book_fail + "");
                            mAdapter.setList(dataItems);
                            binding.bookSuccessTv.setText(book_success + "");
                            binding.ProgressView.setStep(2);
                            binding.hint12Tv.setTextColor(Color.parseColor("#00A1E9"));
                            if (book_fail == 0) {
                                startMediaPlayer(R.raw.finish);
                                showFinish(binding.bookSuccessTv);
                            }
                        });
                    }
                }
            }
        }

    }

    private void renew(String readerNumber, String readerPwd) {
        synchronized (dataItems) {
            for (DataItem dataItem : dataItems) {
                // Only items with status "01" are renewed. A reply starting "301" lowers the quota
                // and marks the item "00", and no tag is written.
                if (dataItem.getStatus().equals("01")) {
                    Sip2JavaUtil mSip2 = new Sip2JavaUtil();
                    mSip2.connect();
                    boolean isConnect = mSip2.connect();
                    if (isConnect) {
                        String renew = mSip2.renew(readerNumber, dataItem.getCode(), readerPwd, dataItem.getName());
                        Log.d(TAG, "发送:" + renew);
                        String receivedRenew = mSip2.get_message(renew);
                        Log.d(TAG, "接受:" + receivedRenew);
                        if (!TextUtils.isEmpty(receivedRenew) && receivedRenew.length() > 3) {
                            Log.d(TAG, "校验成功1");
                            if (receivedRenew.startsWith("301")) {
                                Log.d(TAG, "校验成功2");
                                count--;
                                dataItem.setStatus("00");
                                book_success++;
                            } else {
                                book_fail++;
                                Log.d(TAG, "fail:301");
                            }
                        } else {
                            book_fail++;
                            Log.d(TAG, "fail:301null");
                        }
                        handler.post(() -> {
                            binding.tip5Tv.setText(book_fail + "");
                            mAdapter.setList(dataItems);
                            binding.bookSuccessTv.setText(book_success + "");
                            binding.ProgressView.setStep(2);
                            binding.hint12Tv.setTextColor(Color.parseColor("#00A1E9"));
                            if (book_fail == 0) {
                                startMediaPlayer(R.raw.finish);
                                showFinish(binding.bookSuccessTv);

                            }
                        });
                    }
                }
            }
        }

    }


    private void showFinish(View view) {
        // Any earlier finish popup is dismissed first, so only one stays on screen.
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
        View popupView = getLayoutInflater().inflate(R.layout.popup_layout4, null);
        Button cancel_btn = (Button) popupView.findViewById(R.id.cancel_btn);
        Button confirm_btn = (Button) popupView.findViewById(R.id.confirm_btn);
        popWindow = new CommonPopupWindow.PopupWindowBuilder(this)
                .setView(popupView)
                .setFocusable(false)
                .enableBackgroundDark(true)
                .setOutsideTouchable(false)
                .create();
        popWindow.getPopupWindow().setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popWindow.getPopupWindow().setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0); // 居中显示
        // The cancel button is hidden; confirm dismisses the popup and closes the screen.
        cancel_btn.setVisibility(View.GONE);
        cancel_btn.setOnClickListener(v -> {
            popWindow.dissmiss();
            finish();
        });
        confirm_btn.setOnClickListener(v -> {
            popWindow.dissmiss();
            finish();
        });
    }

    /**
     * Lists the scanned books whose status does not suit the action, taking the same status values
     * that addData checked.
     */
    private void showPopBottom(View view) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_layout2, null);
        TextView hint_tv = (TextView) popupView.findViewById(R.id.hint_tv);
        TextView ehint_tv = (TextView) popupView.findViewById(R.id.ehint_tv);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerview);
        ImageView closeIv = (ImageView) popupView.findViewById(R.id.close_iv);
        List<DataItem> dataItemArrayList = new ArrayList<>();
        if (Objects.equals(pageAction, "我要借书")) {
            for (DataItem dataItem : dataItems) {
                if (!"02".equals(dataItem.getStatus())) {
                    dataItemArrayList.add(dataItem);
                }
            }
        } else if (Objects.equals(pageAction, "我要还书")) {
            for (DataItem dataItem : dataItems) {
                if (!"01".equals(dataItem.getStatus())) {
                    dataItemArrayList.add(dataItem);
                }
            }
            hint_tv.setText("以下文献为:”非可还状态”.请移除扫描区后重新扫描再继续!");
            ehint_tv.setText(R.string.hint2);
        } else if (Objects.equals(pageAction, "我要续借")) {
            for (DataItem dataItem : dataItems) {
                if (!"01".equals(dataItem.getStatus())) {
                    dataItemArrayList.add(dataItem);
                }
            }
            hint_tv.setText("以下文献为:”非可续借状态”.请移除扫描区后重新扫描再继续!");
            ehint_tv.setText(R.string.hint3);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        BookStatusErrorAdapter mAdapter = new BookStatusErrorAdapter(R.layout.item_book_status_error, dataItemArrayList, pageAction);
        recyclerView.setAdapter(mAdapter);
        //添加表头headView
        View headView = this.getLayoutInflater().inflate(R.layout.head_book_status_error_layout, null);
        mAdapter.setHeaderView(headView);
        // This popup is a local variable, separate from the field, so onDestroy does not dismiss
        // it; only its close icon does.
        CommonPopupWindow popWindow = new CommonPopupWindow.PopupWindowBuilder(this)
                .setView(popupView)
                .setFocusable(true)
                .enableBackgroundDark(true)
                .setOutsideTouchable(false)
                .create();
        popWindow.getPopupWindow().setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popWindow.getPopupWindow().setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0); // 居中显示
        closeIv.setOnClickListener(v -> {
            popWindow.dissmiss();
        });
    }

    private void setAppModel() {
        // Sends the mode command that starts the mode, power and inventory chain.
        SerialManager.getInstance().send(portRfid, RfidUtil.CMD_MODE);
    }

    /**
     * Builds a tag-write frame with start byte 0xFF, a length placeholder and command 0x24. The
     * 500 ms timeout goes in big-endian as 0x01 0xF4, followed by the mask fields, the value 96
     * and the TID.
     */
    private void send(byte[] tid, String data) {
        byte[] wdata24 = new byte[]{-1, 0, 36};// kStartTag 0xFF, kCmd 0x24
        int timeout = 500;
        byte[] timeoutCRC = new byte[]{(byte) (timeout >> 8 & 255), (byte) (timeout & 255)};
        wdata24 = Util.appendByteArray(wdata24, timeoutCRC);//超时时间ms
        Log.e(TAG, "send1: " + Util.toHexString(wdata24));
        wdata24 = Util.append(wdata24, (byte) 2); //掩码类型
        Log.e(TAG, "send2: " + Util.toHexString(wdata24));
        wdata24 = Util.appendByteArray(wdata24, new byte[]{0x00, 0x00, 0x00, 0x02}); //地址
        Log.e(TAG, "send3: " + Util.toHexString(wdata24));
        wdata24 = Util.append(wdata24, (byte) 1); //掩码长度
        Log.e(TAG, "send4: " + Util.toHexString(wdata24));
        wdata24 = Util.appendByteArray(wdata24, new byte[]{0x00, 0x00, 0x00, 0x00}); //掩码值
        Log.e(TAG, "send5: " + Util.toHexString(wdata24));
        wdata24 = Util.appendByteArray(wdata24, new byte[]{0x00, 0x00, 0x00, 0x00}); //保留
        Log.e(TAG, "send6: " + Util.toHexString(wdata24));
        wdata24 = Util.append(wdata24, (byte) 96);
        Log.e(TAG, "send7: " + Util.toHexString(wdata24));
        Log.e(TAG, "sendTID: " + tid);
        wdata24 = Util.appendByteArray(wdata24, tid);
        Log.e(TAG, "send8: " + Util.toHexString(wdata24));
        // The stored EPC hex has its first character replaced, B for borrow and A for return, so
        // "aa03..." becomes "Ba03...", which addData still accepts; no data is appended for other
        // actions.
        if (Objects.equals(pageAction, "我要借书")) {
            wdata24 = Util.appendByteArray(wdata24, Util.toHex(replaceFirstCharacter(data, 'B')));
        } else if (Objects.equals(pageAction, "我要还书")) {
            wdata24 = Util.appendByteArray(wdata24, Util.toHex(replaceFirstCharacter(data, 'A')));
        }
        Log.e(TAG, "send9: " + Util.toHexString(wdata24));
        int length = wdata24.length;
        // The length byte excludes the first three bytes; a 40-byte frame gets 37. This must be
        // set before the CRC is computed over the frame.
        wdata24[1] = (byte) (length - 3);
        int CRC16 = RfidUtil.CalcCRC(wdata24);
        byte[] CRC = new byte[]{(byte) (CRC16 >> 8 & 255), (byte) (CRC16 & 255)};
        Log.e(TAG, "CRC: " + Util.byteArrayToHex(CRC));
        // The CRC is appended high byte first.
        wdata24 = Util.appendByteArray(wdata24, CRC);
        Log.e(TAG, "写标签: " + Util.byteArrayToHex(wdata24));
        SerialManager.getInstance().send(portRfid, wdata24);
    }

    /**
     * A null or empty string is returned unchanged; for example "aa03" with 'B' gives "Ba03".
     */
    public static String replaceFirstCharacter(String str, char newChar) {
        // 检查字符串是否为空或null
        if (str == null || str.isEmpty()) {
            return str;
        }

        // 将字符串转换为字符数组以便修改
        char[] chars = str.toCharArray();

        // 替换第一个字符
        chars[0] = newChar;

        // 将修改后的字符数组转换回字符串
        return new String(chars);
    }

    private void removeMediaPlayer() {
        // Stopping and releasing before clearing the field frees the player's resources, and a new
        // one can then be created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startMediaPlayer(int id) {
        // Releasing first means at most one prompt sound plays at a time.
        removeMediaPlayer();
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, id);
        }
        mediaPlayer.start();
    }

}
