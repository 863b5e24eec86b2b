/*
 * Shows a timed screen where a reader proves identity by account and password, a typed or scanned
 * code, a resident ID card, or a face searched through AuthService; which methods appear is
 * decided by the cmd settings stored in MMKV. The methods hand their credential to
 * sendSipVerifyReaders, which sends a SIP2 verify request and, when the response marks both the
 * account and the password valid, calls toPage to open the screen named by the pageAction extra.
 * showPopScan builds a popup holding the input views for the chosen method, and the field type
 * records that method so failure messages match it. A countdown closes the activity when it runs
 * out, and onPause tears down the timer, the popup, the ID reader and the sound.
 */
package com.elvitia.machine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.elvitia.machine.adapter.ItemAdapter;
import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.bean.ViewBean;
import com.elvitia.machine.databinding.ActivityVerifyReadersBinding;
import com.elvitia.machine.face_model.AuthService;
import com.elvitia.machine.face_model.BaseActivity;
import com.elvitia.machine.face_model.FaceUtils;
import com.elvitia.machine.face_model.RespFaceSearch;
import com.elvitia.machine.face_model.SingleBaseConfig;
import com.elvitia.machine.serial.SerialManager;
import com.elvitia.machine.sip.GlobalThreadPools;
import com.elvitia.machine.sip.SIPViewModel;
import com.elvitia.machine.sip.Sip2JavaUtil;
import com.elvitia.machine.utils.Util;
import com.elvitia.machine.view.CommonPopupWindow;
import com.example.datalibrary.callback.CameraDataCallback;
import com.example.datalibrary.callback.FaceDetectCallBack;
import com.example.datalibrary.gatecamera.CameraPreviewManager;
import com.example.datalibrary.gl.view.GlMantleSurfacView;
import com.example.datalibrary.listener.SdkInitListener;
import com.example.datalibrary.manager.FaceSDKManager;
import com.example.datalibrary.model.BDFaceCheckConfig;
import com.example.datalibrary.model.BDFaceImageConfig;
import com.example.datalibrary.model.BDLiveConfig;
import com.example.datalibrary.model.LivenessModel;
import com.example.datalibrary.utils.BitmapUtils;
import com.example.datalibrary.utils.FaceOnDrawTexturViewUtil;
import com.example.datalibrary.view.FaceRoundProView;
import com.google.gson.Gson;
import com.milatro.otg.sdk.HSIDCardInfo;
import com.milatro.otg.sdk.HsOtgApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds per-popup view references in fields, so only one verification popup is meant to be live at
 * a time; showPopScan dismisses the previous one before reassigning them.
 */
public class VerifyReadersActivity extends BaseActivity {
    ActivityVerifyReadersBinding binding;
    private CMD cmd;

    /**
     * Starts at 50 seconds but onCreate replaces it with the configured value, and onTick keeps
     * overwriting it with the time left, so a rebuilt timer resumes rather than restarts.
     */
    private long totalTimeInMilliseconds = 50_000;
    private CountDownTimer countDownTimer;
    /**
     * Chosen method: -1 for account and password, 0 for IC card, 1 for ID card, 2 for face, 3 for
     * scanned code. delayRun and the failure toast in sendSipVerifyReaders both branch on it.
     */
    private int type = -1;
    private Handler handler = new Handler();
    private String editString;
    private MediaPlayer mediaPlayer;
    private CommonPopupWindow popWindow;
    private SIPViewModel mSipViewModel;
    private EditText inputEt;
    /**
     * Posted 800 ms after the last edit of inputEt, so a card reader or scanner that types a whole
     * code quickly triggers a single request once typing stops.
     */
    private Runnable delayRun = () -> {
        // Only the typed-code methods send anything; for other types the runnable just closes the
        // popup.
        if (type == 0 || type == 3) {
            // Copies the code into a local first because the pool task runs later and editString
            // is cleared two lines below.
            String code = editString;
            GlobalThreadPools.getInstance().execute(() -> {
                Log.e(TAG, code);
                sendSipVerifyReaders(code, "", "");
            });
            // Clearing the field fires afterTextChanged with empty text, which removes any pending
            // run and posts nothing, so this does not loop.
            inputEt.setText("");
            editString = "";
        }
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
    };


    private String pageAction;


    private BDFaceImageConfig bdFaceImageConfig;
    private BDFaceCheckConfig bdFaceCheckConfig;
    private BDLiveConfig bdLiveConfig;
    /**
     * Written by the pool task started in onCreate and read by the face-search pool task, hence
     * volatile; it stays null until AuthService.getAuth returns.
     */
    private volatile String token;
    private RelativeLayout mRelativePreview;
    private GlMantleSurfacView glMantleSurfacView;
    private ProgressBar progressBar;

    private static final String TAG = VerifyReadersActivity.class.getName();

    /**
     * Camera preview size read once when the class loads, not per popup, so later changes to the
     * base config are not picked up by startPreview.
     */
    private static final int PREFER_WIDTH = SingleBaseConfig.getBaseConfig().getRgbAndNirWidth();
    private static final int PERFER_HEIGH = SingleBaseConfig.getBaseConfig().getRgbAndNirHeight();
    // 截取bitmap
    private Bitmap mCropBitmap;
    /**
     * Set once a face crop succeeds; the camera callback and checkFaceBound both return early
     * while it is true, so a single face is searched per popup.
     */
    private boolean mCollectSuccess = false;
    private float[] mPointXY = new float[4];
    /**
     * Receives the feature bytes in displayCompareResult; nothing else in this activity reads it.
     */
    private byte[] mFeatures = new byte[512];
    private FaceRoundProView mFaceRoundProView;

