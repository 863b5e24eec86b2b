package com.elvitia.machine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elvitia.machine.adapter.BookAdapter;
import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.bean.DataItem;
import com.elvitia.machine.databinding.ActivityInfoBinding;
import com.elvitia.machine.face_model.BaseActivity;
import com.elvitia.machine.sip.GlobalThreadPools;
import com.elvitia.machine.sip.Sip2JavaUtil;
import com.elvitia.machine.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfoActivity extends BaseActivity {
    ActivityInfoBinding binding;
    private CountDownTimer countDownTimer;
    /**
     * Defaults to 30 s but is replaced from config in onCreate, then overwritten on every tick
     * with the time left, so it holds the remaining milliseconds while the timer runs.
     */
    private long totalTimeInMilliseconds = 30 * 1000;
    private BookAdapter mAdapter;
    private String receivedVerifyReaders;
    /**
     * Backs the adapter; search results are only added to it from the UI thread via runOnUiThread.
     */
    private final List<DataItem> dataItems = Collections.synchronizedList(new ArrayList<>());

    @Override
    public String getClassName() {
        return InfoActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Reads the config that MyApp's MMKV store holds under "cmd"; it must already be stored,
        // since `cmd` is used below without a null check.
        String cmdStr = MyApp.getMmkv().decodeString("cmd");
        Gson gson = new Gson();
        CMD cmd = gson.fromJson(cmdStr, CMD.class);


        // INVISIBLE rather than GONE keeps the rows' space in the layout when the gaiAP flag is
        // off.
        binding.passwordNewLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getGaiAP()) ? View.VISIBLE : View.INVISIBLE);
        binding.passwordOldLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getGaiAP()) ? View.VISIBLE : View.INVISIBLE);
        binding.banquanTv.setText(cmd.getBanquan());
        // The config value is whole seconds, e.g. "60" becomes 60 * 1000L = 60000 ms; a
        // non-numeric value makes parseInt throw.
        totalTimeInMilliseconds = Integer.parseInt(cmd.getGerenzxS()) * 1000L;
        // Ticks once per second until the full period has elapsed, then onFinish closes the
        // screen.
        countDownTimer = new CountDownTimer(totalTimeInMilliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                totalTimeInMilliseconds = millisUntilFinished;
                updateCountDownText();

            }

            public void onFinish() {
                finish();//倒计时结束时执行的操作
            }
        };
        countDownTimer.start();
        binding.backIv.setOnClickListener(view -> finish());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerview.setLayoutManager(linearLayoutManager);

        // 加载 Header 布局
        mAdapter = new BookAdapter(R.layout.item_book, dataItems, "个人中心");
        binding.recyclerview.setAdapter(mAdapter);
        View headView = getLayoutInflater().inflate(R.layout.head_book_layout2, null);
        mAdapter.setHeaderView(headView);
        receivedVerifyReaders = getIntent().getStringExtra("receivedVerifyReaders");
        // The regex needs an escaped pipe because a bare "|" is alternation, e.g. "AE张三|CC12.50"
        // gives the segments "AE张三" and "CC12.50".
        String[] strings = receivedVerifyReaders.split("\\|");
        for (String s : strings) {
            // Codes are matched with contains and in this order, so the first branch whose code
            // appears anywhere in a segment wins, while substring(2) always drops the segment's
            // first two characters.
            if (s.contains("AE")) {
                String userName = s.substring(2);
                binding.userNameTv.setText(TextUtils.isEmpty(userName) ? "未知用户" : userName);
            } else if (s.contains("XM")) {
                String sex = s.substring(2);
                Log.e("TAG", "sex: " + sex);
                // An empty value leaves the text empty; "1" shows 男 and any other value shows 女.
                if (TextUtils.isEmpty(sex)) {
                    binding.sexTv.setText(sex);
                } else {
                    if ("1".equals(sex)) {
                        binding.sexTv.setText("男");
                    } else {
                        binding.sexTv.setText("女");
                    }
                }
            } else if (s.contains("CC")) {
                String balance = s.substring(2);
                binding.balanceTv.setText(TextUtils.isEmpty(balance) ? "0.00" : balance);
            } else if (s.contains("BD")) {
                String address = s.substring(2);
                binding.addressTv.setText(TextUtils.isEmpty(address) ? "未知地址" : address);
            } else if (s.contains("BF")) {
                String phone = s.substring(2);
                binding.phoneTv1.setText(TextUtils.isEmpty(phone) ? "未知号码" : phone);
                binding.phoneTv2.setText(TextUtils.isEmpty(phone) ? "未知号码" : phone);
            } else if (s.contains("AA")) {
                String chihaoma = s.substring(2);
                binding.numberTv.setText(TextUtils.isEmpty(chihaoma) ? "未知证号" : chihaoma);
            } else if (s.contains("AS")) {
                String indata = s.substring(2);
                if (!TextUtils.isEmpty(indata)) {
                    String[] datas = indata.split(",");
                    // Status codes tag which list an item came from: AS is "00", AT "01", AU "02",
                    // AV "03".
                    GlobalThreadPools.getInstance().execute(() -> search(datas, "00"));
                }
            } else if (s.contains("AT")) {
                String outdata = s.substring(2);
                if (!TextUtils.isEmpty(outdata)) {
                    String[] datas = outdata.split(",");
                    GlobalThreadPools.getInstance().execute(() -> search(datas, "01"));
                }
            } else if (s.contains("AU")) {
                String ylindata = s.substring(2);
                if (!TextUtils.isEmpty(ylindata)) {
                    String[] datas = ylindata.split(",");
                    GlobalThreadPools.getInstance().execute(() -> search(datas, "02"));
                }

            } else if (s.contains("AV")) {
                String yloutdata = s.substring(2);
                if (!TextUtils.isEmpty(yloutdata)) {
                    String[] datas = yloutdata.split(",");
                    GlobalThreadPools.getInstance().execute(() -> search(datas, "03"));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so neither the text update nor finish() runs after the activity is
        // destroyed.
        countDownTimer.cancel();
    }

    private void updateCountDownText() {
        // Integer division drops the fraction, e.g. 29400 ms shows as 29.
        int seconds = (int) (totalTimeInMilliseconds / 1000);
        binding.countdownTimeTv.setText(seconds + "");
    }

    /**
     * Synchronized on the activity, so the up to four search tasks submitted from onCreate run one
     * after another. Each code gets its own Sip2JavaUtil and connection; only the second connect()
     * result decides whether the search is sent. The reply is split on "|", "AJ" segments give the
     * name and "AP" segments the position, each only when longer than the two-letter code. An
     * empty reply or failed connection adds nothing for that code.
     */
    private synchronized void search(String[] datas, String status) {
        for (String data : datas) {
            Sip2JavaUtil mSip2 = new Sip2JavaUtil();
            mSip2.connect();
            boolean isConnect = mSip2.connect();
            if (isConnect) {
                String s = mSip2.bookSearch(data);
                Log.d("TAG", "发送:" + s);
                String s1 = mSip2.get_message(s);
                if (!TextUtils.isEmpty(s1)) {
                    String[] splits = s1.split("\\|");
                    DataItem dataItem = new DataItem();
                    dataItem.setCode(data);
                    dataItem.setStatus(status);
                    for (String split : splits) {
                        if (split.contains("AJ")) {
                            if (split.length() > 2) {
                                String bookName = split.substring(2);
                                dataItem.setName(bookName);
                            }
                        } else if (split.contains("AP")) {
                            if (split.length() > 2) {
                                String position = split.substring(2);
                                dataItem.setPosition(position);
                            }
                        }
                    }
                    // The list and adapter are touched only on the UI thread, one item per reply.
                    runOnUiThread(() -> {
                        dataItems.add(dataItem);
                        mAdapter.setList(dataItems);
                    });
                }
            }
        }
    }
}