    @Override
    public String getClassName() {
        return VerifyReadersActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cmd JSON must already be stored under "cmd", since its fields are read straight away
        // and a missing entry leaves cmd null.
        String cmdStr = MyApp.getMmkv().decodeString("cmd");
        Gson gson = new Gson();
        cmd = gson.fromJson(cmdStr, CMD.class);
        // Face SDK models are prepared only when the facejihuo setting is non-empty; the face
        // option in the click handler checks the same condition.
        if (!TextUtils.isEmpty(cmd.getFacejihuo())) {
            initListener();
        }


        binding = ActivityVerifyReadersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        pageAction = getIntent().getStringExtra("pageAction");
        mSipViewModel = new ViewModelProvider(this).get(SIPViewModel.class);
        binding.banquanTv.setText(cmd.getBanquan());
        // The setting is whole seconds, so "60" gives 60000 ms; text that is not an integer throws
        // NumberFormatException here.
        totalTimeInMilliseconds = Integer.parseInt(cmd.getDukaS()) * 1000L;

        // Each method's area is shown when its cmd flag passes Util.isStringOneAndNotEmpty;
        // INVISIBLE keeps its layout space, so the screen does not shift when a method is off.
        binding.userIdCardCl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getIcidka()) ? View.VISIBLE : View.INVISIBLE);
        binding.idCardCl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getIdcardka()) ? View.VISIBLE : View.INVISIBLE);
        binding.faceCardCl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getRenlianka()) ? View.VISIBLE : View.INVISIBLE);
        binding.scanCl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getSaomaka()) ? View.VISIBLE : View.INVISIBLE);
        // The account field, password field and login button all share the APka flag.
        binding.accountLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getAPka()) ? View.VISIBLE : View.INVISIBLE);
        binding.pwdLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getAPka()) ? View.VISIBLE : View.INVISIBLE);
        binding.loginBtn.setVisibility(Util.isStringOneAndNotEmpty(cmd.getAPka()) ? View.VISIBLE : View.INVISIBLE);

        binding.loginBtn.setOnClickListener(view -> {
            requestSip2Login();
        });
        binding.backIv.setOnClickListener(view -> {
            finish();
        });

        // Cards are added in a fixed order but only for enabled methods, so positions shift: with
        // the ID card off, face recognition is position 1. The click handler therefore matches on
        // the title, not the position.
        List<ViewBean> list = new ArrayList<>();

        if (Util.isStringOneAndNotEmpty(cmd.getIcidka())) {
            list.add(new ViewBean(R.mipmap.home_bg_color7, R.mipmap.icon_ver1, "IC / ID卡", "IC/ID CARD"));
        }

        if (Util.isStringOneAndNotEmpty(cmd.getIdcardka())) {
            list.add(new ViewBean(R.mipmap.home_bg_color8, R.mipmap.icon_ver2, "身份证", "IDENTIFICATION CARD"));
        }

        if (Util.isStringOneAndNotEmpty(cmd.getRenlianka())) {
            list.add(new ViewBean(R.mipmap.home_bg_color9, R.mipmap.icon_ver3, "人脸识别", "FACE RECOGNITION"));
        }

        if (Util.isStringOneAndNotEmpty(cmd.getSaomaka())) {
            list.add(new ViewBean(R.mipmap.home_bg_color10, R.mipmap.icon_ver4, "扫码认证", "SCAN AUTHENTICATION"));
        }


        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        ItemAdapter mAdapter = new ItemAdapter(R.layout.item_view, list);
        binding.recyclerView.setAdapter(mAdapter);

        // Clicks are delivered per child view with this id, which is what
        // setOnItemChildClickListener below receives.
        mAdapter.addChildClickViewIds(R.id.item_view);

        // Plays the prompt sound for every card, then records the method in type before opening
        // the popup so later callbacks know which method is active.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            String title = list.get(position).getTitle();
            startMediaPlayer(R.raw.scanorqrcode);
            if ("IC / ID卡".equals(title)) {
                type = 0;
                showPopScan(view, 0);
            } else if ("身份证".equals(title)) {
                type = 1;
                // The ID reader is started before the popup is shown; the popup's dismiss listener
                // set in showPopScan stops it again.
                initIdCard();
                showPopScan(view, 1);
            } else if ("人脸识别".equals(title)) {
                // When face setup was skipped in onCreate, clicking face recognition only plays
                // the sound.
                if (!TextUtils.isEmpty(cmd.getFacejihuo())) {
                    type = 2;
                    showPopScan(view, 2);

                }


            } else if ("扫码认证".equals(title)) {
                type = 3;
                showPopScan(view, 3);

            }
        });
        // Starts the countdown with the configured time; onResume replaces this timer right
        // afterwards with one built from the remaining time.
        initCountDownTimer();
        initSIP2();

        // Fetches the face-search token in the background so it is usually ready before a face is
        // captured; displayCompareResult reports an error if it is still empty.
        GlobalThreadPools.getInstance().execute(() -> token = AuthService.getAuth());

        startMediaPlayer(R.raw.verify);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the running timer and builds a new one from totalTimeInMilliseconds, so after a
        // pause with 32 s left the new timer starts at 32000 ms.
        countDownTimer.cancel();
        initCountDownTimer();
        // Waits one second on a pool thread, then sends the single byte 0xA2 to the serial port in
        // portSensor; an interruption during the wait is rethrown unchecked.
        GlobalThreadPools.getInstance().execute(() -> {
            try {
                Thread.sleep(1_000);
                byte[] openCmd = {(byte) 0xA2};
                SerialManager.getInstance().send(portSensor, openCmd);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    protected void onPause() {
        Log.d(TAG, VerifyReadersActivity.class.getName() + "onDestroy");
        // Stops everything tied to this screen so nothing keeps running while another activity is
        // in front: the countdown, the popup, the ID reader loop and the sound.
        countDownTimer.cancel();
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
        unInitIdCard();
        removeMediaPlayer();
        super.onPause();
    }

    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
    private HsOtgApi api = null;
    /**
     * Loop flag for CPUThread, written on the UI thread and read by the reader thread, hence
     * volatile.
     */
    private volatile boolean m_Auto = true;

    /**
     * Reuses one HsOtgApi across popups and starts a reader thread only when init returns 1; any
     * other result leaves no thread reading.
     */
    private void initIdCard() {
        // Must be set before the thread starts, because unInitIdCard clears it and CPUThread exits
        // as soon as it reads false.
        m_Auto = true;
        if (api == null) {
            api = new HsOtgApi(h, this);
        }


        int ret = api.init();

        if (ret == 1) {
            new Thread(new CPUThread()).start();
        }
    }

    /**
     * Safe to call repeatedly and before the reader was ever created: clearing m_Auto ends the
     * CPUThread loop after its current pass, and a null api returns early.
     */
    private void unInitIdCard() {
        if (m_Auto) {
            m_Auto = false;
        }
        if (api == null) {
            return;
        }
        api.unInit();
    }

    /**
     * Ticks every second; each tick stores the time left and redraws the number, and expiry closes
     * the activity so an idle screen returns to the previous one.
     */
    private void initCountDownTimer() {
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

    /**
     * Runs on the main looper so card results can touch the popup; codes 10 and -10 come from
     * CPUThread, while the other codes are only logged.
     */
    Handler h = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 99 || msg.what == 100) {
                Log.e(TAG, "handleMessage: " + msg.obj);
                Log.e(TAG, "handleMessage: " + "连接断开");
            }
            if (msg.what == 1) {
                Log.d(TAG, "handleMessage: " + "连接成功");
            }
            if (msg.what == -99) {
                Log.e(TAG, "handleMessage: " + "连接失败");
            }
            if (msg.what == -10) {
                Log.e(TAG, "handleMessage: " + "请放卡...");
            }
            // A successful read: the card object arrives in msg.obj from CPUThread.
            if (msg.what == 10) {
                HSIDCardInfo ic = (HSIDCardInfo) msg.obj;
                byte[] fp = ic.getFpDate();
                String m_FristPFInfo;
                // The fingerprint flag bytes at offsets 4 and 516 only choose the text that goes
                // into the log; verification does not use them.
                if (fp[4] == 1) {
                    m_FristPFInfo = String.format("指纹  信息：第一枚指纹注册成功。指位：%s。指纹质量：%d \n", Util.GetFPcode(fp[5]), fp[6]);
                } else {
                    m_FristPFInfo = "身份证无指纹 \n";
                }
                String m_SecondPFInfo;
                if (fp[516] == 1) {
                    m_SecondPFInfo = String.format("指纹  信息：第二枚指纹注册成功。指位：%s。指纹质量：%d \n", Util.GetFPcode(fp[517]), fp[518]);
                } else {
                    m_SecondPFInfo = "身份证无指纹 \n";
                }
                if (Objects.equals(ic.getcertType(), " ")) {
                    // SIP2 work runs on a pool thread, and the popup is closed at once without
                    // waiting for the result.
                    GlobalThreadPools.getInstance().execute(() -> sendSipVerifyReaders("", "", ic.getIDCard()));
                    if (popWindow != null) {
                        popWindow.dissmiss();
                        popWindow = null;
                    }

                    Log.d(TAG, "证件类型：身份证" + "\n" +
                            "姓名：" + ic.getPeopleName() + "\n" +
                            "性别：" + ic.getSex() + "\n" +
                            "民族：" + ic.getPeople() + "\n" +
                            "出生日期：" + df.format(ic.getBirthDay()) + "\n" +
                            "地址：" + ic.getAddr() + "\n" +
                            "身份号码：" + ic.getIDCard() + "\n" +
                            "签发机关：" + ic.getDepartment() + "\n" +
                            "有效期限：" + ic.getStrartDate() + "-" + ic.getEndDate() + "\n" +
                            m_FristPFInfo + "\n" +
                            m_SecondPFInfo);
                } else if (Objects.equals(ic.getcertType(), "J")) {
                    Log.d(TAG, "证件类型：港澳台居住证（J）" + "\n" +
                            "姓名：" + ic.getPeopleName() + "\n" +
                            "性别：" + ic.getSex() + "\n" +
                            "签发次数：" + ic.getissuesNum() + "\n" +
                            "通行证号码：" + ic.getPassCheckID() + "\n" +
                            "出生日期：" + df.format(ic.getBirthDay()) + "\n" +
                            "地址：" + ic.getAddr() + "\n" +
                            "身份号码：" + ic.getIDCard() + "\n" +
                            "签发机关：" + ic.getDepartment() + "\n" +
                            "有效期限：" + ic.getStrartDate() + "-" + ic.getEndDate() + "\n" +
                            m_FristPFInfo + "\n" +
                            m_SecondPFInfo);
                } else if (Objects.equals(ic.getcertType(), "I")) {
                    Log.d(TAG, "证件类型：外国人永久居留证（I）" + "\n" +
                            "英文名称：" + ic.getPeopleName() + "\n" +
                            "中文名称：" + ic.getstrChineseName() + "\n" +
                            "性别：" + ic.getSex() + "\n" +
                            "永久居留证号：" + ic.getIDCard() + "\n" +
                            "国籍：" + ic.getstrNationCode() + "\n" +
                            "出生日期：" + df.format(ic.getBirthDay()) + "\n" +
                            "证件版本号：" + ic.getstrCertVer() + "\n" +
                            "申请受理机关：" + ic.getDepartment() + "\n" +
                            "有效期限：" + ic.getStrartDate() + "-" + ic.getEndDate() + "\n" +
                            m_FristPFInfo + "\n" +
                            m_SecondPFInfo);
                }
            }
        }

    };

    /**
     * Observes the SIP view model's message LiveData for this activity's lifecycle and only logs
     * each message.
     */
    private void initSIP2() {
        mSipViewModel.getMsg().observe(this, (message) -> {
            Log.d(TAG, "SIP2:" + message);
        });
    }

    private void updateCountDownText() {
        // Shows whole seconds left. For example 42500 ms shows 42.
        int seconds = (int) (totalTimeInMilliseconds / 1000);
        binding.countdownTimeTv.setText(seconds + "");
    }

    /**
     * Reads both fields on a pool thread and sends them as account and password with an empty ID
     * number; if either is empty, a toast is shown on the UI thread instead.
     */
    private void requestSip2Login() {
        GlobalThreadPools.getInstance().execute(() -> {
            String account = binding.accountEt.getText().toString();
            String pwd = binding.pwdEt.getText().toString();
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                sendSipVerifyReaders(account, pwd, "");
            } else {
                loginVerifyToast();
            }
        });
    }

    private void connectFailToast() {
        runOnUiThread(() -> {
            Toast.makeText(this, "连接SIP失败，请退出后再试", Toast.LENGTH_SHORT).show();
        });
    }

    private void loginVerifyToast() {
        runOnUiThread(() -> Toast.makeText(this, "账号或者密码不为空", Toast.LENGTH_SHORT).show());
    }

    /**
     * Blocking call run from pool threads by every caller here; UI work inside goes through
     * runOnUiThread. A new Sip2JavaUtil is made per call, and when connect returns false the
     * method returns without any message.
     */
    private void sendSipVerifyReaders(String account, String pwd, String idNumber) {
        Sip2JavaUtil mSip2 = new Sip2JavaUtil();
        boolean isConnect = mSip2.connect();
        if (isConnect) {
            // Exactly one of the three identifiers is normally filled: account alone for a code or
            // face match, account plus password for login, idNumber for an ID card.
            String sendVerifyReaders = mSip2.verifyReaders(account, pwd, idNumber);
            Log.d(TAG, "发送:" + sendVerifyReaders);
            String receivedVerifyReaders = mSip2.get_message(sendVerifyReaders);

            Log.e(TAG, receivedVerifyReaders);
            // The response is parsed by field tags: each index points at the '|' before a
            // two-letter tag, so index + 3 is the first character of that field's value.
            int indexAccount = receivedVerifyReaders.indexOf("|BL");
            int indexPwd = receivedVerifyReaders.indexOf("|CQ");
            if (indexAccount == -1 || indexPwd == -1) {
                // 其中一个索引为-1，表示未找到
                runOnUiThread(() -> Toast.makeText(this, "验证读者信息/查询读者信息接口请求返回数据出错", Toast.LENGTH_SHORT).show());
                return;
            }
            // For a response containing "|BLY|CQN", BL gives Y so the reader exists, CQ gives N so
            // the password is invalid, and the failure toast for the current type is shown.
            boolean isExist = "Y".equals(String.valueOf(receivedVerifyReaders.charAt(indexAccount + 3)));
            boolean isPwdValid = "Y".equals(String.valueOf(receivedVerifyReaders.charAt(indexPwd + 3)));
            // Both flags must be Y to pass; only then is the raw response handed on to the next
            // screen.
            boolean isVerifyReaders = isPwdValid && isExist;
            if (isVerifyReaders) {
                toPage(receivedVerifyReaders, pwd);
            } else {
                runOnUiThread(() -> {
                    String msg = "";
                    // The toast text follows type, so after the close button resets type to -1 a
                    // later failure reads as an account and password failure.
                    if (type == -1) msg = "账号密码错误，请校验后输入";
                    else if (type == 0) msg = "IC认证失败";
                    else if (type == 1) msg = "身份证认证失败";
                    else if (type == 2) msg = "人脸识别认证失败";
                    else if (type == 3) msg = "扫码认证失败";
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                });

            }
        }
    }

    /**
     * Called from a pool thread when verification passes. Without pageAction the activity stays
     * open with a toast; otherwise it finishes after starting whichever screen matches, even when
     * no action matches.
     */
    private void toPage(String receivedVerifyReaders, String pwd) {
        if (TextUtils.isEmpty(pageAction)) {
            runOnUiThread(() -> Toast.makeText(this, "跳转参数出错", Toast.LENGTH_SHORT).show());
            return;
        }
        // The three book-circulation actions open BookActivity and pass the action, the raw SIP2
        // response and the password so that screen can continue with the same reader.
        if (Objects.equals(pageAction, "我要借书") || Objects.equals(pageAction, "我要还书") || Objects.equals(pageAction, "我要续借")) {
            Intent intent = new Intent(this, BookActivity.class);
            intent.putExtra("pageAction", pageAction);
            intent.putExtra("receivedVerifyReaders", receivedVerifyReaders);
            intent.putExtra("pwd", pwd);
            startActivity(intent);
        }

        // The book-query action opens InfoActivity without the response, while the personal-centre
        // action below passes it.
        if (Objects.equals(pageAction, "图书查询")) {
            Intent intent = new Intent(this, InfoActivity.class);
            startActivity(intent);
        }
        if (Objects.equals(pageAction, "个人中心")) {
            Intent intent = new Intent(this, InfoActivity.class);
            intent.putExtra("receivedVerifyReaders", receivedVerifyReaders);
            startActivity(intent);
        }
        finish();


    }

    /**
     * Polls the ID reader while m_Auto is true: a found and read card posts code 10 with the card
     * data to h, and any miss posts -10 and waits 300 ms before trying again.
     */
    public class CPUThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (m_Auto) {
                // 寻找居民身份证
                if (api.Authenticate(200, 200) == 1) {
                    // A new info object per read, since the previous one may still be waiting in
                    // the handler's queue.
                    HSIDCardInfo ici = new HSIDCardInfo();
                    // 读取居民身份证
                    if (api.ReadCard(ici, 200, 1300) == 1) {
                        android.os.Message msg = android.os.Message.obtain();
                        msg.obj = ici;
                        msg.what = 10;
                        h.sendMessage(msg);
                    } else {
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = -10;
                        h.sendMessage(msg);
                        SystemClock.sleep(300);
                    }
                } else {
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = -10;
                    h.sendMessage(msg);
                    SystemClock.sleep(300);
                }
            }
        }
    }


    /**
     * Builds a new popup for method pos and points the shared view fields at its views, so earlier
     * references stop being used. Each call inflates a fresh layout, so the text watchers added
     * below are never stacked on one EditText.
     */
    private void showPopScan(View view, int pos) {
        //如果窗口存在，先移除
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
        View popupView = getLayoutInflater().inflate(R.layout.popup_verifty_layout, null);
        LinearLayout pop_verifty_ll = popupView.findViewById(R.id.pop_verifty_ll);
        ImageView imageView = popupView.findViewById(R.id.pop_verifty_iv);
        ImageView close_iv = popupView.findViewById(R.id.close_iv);
        TextView pop_verifty_hint1 = popupView.findViewById(R.id.pop_verifty_hint1);
        TextView pop_verifty_hint2 = popupView.findViewById(R.id.pop_verifty_hint2);
        TextView pop_verifty_hint3 = popupView.findViewById(R.id.pop_verifty_hint3);
        TextView pop_verifty_hint4 = popupView.findViewById(R.id.pop_verifty_hint4);
        mRelativePreview = (RelativeLayout) popupView.findViewById(R.id.relative_preview);
        glMantleSurfacView = (GlMantleSurfacView) popupView.findViewById(R.id.camera_textureview);
        mFaceRoundProView = popupView.findViewById(R.id.round_view);
        progressBar = popupView.findViewById(R.id.progressbar);
        inputEt = popupView.findViewById(R.id.input_code_et);
        // Focusable so inputEt can receive the characters a card reader or scanner types, and not
        // closed by outside touches.
        popWindow = new CommonPopupWindow.PopupWindowBuilder(this)
                .setView(popupView)
                .setFocusable(true)
                .setBgDarkAlpha(0.5f)
                .setOutsideTouchable(false)
                .create();
        //设置弹窗的宽高

        popWindow.getPopupWindow().setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.getPopupWindow().setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // IC card and scanned code (pos 0 and 3) share one path: text typed into inputEt schedules
        // delayRun, which sends the code 800 ms after the last change.
        if (pos == 0) {
            pop_verifty_ll.setBackground(getDrawable(R.drawable.bg_border_6a6ebe));
            imageView.setImageDrawable(getDrawable(R.mipmap.icon_ver1));
            pop_verifty_hint1.setText("请刷读者卡");
            pop_verifty_hint2.setText("Please swipe your card");
            pop_verifty_hint3.setText("请把卡片放在读卡区");
            pop_verifty_hint4.setText("Please swipe your card");
            inputEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Removing the pending run before reposting restarts the 800 ms wait on every
                    // character; an empty text only cancels it.
                    if (delayRun != null) {
                        handler.removeCallbacks(delayRun);
                    }
                    editString = editable.toString();
                    if (editString.length() > 0) {
                        handler.postDelayed(delayRun, 800);
                    }

                }
            });

        } else if (pos == 1) {
            pop_verifty_ll.setBackground(getDrawable(R.drawable.bg_border_00c59e));
            imageView.setImageDrawable(getDrawable(R.mipmap.icon_ver2));
            pop_verifty_hint1.setText("请刷身份证");
            pop_verifty_hint2.setText("Please swipe your ID card");
            pop_verifty_hint3.setText("身份证识放置识别区");
            pop_verifty_hint4.setText("Please swipe your ID card");

            // For the ID card, dismissing the popup by any route restores full window alpha and
            // stops the reader loop started in the click handler.
            popWindow.getPopupWindow().setOnDismissListener(() -> {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                unInitIdCard();
            });

        } else if (pos == 2) {
            // Face mode hides the card graphic and input field and shows the camera preview with
            // the round guide instead.
            imageView.setVisibility(View.GONE);
            pop_verifty_hint1.setText("脸部对准镜头");
            pop_verifty_hint2.setText("Please take a look at the camera");
            pop_verifty_ll.setVisibility(View.GONE);
            mRelativePreview.setVisibility(View.VISIBLE);
            inputEt.setVisibility(View.GONE);
            // Loads the check and liveness configs before frames start arriving, since faceDetect
            // and checkLiveScore read them.
            initFaceCheck();
            glMantleSurfacView.setIsRegister(true);
            glMantleSurfacView.initSurface(SingleBaseConfig.getBaseConfig().getRgbRevert(),
                    SingleBaseConfig.getBaseConfig().getMirrorVideoRGB(), false);

            CameraPreviewManager.getInstance().startPreview(glMantleSurfacView,
                    SingleBaseConfig.getBaseConfig().getRgbDetectDirection(), PREFER_WIDTH, PERFER_HEIGH);
            // Cleared before the preview starts so frames from this popup are processed even if a
            // previous popup captured a face.
            mCollectSuccess = false;
            startCameraPreview();
            // Dismissing the face popup stops the camera and recycles any cropped bitmap. The
            // search task in displayCompareResult closes this popup only after it has turned the
            // crop into base64.
            popWindow.getPopupWindow().setOnDismissListener(() -> {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                CameraPreviewManager.getInstance().stopPreview();
                if (mCropBitmap != null) {
                    if (!mCropBitmap.isRecycled()) {
                        mCropBitmap.recycle();
                    }
                    mCropBitmap = null;
                }
            });

        } else if (pos == 3) {
            pop_verifty_ll.setBackground(getDrawable(R.drawable.bg_border_00bdc5));
            imageView.setImageDrawable(getDrawable(R.mipmap.icon_ver4));
            pop_verifty_hint1.setText("请扫读者码");
            pop_verifty_hint2.setText("Please scan the reader code");
            pop_verifty_hint3.setText("请将条码对准扫码区");
            pop_verifty_hint4.setText("Please scan the reader code");
            inputEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (delayRun != null) {
                        handler.removeCallbacks(delayRun);
                    }
                    editString = editable.toString();
                    if (editString.length() > 0) {
                        handler.postDelayed(delayRun, 800);
                    }
                }
            });

        }


        // Resets type to -1, stops the ID reader if it was running, and closes the popup.
        close_iv.setOnClickListener(v -> {
            type = -1;
            unInitIdCard();
            popWindow.dissmiss();


        });
    }

    /**
     * Opens camera 0 and uses the size returned by initCamera for the detection image config;
     * frames then go to faceDetect until mCollectSuccess is set.
     */
    private void startCameraPreview() {
        CameraPreviewManager.getInstance().setCameraFacing(0);
        int[] cameraSize = CameraPreviewManager.getInstance().initCamera();
        // initFaceConfig receives index 1 of the returned size as width and index 0 as height.
        initFaceConfig(cameraSize[1], cameraSize[0]);
        CameraPreviewManager.getInstance().setmCameraDataCallback(new CameraDataCallback() {
            @Override
            public void onGetCameraData(byte[] data, Camera camera, int width, int height) {
                glMantleSurfacView.setFrame();
                // The preview frame is still handed to the view, but detection stops once a face
                // has been captured.
                if (mCollectSuccess) {
                    return;
                }
                bdFaceImageConfig.setData(data);
                faceDetect(data, width, height);
            }
        });
    }

    /**
     * Describes incoming frames as NV21 images of the camera size, with direction and mirroring
     * from the base config; faceDetect reuses this object and only its data changes per frame.
     */
    private void initFaceConfig(int cameraViewWidth, int cameraViewHeight) {
        bdFaceImageConfig = new BDFaceImageConfig(
                cameraViewWidth,
                cameraViewHeight,
                SingleBaseConfig.getBaseConfig().getRgbDetectDirection(),
                SingleBaseConfig.getBaseConfig().getMirrorDetectRGB(),
                BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_NV21);
    }

    /**
     * Passes the current frame to the face SDK; its callbacks report the detection result, tip
     * codes and drawing data, which go to checkFaceBound, the tip text and showFrame.
     */
    private void faceDetect(byte[] data, int width, int height) {
        FaceSDKManager.getInstance().onDetectCheck(bdFaceImageConfig,
                null, null, bdFaceCheckConfig, new FaceDetectCallBack() {
                    @Override
                    public void onFaceDetectCallback(LivenessModel livenessModel) {
                        // 提示框
                        checkFaceBound(livenessModel);

                    }

                    @Override
                    public void onTip(int code, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mFaceRoundProView == null) {
                                    return;
                                }
                                // Tip code 0 shows the keep-face-in-frame hint with the grey icon;
                                // any other code asks for a clear, unobstructed face with the blue
                                // icon.
                                if (code == 0) {
                                    mFaceRoundProView.setTipText("请保持面部在取景框内");
                                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_grey, false);
                                } else {
                                    mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFaceDetectDarwCallback(LivenessModel livenessModel) {
                        showFrame(livenessModel);
                    }
                });
    }

    // 可视化
    public void showFrame(final LivenessModel livenessModel) {
        // Skips drawing when the SDK reports no model; otherwise the view draws the tracked face
        // box over the image.
        if (livenessModel == null) {
            return;
        }
        glMantleSurfacView.onGlDraw(livenessModel.getTrackFaceInfo(),
                livenessModel.getBdFaceImageInstance(),
                FaceOnDrawTexturViewUtil.drawFaceColor(null, livenessModel));
    }

    /**
     * Runs on the UI thread and passes a face on to checkLiveScore only when there is exactly one
     * face, and its box, converted into view coordinates, is at least 50 px wide and tall, no
     * larger than the guide circle's diameter, and inside the square around that circle.
     */
    private void checkFaceBound(final LivenessModel livenessModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCollectSuccess) {
                    return;
                }
                if (livenessModel == null || livenessModel.getFaceInfo() == null) {
                    mFaceRoundProView.setTipText("请保持面部在取景框内");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_grey, false);
                    return;
                }
                mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_grey, false);
                if (livenessModel.getFaceSize() > 1) {
                    mFaceRoundProView.setTipText("请保证取景框内只有一个人脸");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    return;
                }
                mPointXY[0] = livenessModel.getFaceInfo().centerX;
                mPointXY[1] = livenessModel.getFaceInfo().centerY;
                mPointXY[2] = livenessModel.getFaceInfo().width;
                mPointXY[3] = livenessModel.getFaceInfo().height;
                // Converts the face centre and size from image coordinates into view coordinates
                // in place, so the following comparisons use the same space as the guide circle.
                FaceOnDrawTexturViewUtil.converttPointXY(mPointXY, glMantleSurfacView, livenessModel.getBdFaceImageInstance(),
                        livenessModel.getFaceInfo().width);
                //比较人脸框是否在圆圈内
                float leftLimitX = glMantleSurfacView.circleX - glMantleSurfacView.circleRadius;
                float rightLimitX = glMantleSurfacView.circleX + glMantleSurfacView.circleRadius;
                float topLimitY = glMantleSurfacView.circleY - glMantleSurfacView.circleRadius;
                float bottomLimitY = glMantleSurfacView.circleY + glMantleSurfacView.circleRadius;
                // With the circle at (400, 400) and radius 200, the limits are 200 to 600 on both
                // axes and the largest allowed side is 400.
                float previewWidth = 2 * glMantleSurfacView.circleRadius;
                if (mPointXY[2] < 50 || mPointXY[3] < 50) {
                    mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    return;
                }
                if (mPointXY[2] > previewWidth || mPointXY[3] > previewWidth) {
                    mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    return;
                }
                // Continuing that example, a face centred at x 420 and 150 wide spans 345 to 495
                // and passes both horizontal checks.
                if (mPointXY[0] - mPointXY[2] / 2 < leftLimitX) {
                    mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    return;
                }
                if (mPointXY[0] + mPointXY[2] / 2 > rightLimitX) {
                    mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    return;
                }

                if (mPointXY[1] - mPointXY[3] / 2 < topLimitY) {
                    mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    return;
                }
                if (mPointXY[1] + mPointXY[3] / 2 > bottomLimitY) {
                    mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    return;
                }
                mFaceRoundProView.setTipText("请保持面部在取景框内");
                // Called on the UI thread from here, so checkLiveScore and displayCompareResult
                // can change the tip views directly.
                checkLiveScore(livenessModel);
            }
        });
    }

    /**
     * Rejects faces the SDK flags in the quality check. When no liveness config is loaded the
     * liveness score is skipped; otherwise the RGB score must reach the configured threshold
     * before the feature is used.
     */
    private void checkLiveScore(LivenessModel livenessModel) {
        if (livenessModel == null || livenessModel.getFaceInfo() == null) {
            mFaceRoundProView.setTipText("请保持面部在取景框内");
            return;
        }
        SingleBaseConfig.getBaseConfig().getType();
        if (livenessModel.isQualityCheck()) {
            mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
            mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
        } else {
            if (bdLiveConfig == null) {
                getFeatures(livenessModel);
                return;
            }

            float rgbLivenessScore = livenessModel.getRgbLivenessScore();
            float liveThreadHold = SingleBaseConfig.getBaseConfig().getRgbLiveScore();
            // Scores equal to the threshold pass; only lower scores show the real-person hint.
            if (rgbLivenessScore < liveThreadHold) {
                mFaceRoundProView.setTipText("请保证采集对象为真人");
                mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
            } else {
                getFeatures(livenessModel);
            }
        }
    }

    /**
     * Hands the feature code and bytes on to displayCompareResult.
     */
    private void getFeatures(final LivenessModel livenessModel) {
        if (livenessModel == null) {
            return;
        }
        displayCompareResult(livenessModel.getFeatureCode(), livenessModel.getFeature(),
                livenessModel);

    }

    // 显示
    private void displayCompareResult(float ret, final byte[] faceFeature, LivenessModel livenessModel) {
        // Only a feature code of 128 goes on to cropping and searching; any other value shows the
        // feature-extraction failure tip.
        if (livenessModel == null) {
            mFaceRoundProView.setTipText("请保持面部在取景框内");
            mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_grey, false);
            return;
        }
        if (ret == 128f) {
            BDFaceImageInstance cropInstance = FaceSDKManager.getInstance().getCopeFace(BitmapUtils.getInstaceBmp(livenessModel.getBdFaceImageInstance()),
                    livenessModel.getLandmarks(), 0);

            // Cropping can fail at two points, no crop instance or no bitmap from it; each shows
            // the crop-failure tip, and the next frame tries again because mCollectSuccess is
            // still false.
            if (cropInstance == null) {
                mFaceRoundProView.setTipText("抠图失败");
                mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                return;
            }
            mCropBitmap = BitmapUtils.getInstaceBmp(cropInstance);
            if (mCropBitmap != null) {
                // From here on the camera callback and checkFaceBound ignore further frames for
                // this popup.
                mCollectSuccess = true;
            } else {
                cropInstance.destory();
                mFaceRoundProView.setTipText("抠图失败");
                mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                return;
            }
            // 释放图片
            cropInstance.destory();
            // Preview stops and the progress bar shows while the search runs; the popup is closed
            // when the search task ends.
            CameraPreviewManager.getInstance().stopPreview();
            progressBar.setVisibility(View.VISIBLE);
            mFaceRoundProView.setTipText("");

            GlobalThreadPools.getInstance().execute(() -> {
                // If the token fetch from onCreate has not finished or failed, the popup closes
                // with an error toast and no search is made.
                if (TextUtils.isEmpty(token)) {
                    runOnUiThread(() -> {
                        Toast.makeText(VerifyReadersActivity.this, "人脸获取失败原因：Token为null", Toast.LENGTH_SHORT).show();
                        //如果窗口存在，先移除
                        if (popWindow != null) {
                            popWindow.dissmiss();
                            popWindow = null;
                        }
                    });
                    return;
                }
                Log.e(TAG, "token ready");
                String base64 = Util.byte2Base64(mCropBitmap);
                base64 = base64.trim();
                Log.e(TAG, "base64: " + base64);
                String data = AuthService.faceSearch(token, base64, cmd.getFacegroupid());
                Log.e(TAG, data);
                Gson gson = new Gson();
                RespFaceSearch respFaceSearch = gson.fromJson(data, RespFaceSearch.class);
                // An error code of 0 is a successful search; the top user is accepted only with a
                // score above 80.0, so 85.3 sends that user id to SIP2, while exactly 80.0 shows
                // the face-not-found toast.
                if (respFaceSearch.getErrorCode() == 0) {
                    if (respFaceSearch.getResult().getUserList() == null || respFaceSearch.getResult().getUserList().size() == 0) {
                        runOnUiThread(() -> {
                            Toast.makeText(VerifyReadersActivity.this, "人脸不存在", Toast.LENGTH_SHORT).show();
                        });

                    } else if (respFaceSearch.getResult().getUserList().get(0).getScore() > 80.0) {

                        // Runs synchronously on this worker, so the popup dismissal below waits
                        // until SIP2 verification and any navigation have finished.
                        sendSipVerifyReaders(respFaceSearch.getResult().getUserList().get(0).getUserId()
                                , "", "");

                    } else {
                        runOnUiThread(() -> {
                            Toast.makeText(VerifyReadersActivity.this, "人脸不存在", Toast.LENGTH_SHORT).show();
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(VerifyReadersActivity.this, "人脸获取失败原因：" + respFaceSearch.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    });
                }
                // Closes the popup on every path through the search, whatever the result.
                runOnUiThread(() -> {
                    //如果窗口存在，先移除
                    if (popWindow != null) {
                        popWindow.dissmiss();
                        popWindow = null;
                    }
                });
            });

            // Runs on the UI thread right after the search task is queued, not after it finishes.
            for (int i = 0; i < faceFeature.length; i++) {
                mFeatures[i] = faceFeature[i];
            }
        } else {
            mFaceRoundProView.setTipText("特征提取失败");
            mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
        }
    }


    // 初始化
    private void initListener() {
        // Stops any running preview, then loads the face models only when initStatus is not 0. The
        // callbacks record the result in FaceSDKManager.initModelSuccess; license results are
        // ignored.
        CameraPreviewManager.getInstance().stopPreview();
        if (FaceSDKManager.initStatus != 0) {
            FaceSDKManager.getInstance().initModel(this, FaceUtils.getInstance().getBDFaceSDKConfig(), new SdkInitListener() {

                @Override
                public void initStart() {

                }

                @Override
                public void initLicenseSuccess() {
                }

                @Override
                public void initLicenseFail(int errorCode, String msg) {
                }

                @Override
                public void initModelSuccess() {
                    FaceSDKManager.initModelSuccess = true;

                }

                @Override
                public void initModelFail(int errorCode, String msg) {
                    FaceSDKManager.initModelSuccess = false;
                }
            });
        }

    }

    /**
     * Fetches the check and liveness configs from FaceUtils each time a face popup opens; a null
     * liveness config makes checkLiveScore skip the liveness score.
     */
    private void initFaceCheck() {
        bdFaceCheckConfig = FaceUtils.getInstance().getBDFaceCheckConfig();
        bdLiveConfig = FaceUtils.getInstance().getBDLiveConfig();
    }

    /**
     * Stops and releases the current player and clears the field, so startMediaPlayer always
     * creates a fresh one and onPause leaves nothing playing.
     */
    private void removeMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Plays one raw sound resource, releasing any sound still playing first so prompts never
     * overlap.
     */
    private void startMediaPlayer(int id) {
        removeMediaPlayer();
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, id);
        }
        mediaPlayer.start();
    }


}
