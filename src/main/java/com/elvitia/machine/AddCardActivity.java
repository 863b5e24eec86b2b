/*
 * Runs a reader self-registration screen whose behaviour is driven by a JSON config stored in MMKV
 * under "cmd", which decides which form rows show, the countdown length, the face group and the
 * reader type. On open it auto-shows an ID-card popup; a background thread polls the OTG card
 * reader and posts results to cardHandler, which fills name, sex, address and ID number on the
 * main thread. Reader-card and barcode popups take scanner text typed into the popup's input
 * field, debounced by delayRun; the face popup runs camera frames through detection, placement and
 * liveness checks, crops the face and uploads it through AuthService. The register button sends
 * the collected fields as a SIP2 addReaders request and reads the pipe-separated reply. Shared
 * fields tie these together: type picks the open popup, popWindow holds the one current popup,
 * token comes from a background auth call, and loginAccount and cardCode take whichever input
 * wrote last.
 */
package com.elvitia.machine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.bean.RespFaceAdd;
import com.elvitia.machine.bean.RespFaceUserInfo;
import com.elvitia.machine.bean.RespUpdata;
import com.elvitia.machine.databinding.ActivityAddCardBinding;
import com.elvitia.machine.face_model.AuthService;
import com.elvitia.machine.face_model.BaseActivity;
import com.elvitia.machine.face_model.FaceUtils;
import com.elvitia.machine.face_model.SingleBaseConfig;
import com.elvitia.machine.sip.GlobalThreadPools;
import com.elvitia.machine.sip.SIPViewModel;
import com.elvitia.machine.sip.Sip2JavaUtil;
import com.elvitia.machine.utils.Util;
import com.elvitia.machine.view.CommonPopupWindow;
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

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * The screen closes itself when the countdown ends, after a successful registration, or from the
 * back button; onDestroy releases the timer, SIP2 connection, card reader, camera and crop bitmap.
 */
public class AddCardActivity extends BaseActivity {
    private static final String TAG = AddCardActivity.class.getName();
    /**
     * Read once when the class loads and passed to startPreview as the preferred camera size for
     * the face popup.
     */
    private static final int PREFER_WIDTH = SingleBaseConfig.getBaseConfig().getRgbAndNirWidth();
    private static final int PERFER_HEIGH = SingleBaseConfig.getBaseConfig().getRgbAndNirHeight();
    private RelativeLayout mRelativePreview;
    private GlMantleSurfacView glMantleSurfacView;
    private FaceRoundProView mFaceRoundProView;
    private boolean mCollectSuccess;
    private ProgressBar progressBar;

    /**
     * Placeholder until onCreate sets it from the config; afterwards onTick overwrites it, so it
     * holds the remaining milliseconds rather than the total.
     */
    private long totalTimeInMilliseconds = 3000000L;
    private HsOtgApi api = null;
    /**
     * Used only to format birth dates in the card-reader log text.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Loop flag for CPUThread: volatile because unInitIdCard clears it on the UI thread while the
     * reader thread reads it on each pass.
     */
    private volatile boolean m_Auto = true;

    ActivityAddCardBinding binding;
    private SIPViewModel mSipViewModel;
    private Sip2JavaUtil mSip2;

    private CMD cmd;
    private ArrayAdapter<String> spinnerAdapter;
    private ArrayAdapter<String> spinnerCommpayAdapter;
    /**
     * Empty until the auth call started in onCreate returns on the pool; read on the UI thread by
     * the face button and on the pool by the face upload.
     */
    private volatile String token;
    /**
     * Result of the face-user lookup made when the face button is pressed; its error code later
     * chooses between adding and updating the face.
     */
    private RespFaceUserInfo respFaceUserInfo;
    /**
     * Account sent in the SIP2 request; written by the account field, the card and barcode fields,
     * the ID card reader and the face upload, so the last writer decides the value.
     */
    private String loginAccount = "";
    private String cardCode = "";
    private String idCardNumber = "";
    /**
     * Which popup is open: 0 reader card, 1 ID card, 2 face, 3 barcode, -1 closed; delayRun reads
     * it to pick the field that receives scanned text.
     */
    private int type = -1;

    /**
     * Rebound to the freshly inflated popup on each showPopScan call, so delayRun clears the input
     * of the latest popup.
     */
    private EditText inputEt;

    /**
     * Latest scanner text waiting for the 800 ms debounce to run delayRun.
     */
    private String editString;
    /**
     * At most one popup exists: showPopScan dismisses any previous one first, and every closing
     * path sets this back to null.
     */
    private CommonPopupWindow popWindow;

    @Override
    public String getClassName() {

        return AddCardActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored "cmd" entry is a precondition for the whole screen, since nearly every later
        // step reads a field of cmd.
        String cmdStr = MyApp.getMmkv().decodeString("cmd");
        Gson gson = new Gson();
        cmd = gson.fromJson(cmdStr, CMD.class);
        // The face SDK is initialised only when facejihuo is non-empty; the face button checks the
        // same field before opening the face popup.
        if (!TextUtils.isEmpty(cmd.getFacejihuo())) {
            //初始化人脸sdk
            initListener();
        }
        binding = ActivityAddCardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mSipViewModel = new ViewModelProvider(this).get(SIPViewModel.class);

        // The config gives seconds as text, e.g. "180" becomes 180000 ms; non-numeric text makes
        // Integer.parseInt throw and the screen fails to open.
        totalTimeInMilliseconds = Integer.parseInt(cmd.getBanzhengS()) * 1000L;

        // Each row shows when its config flag passes Util.isStringOneAndNotEmpty; the account flag
        // controls both the account and password rows.
        binding.idCardLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getIdcardhao()) ? View.VISIBLE : View.GONE);
        binding.commpayLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getDanweihao()) ? View.VISIBLE : View.GONE);
        binding.icCardLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getIcidhao()) ? View.VISIBLE : View.GONE);
        binding.orCordLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getTiaomahao()) ? View.VISIBLE : View.GONE);
        binding.faceLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getRenlianhao()) ? View.VISIBLE : View.GONE);
        binding.accountLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getAPhao()) ? View.VISIBLE : View.GONE);
        binding.pwdLl.setVisibility(Util.isStringOneAndNotEmpty(cmd.getAPhao()) ? View.VISIBLE : View.GONE);
        binding.banquanTv.setText(cmd.getBanquan());

        // type is set before the popup opens so the debounced delayRun writes scanned text into
        // the reader-card field.
        binding.icCardTv.setOnClickListener(view -> {
            Log.e(TAG, "onCreate: icCardLl");
            type = 0;
            showPopScan(view, 0);
        });

        // Same flow as the reader-card row, but type 3 sends delayRun's text to the barcode field.
        binding.orCordTv.setOnClickListener(view -> {
            Log.e(TAG, "onCreate: orCordLl");
            type = 3;
            showPopScan(view, 3);
        });

        // The face flow needs an ID number first, because the face user is looked up by a key
        // derived from it; the lookup runs on the pool and the face popup opens afterwards on the
        // UI thread.
        binding.faceIv.setOnClickListener(view -> {
            String idCard = binding.idCardTv.getText().toString();
            if (TextUtils.isEmpty(idCard)) {
                Toast.makeText(this, "请先刷身份证信息", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The lookup key is the MD5 of the ID number; the same transform is applied to
                // loginAccount after a successful face upload.
                idCard = Util.getMD5(idCard);
                // An empty token means the auth call started in onCreate has not returned yet or
                // produced nothing.
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(this, "人脸SDK初始化失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String finalIdCard = idCard;
                GlobalThreadPools.getInstance().execute(() -> {
                    String data1 = AuthService.userGet(token, finalIdCard, cmd.getFacegroupid());
                    Gson dataGson = new Gson();
                    // Stored for displayCompareResult, which reads its error code to decide
                    // between adding and updating the face.
                    respFaceUserInfo = dataGson.fromJson(data1, RespFaceUserInfo.class);
                    runOnUiThread(() -> {
                        if (!TextUtils.isEmpty(cmd.getFacejihuo())) {
                            type = 2;
                            showPopScan(view, 2);
                        }
                    });
                });
            } catch (NoSuchAlgorithmException e) {
                // MD5 lookup failure is turned into an unchecked exception, which ends the app
                // rather than showing a message.
                throw new RuntimeException(e);
            }
        });

        // 姓别
        String[] data = {"女", "男"};
        // 创建适配器
        spinnerAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, data);
        // 设置下拉列表选项布局样式
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 设置适配器到 Spinner
        binding.spinner.setAdapter(spinnerAdapter);
        // 单位
        String[] dataCommpay = {"单位1", "单位2", "单位3"};
        // 创建适配器
        spinnerCommpayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, dataCommpay);
        // 设置下拉列表选项布局样式
        spinnerCommpayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 设置适配器到 Spinner
        binding.spinnerCommpay.setAdapter(spinnerCommpayAdapter);

        // Colours the first three characters blue and the rest black; for a 10-character hint that
        // is [0,3) blue and [3,10) black, so the hint text must be at least three characters long
        // or setSpan throws.
        SpannableString spanText = new SpannableString(binding.faceHintTv3.getText().toString());
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#00A1E9")), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF000000")), 3, binding.faceHintTv3.getText().toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.faceHintTv3.setText(spanText);

        // Ticks once per second; onTick stores the remaining time for updateCountDownText, and
        // onFinish closes the screen unless onDestroy has cancelled the timer first.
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
        binding.backIv.setOnClickListener(view -> finish());

        // The persistent SIP2 connection and the form listeners are set up before the auth token
        // request, which runs in the background while the user fills the form.
        initSIP2();
        register();
        GlobalThreadPools.getInstance().execute(() -> token = AuthService.getAuth());
        // Deferred so the ID-card popup opens after the layout is attached, since a popup needs
        // the anchor view's window; initIdCard starts reader polling right before the popup
        // appears.
        binding.nameLl.postDelayed(() -> {
            type = 1;
            initIdCard();
            showPopScan(binding.nameLl, 1);
        }, 100);
    }

    /**
     * Mirrors the account, barcode and reader-card fields into loginAccount and cardCode, and
     * wires the register button that sends the SIP2 request.
     */
    private void register() {
        binding.accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loginAccount = editable.toString();
            }
        });
        binding.orCordTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Barcode and reader-card text both feed cardCode and loginAccount, so a scan
                // replaces any account typed earlier.
                cardCode = editable.toString();
                loginAccount = editable.toString();
            }
        });
        binding.icCardTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                cardCode = editable.toString();
                loginAccount = editable.toString();
            }
        });
        // Name and ID number are required; the request runs on the pool over a new SIP2
        // connection, separate from the one opened in initSIP2.
        binding.registerBtn.setOnClickListener(view -> {
            idCardNumber = binding.idCardTv.getText().toString();
            String name = binding.nameEt.getText().toString();
            // ArrayAdapter item ids are positions, so this sends "0" for the first entry 女 and "1"
            // for 男.
            String sex = String.valueOf(binding.spinner.getSelectedItemId());
            String pwd = binding.pwdEt.getText().toString();
            String address = binding.addressEt.getText().toString();
            String phone = binding.phoneEt.getText().toString();

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
                return;

            }
            if (TextUtils.isEmpty(idCardNumber)) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(idCardNumber) && TextUtils.isEmpty(loginAccount) && TextUtils.isEmpty(cardCode)) {
                Toast.makeText(this, "请至少输入一种登录方式", Toast.LENGTH_LONG).show();
                return;
            }
            GlobalThreadPools.getInstance().execute(() -> {
                // A fresh connection per registration, closed after the reply is parsed; when
                // connect fails nothing is sent and no message is shown.
                Sip2JavaUtil mSip2 = new Sip2JavaUtil();
                boolean isConnect = mSip2.connect();
                if (isConnect) {
                    String sendAddReaders = mSip2.addReaders(loginAccount, cardCode, idCardNumber, pwd, name, sex, address, phone, cmd.getRrleixing());
                    Log.d(TAG, "发送 : " + sendAddReaders);
                    String receivedAddReader = mSip2.get_message(sendAddReaders);
                    Log.e(TAG, "接收 : " + receivedAddReader);
                    boolean AF = false;
                    // The reply is split on '|', and substring(2) drops a two-character field
                    // code. For "OK1|AFtext", "OK1" gives "1", success is recorded and the screen
                    // closes; "AFtext" is then ignored. If an AF field comes before a successful
                    // OK field, the request and reply are still shown.
                    for (String item : receivedAddReader.split("\\|")) {
                        if (item.contains("OK")) {
                            String OK = item.substring(2);
                            if ("1".equals(OK)) {
                                AF = true;
                                runOnUiThread(() -> {
                                    Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
                                    finish();
                                });
                            }
                        } else if (item.contains("AF")) {
                            if (!AF) {
                                String s = item.substring(2);
                                runOnUiThread(() -> {
                                    Toast.makeText(this, "请求指令 ：" + sendAddReaders + "返回指令 ：" + receivedAddReader, Toast.LENGTH_LONG).show();
                                });
                            }
                        }
                    }
                    mSip2.disConnect();
                }
            });
        });
    }

    /**
     * Resets the loop flag and creates the reader API once, bound to cardHandler; polling starts
     * only when init returns 1, otherwise the ID popup stays open without reads.
     */
    private void initIdCard() {
        m_Auto = true;
        if (api == null) {
            api = new HsOtgApi(cardHandler, this);
        }
        int ret = api.init();
        if (ret == 1)
            new Thread(new CPUThread()).start();
    }

    private CountDownTimer countDownTimer;

    /**
     * Polls the reader until m_Auto is cleared: a successful authenticate and read posts what=10
     * with the card info, and any failure posts -10 and waits 300 ms before retrying.
     */
    public class CPUThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (m_Auto) {
                // After a successful read the loop continues straight away, so a card left in
                // place can be reported more than once until polling stops.
                if (api.Authenticate((long) 200, (long) 200) == 1) {
                    HSIDCardInfo ici = new HSIDCardInfo();
                    if (api.ReadCard(ici, (long) 200, (long) 1300) == 1) {
                        Message msg = Message.obtain();
                        msg.obj = ici;
                        msg.what = 10;
                        cardHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = -10;
                        cardHandler.sendMessage(msg);
                        SystemClock.sleep(300);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = -10;
                    cardHandler.sendMessage(msg);
                    SystemClock.sleep(300);
                }
            }
        }
    }

    // 硬件读卡器
    Handler cardHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99 || msg.what == 100) {
                Log.e(TAG, "handleMessage: " + msg.obj);
                Log.e(TAG, "handleMessage: 连接断开");
            }
            if (msg.what == 1) {
                Log.d(TAG, "handleMessage: 连接成功");
            }
            if (msg.what == -99) {
                Log.e(TAG, "handleMessage: 连接失败");
            }
            if (msg.what == -10) {
                Log.e(TAG, "handleMessage: 请放卡...");
            }
            if (msg.what == 10) {
                HSIDCardInfo ic = (HSIDCardInfo) msg.obj;
                // The fingerprint block is checked at byte 4 and byte 516 against 0x01 to build
                // the first and second fingerprint lines; bytes 5–6 and 517–518 supply finger
                // position and quality. These strings go only into the log.
                byte[] fp = ic.getFpDate();
                String m_FristPFInfo = ""; // 指纹是否注册信息
                if (fp[4] == 0x01) {
                    m_FristPFInfo = String.format(
                            "指纹  信息：" + "第一枚指纹注册成功。指位：%s。指纹质量：%d \n",
                            Util.GetFPcode(fp[5]), fp[6]);
                } else {
                    m_FristPFInfo = "身份证无指纹 \n";
                }

                String m_SecondPFInfo = "";
                if (fp[516] == 0x01) {
                    m_SecondPFInfo = String.format(
                            "指纹  信息：" + "第二枚指纹注册成功。指位：%s。指纹质量：%d \n",
                            Util.GetFPcode(fp[517]), fp[518]);
                } else {
                    m_SecondPFInfo = "身份证无指纹 \n";
                }
                // Only a certificate type of a single space fills the form and closes the popup;
                // types "J" and "I" are logged only, and other types are ignored.
                if (Objects.equals(ic.getcertType(), " ")) {
                    binding.nameEt.setText(ic.getPeopleName());
                    // Maps the card's sex text onto the adapter order used in onCreate: 女 at 0 and
                    // anything else at 1.
                    binding.spinner.setSelection(("女".equals(ic.getSex()) ? 0 : 1));
                    binding.addressEt.setText(ic.getAddr());
                    binding.idCardTv.setText(ic.getIDCard());
                    // The ID number becomes the login account, replacing any earlier account or
                    // card entry.
                    loginAccount = ic.getIDCard();
                    // Closing the ID popup here runs the dismiss listener set in showPopScan for
                    // pos 1, which stops reader polling.
                    if (popWindow != null) {
                        popWindow.dissmiss();
                        popWindow = null;
                    }
                    Log.d(TAG,
                            "证件类型：身份证" + "\n姓名：" + ic.getPeopleName() + "\n性别："
                                    + ic.getSex() + "\n民族：" + ic.getPeople()
                                    + "\n出生日期：" + df.format(ic.getBirthDay())
                                    + "\n地址：" + ic.getAddr() + "\n身份号码："
                                    + ic.getIDCard() + "\n签发机关：" + ic.getDepartment()
                                    + "\n有效期限：" + ic.getStrartDate() + "-"
                                    + ic.getEndDate() + "\n" + m_FristPFInfo
                                    + "\n" + m_SecondPFInfo);

                } else if (Objects.equals(ic.getcertType(), "J")) {
                    Log.d(TAG,
                            "证件类型：港澳台居住证（J）" + "\n姓名：" + ic.getPeopleName()
                                    + "\n性别：" + ic.getSex() + "\n签发次数："
                                    + ic.getissuesNum() + "\n通行证号码："
                                    + ic.getPassCheckID() + "\n出生日期："
                                    + df.format(ic.getBirthDay()) + "\n地址："
                                    + ic.getAddr() + "\n身份号码："
                                    + ic.getIDCard() + "\n签发机关："
                                    + ic.getDepartment() + "\n有效期限："
                                    + ic.getStrartDate() + "-" + ic.getEndDate()
                                    + "\n" + m_FristPFInfo + "\n"
                                    + m_SecondPFInfo);
                } else if (Objects.equals(ic.getcertType(), "I")) {
                    Log.d(TAG,
                            "证件类型：外国人永久居留证（I）" + "\n英文名称："
                                    + ic.getPeopleName() + "\n中文名称："
                                    + ic.getstrChineseName() + "\n性别："
                                    + ic.getSex() + "\n永久居留证号："
                                    + ic.getIDCard() + "\n国籍："
                                    + ic.getstrNationCode() + "\n出生日期："
                                    + df.format(ic.getBirthDay()) + "\n证件版本号："
                                    + ic.getstrCertVer() + "\n申请受理机关："
                                    + ic.getDepartment() + "\n有效期限："
                                    + ic.getStrartDate() + "-" + ic.getEndDate()
                                    + "\n" + m_FristPFInfo + "\n"
                                    + m_SecondPFInfo);
                }
            }
        }
    };

    // 硬件读卡 end
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling finish on a destroyed activity.
        countDownTimer.cancel();
        if (mSip2 != null) {
            mSip2.disConnect();
            mSip2 = null;
        }
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
        unInitIdCard();
        CameraPreviewManager.getInstance().stopPreview();
        // The crop bitmap is recycled even while shown in the face image view, because the views
        // are going away with the activity.
        if (mCropBitmap != null) {
            if (!mCropBitmap.isRecycled()) {
                mCropBitmap.recycle();
            }
            mCropBitmap = null;
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCountDownText() {
        // Integer division truncates, so 59999 ms remaining shows as 59.
        int seconds = (int) (totalTimeInMilliseconds / 1000);
        binding.countdownTimeTv.setText(seconds + "");
    }

    /**
     * Creates the long-lived SIP2 client once and connects it on the pool if needed; the
     * ViewModel's messages are only logged, with the observer tied to this activity's lifecycle.
     */
    private void initSIP2() {
        if (mSip2 == null) {
            mSip2 = new Sip2JavaUtil();
        }
        GlobalThreadPools.getInstance().execute(() -> {
            if (!mSip2.isConnect()) {
                boolean isConnect = mSip2.connect();
                Log.d(TAG, "initSIP2: 连接状态" + isConnect);
            }
        });
        mSipViewModel.getMsg().observe(this, s -> Log.e(TAG, "SIP2:" + s));
    }

    /**
     * Builds a fresh popup on each call and rebinds the preview, surface, round view, progress bar
     * and input fields, so the face callbacks and delayRun act on the newest popup. It cannot be
     * closed by touching outside; only the close icon, a scan result or the face flow closes it.
     */
    private void showPopScan(View view, int pos) {
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
        View view1 = getLayoutInflater().inflate(R.layout.popup_verifty_layout, null);
        LinearLayout pop_verifty_ll = view1.findViewById(R.id.pop_verifty_ll);
        ImageView imageView = view1.findViewById(R.id.pop_verifty_iv);
        ImageView close_iv = view1.findViewById(R.id.close_iv);
        TextView pop_verifty_hint1 = view1.findViewById(R.id.pop_verifty_hint1);
        TextView pop_verifty_hint2 = view1.findViewById(R.id.pop_verifty_hint2);
        TextView pop_verifty_hint3 = view1.findViewById(R.id.pop_verifty_hint3);
        TextView pop_verifty_hint4 = view1.findViewById(R.id.pop_verifty_hint4);
        mRelativePreview = view1.findViewById(R.id.relative_preview);
        glMantleSurfacView = view1.findViewById(R.id.camera_textureview);
        mFaceRoundProView = view1.findViewById(R.id.round_view);
        progressBar = view1.findViewById(R.id.progressbar);
        inputEt = view1.findViewById(R.id.input_code_et);
        popWindow = new CommonPopupWindow.PopupWindowBuilder(this)
                .setView(view1)
                .setFocusable(false)
                .setBgDarkAlpha(.5f)
                .setOutsideTouchable(false)
                .enableOutsideTouchableDissmiss(false)
                .create();
        popWindow.getPopupWindow().setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.getPopupWindow().setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Reader-card and barcode popups differ only in look; both debounce scanner input into
        // delayRun.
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
                    // Each change cancels the pending delayRun and schedules it again in 800 ms,
                    // so quickly typed scanner characters such as "12345" produce one delayRun
                    // with the full text; an empty field schedules nothing.
                    if (delayRun != null) {
                        handler.removeCallbacks(delayRun);
                    }
                    editString = editable.toString();
                    if (editString.length() > 0) {
                        handler.postDelayed(delayRun,
                                800);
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
            // Restores the window's full alpha and stops reader polling however the ID popup is
            // closed.
            popWindow.getPopupWindow().setOnDismissListener(() -> {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                unInitIdCard();
            });
        } else if (pos == 2) {
            // Hides the card prompt, shows the camera preview and loads the detection configs
            // before frames start arriving.
            imageView.setVisibility(View.GONE);
            pop_verifty_hint1.setText("脸部对准镜头");
            pop_verifty_hint2.setText("Please take a look at the camera");
            pop_verifty_ll.setVisibility(View.GONE);
            mRelativePreview.setVisibility(View.VISIBLE);
            inputEt.setVisibility(View.GONE);
            initFaceCheck();
            glMantleSurfacView.setIsRegister(true);
            glMantleSurfacView.initSurface(SingleBaseConfig.getBaseConfig().getRgbRevert(),
                    SingleBaseConfig.getBaseConfig().getMirrorVideoRGB(),
                    false);
            CameraPreviewManager.getInstance().startPreview(
                    glMantleSurfacView,
                    SingleBaseConfig.getBaseConfig().getRgbDetectDirection(),
                    PREFER_WIDTH,
                    PERFER_HEIGH);
            // Must be false before startCameraPreview installs the frame callback, or every frame
            // would skip detection.
            mCollectSuccess = false;
            startCameraPreview();
            // Stops the camera and drops the crop bitmap reference when the face popup closes for
            // any reason. A bitmap still shown in the face image view is not recycled.
            popWindow.getPopupWindow().setOnDismissListener(() -> {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                CameraPreviewManager.getInstance().stopPreview();
                if (mCropBitmap != null) {
                    if (!mCropBitmap.isRecycled() && !mCollectSuccess) {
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
                        handler.postDelayed(delayRun,
                                800);
                    }
                }
            });
        }

        // Clears type and stops the card reader for any popup kind; with no reader created, only
        // the loop flag changes.
        close_iv.setOnClickListener(view2 -> {
            type = -1;
            unInitIdCard();
            popWindow.dissmiss();
        });
    }

    /**
     * Clearing m_Auto lets CPUThread exit after its current pass; the api instance is kept, so
     * initIdCard reuses it and calls init again.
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
     * Set by a successful face crop, shown in the face image view and encoded for upload; released
     * on popup dismiss only when collection did not succeed, and in onDestroy.
     */
    private Bitmap mCropBitmap;

    /**
     * A null live config makes checkLiveScore skip the liveness score and go straight to feature
     * extraction.
     */
    private void initFaceCheck() {
        bdFaceCheckConfig = FaceUtils.getInstance().getBDFaceCheckConfig();
        bdLiveConfig = FaceUtils.getInstance().getBDLiveConfig();
    }

    // 检测相关代码

    private BDFaceImageConfig bdFaceImageConfig;
    private BDFaceCheckConfig bdFaceCheckConfig;
    private BDLiveConfig bdLiveConfig; //检测的配置，根据需要是否开启活体，如果选择活体是需要看是否配置了正确的配置

    /**
     * The code treats index 0 of the returned size as width and index 1 as height, so a returned
     * [640, 480] builds a 640-wide, 480-high image config.
     */
    private void startCameraPreview() {
        CameraPreviewManager.getInstance().setCameraFacing(0);
        int[] previewSize = CameraPreviewManager.getInstance().initCamera();
        initFaceConfig(previewSize[1], previewSize[0]);

        // For each frame the surface is redrawn first; once a face is collected detection stops.
        // Otherwise the shared image config takes the new frame bytes before detection, replacing
        // the previous frame.
        CameraPreviewManager.getInstance().setmCameraDataCallback((data, camera, width, height) -> {
            glMantleSurfacView.setFrame();
            if (mCollectSuccess) {
                return;
            }
            bdFaceImageConfig.setData(data);
            faceDetect(data, width, height);
        });
    }

    /**
     * 初始化bdFaceImageConfig，提共检查所需的参数配置
     */
    private void initFaceConfig(int height, int width) {
        // Frames are described as NV21 YUV with the configured detect direction and mirroring.
        bdFaceImageConfig = new BDFaceImageConfig(height, width,
                SingleBaseConfig.getBaseConfig().getRgbDetectDirection(),
                SingleBaseConfig.getBaseConfig().getMirrorDetectRGB(),
                BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_NV21);
    }

    /**
     * 1：1注册
     * 检测人脸
     *
     * @param data
     * @param width
     * @param height
     */
    private void faceDetect(byte[] data, int width, int height) {
        // Detection results go to checkFaceBound, drawable results to showFrame and tips to the
        // round progress view.
        FaceSDKManager.getInstance().onDetectCheck(bdFaceImageConfig, null,
                null, bdFaceCheckConfig, new FaceDetectCallBack() {
                    @Override
                    public void onFaceDetectCallback(LivenessModel livenessModel) {
                        checkFaceBound(livenessModel);
                    }

                    @Override
                    public void onTip(final int code, final String msg) {
                        // Tips are posted to the UI thread before the round view is touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The round view is null until the first popup has been inflated.
                                if (mFaceRoundProView == null) {
                                    return;
                                }
                                // Code 0 shows the grey indicator with the keep-in-frame tip; any
                                // other code shows the blue indicator with the clear-face tip.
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

    /**
     * Draws the tracked face on the preview surface using the colour chosen from the liveness
     * model.
     */
    public void showFrame(LivenessModel livenessModel) {
        if (livenessModel == null) {
            return;
        }
        glMantleSurfacView.onGlDraw(livenessModel.getTrackFaceInfo(),
                livenessModel.getBdFaceImageInstance(),
                FaceOnDrawTexturViewUtil.drawFaceColor(null, livenessModel));
    }

    /**
     * Reused buffer of centerX, centerY, width and height, converted in place from image to
     * surface coordinates before the bounds checks.
     */
    private float[] mPointXY = new float[4];
    /**
     * Holds a copy of the last collected face feature.
     */
    private byte[] mFeatures = new byte[512];

    /**
     * 校验人脸的位置等信息
     *
     * @param livenessModel
     */
    private void checkFaceBound(final LivenessModel livenessModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCollectSuccess) {
                    return;
                }
                if (livenessModel != null && livenessModel.getFaceInfo() != null) {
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
                    FaceOnDrawTexturViewUtil.converttPointXY(mPointXY,
                            glMantleSurfacView,
                            livenessModel.getBdFaceImageInstance(),
                            livenessModel.getFaceInfo().width);
                    // The limits form the square around the circle. With center (400,300) and
                    // radius 200, x must stay within 200..600, y within 100..500, and each side at
                    // most 400; a 180×200 face centred at (400,300) spans 310..490 by 200..400 and
                    // passes.
                    float leftLimitX = glMantleSurfacView.circleX - glMantleSurfacView.circleRadius;
                    float rightLimitX = glMantleSurfacView.circleX + glMantleSurfacView.circleRadius;
                    float topLimitY = glMantleSurfacView.circleY - glMantleSurfacView.circleRadius;
                    float bottomLimitY = glMantleSurfacView.circleY + glMantleSurfacView.circleRadius;
                    float previewWidth = 2 * glMantleSurfacView.circleRadius;
                    //人脸太小
                    if (mPointXY[2] < 50 || mPointXY[3] < 50) {
                        mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                        mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    } else if (mPointXY[2] > previewWidth || mPointXY[3] > previewWidth) {//人脸过大
                        mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                        mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    } else if (mPointXY[0] - mPointXY[2] / 2 < leftLimitX) {//越界了
                        mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                        mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    } else if (mPointXY[0] + mPointXY[2] / 2 > rightLimitX) {//越界了
                        mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                        mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    } else if (mPointXY[1] - mPointXY[3] / 2 < topLimitY) {//越界了
                        mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                        mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    } else if (mPointXY[1] + mPointXY[3] / 2 > bottomLimitY) {//越界了
                        mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
                        mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                    } else {
                        // Only a face that passes every size and bound check reaches the liveness
                        // step.
                        mFaceRoundProView.setTipText("请保持面部在取景框内");
                        checkLiveScore(livenessModel);
                    }

                } else {
                    mFaceRoundProView.setTipText("请保持面部在取景框内");
                    mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_grey, false);
                }


            }
        });

    }

    /**
     * 活体阈值检测
     *
     * @param livenessModel
     */
    private void checkLiveScore(LivenessModel livenessModel) {
        if (livenessModel == null || livenessModel.getFaceInfo() == null) {
            mFaceRoundProView.setTipText("请保持面部在取景框内");
            return;
        }
        int type = SingleBaseConfig.getBaseConfig().getType();
        // A true quality-check flag rejects the frame before liveness is considered.
        if (livenessModel.isQualityCheck()) {
            mFaceRoundProView.setTipText("请保证人脸区域清晰无遮挡");
            mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
            return;
        }
        //非活体
        if (bdLiveConfig == null) {
            getFeatures(livenessModel);
            return;
        }
        float rgbLiveScore = livenessModel.getRgbLivenessScore();
        float rgbLiveScoreConfig = SingleBaseConfig.getBaseConfig().getRgbLiveScore();
        // The RGB liveness score must reach the configured threshold; with threshold 0.8, a score
        // of 0.65 shows the real-person tip and waits for the next frame.
        if (rgbLiveScore < rgbLiveScoreConfig) {
            mFaceRoundProView.setTipText("请保证采集对象为真人");
            mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
            return;
        }
        getFeatures(livenessModel);
    }

    /**
     * 获取人脸特征值并显示结果
     *
     * @param livenessModel
     */
    private void getFeatures(LivenessModel livenessModel) {
        // Passes the feature result code and feature bytes from the same model on to
        // displayCompareResult.
        if (livenessModel == null) {
            return;
        }
        float ret = livenessModel.getFeatureCode();
        byte[] faceFeature = livenessModel.getFeature();
        displayCompareResult(ret, faceFeature, livenessModel);
    }


    /**
     * 人脸
     * 显示ui比对结果
     *
     * @param ret
     * @param faceFeature
     * @param livenessModel
     */
    private void displayCompareResult(float ret, byte[] faceFeature, LivenessModel livenessModel) {
        if (livenessModel == null) {
            mFaceRoundProView.setTipText("请保持面部在取景框内");
            mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_grey, false);
            return;
        }
        if (ret == 128) {
            BDFaceImageInstance img = livenessModel.getBdFaceImageInstance();
            Bitmap bitmap = BitmapUtils.getInstaceBmp(img);
            // Crops the face from a bitmap of the frame using the landmarks; a null result leaves
            // collection open so later frames can try again.
            BDFaceImageInstance cropInstance = FaceSDKManager.getInstance().getCopeFace(bitmap, livenessModel.getLandmarks(), 0);
            if (cropInstance == null) {
                mFaceRoundProView.setTipText("抠图失败");
                mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                return;
            }
            mCropBitmap = BitmapUtils.getInstaceBmp(cropInstance);
            if (mCropBitmap != null) {
                // Setting this flag stops per-frame detection and keeps the dismiss listener from
                // recycling the bitmap now shown in the face image view.
                mCollectSuccess = true;
                binding.faceIv.setImageBitmap(mCropBitmap);
            } else {
                cropInstance.destory();
                mFaceRoundProView.setTipText("抠图失败");
                mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
                return;
            }
            // The native crop instance is released once its bitmap exists; stopping the preview
            // and showing the progress bar mark the start of the upload.
            cropInstance.destory();
            CameraPreviewManager.getInstance().stopPreview();
            progressBar.setVisibility(View.VISIBLE);
            mFaceRoundProView.setTipText("");
            // The upload needs the token; without it the popup closes with a message. The crop is
            // base64-encoded, and the lookup's error code picks add or update.
            GlobalThreadPools.getInstance().execute(() -> {
                if (TextUtils.isEmpty(token)) {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "人脸获取失败原因：Token为null"
                                , Toast.LENGTH_SHORT).show();
                        if (popWindow != null) {
                            popWindow.dissmiss();
                            popWindow = null;
                        }
                    });
                    return;
                }
                Log.e(TAG, "token: present");
                String base64 = Util.byte2Base64(mCropBitmap);
                base64 = base64.trim();
                Log.e(TAG, "base64: " + base64);
                // Error code 223103 from the earlier lookup sends the face through add; any other
                // code sends it through faceUpdate. A non-zero result code in either reply shows
                // an error and closes the popup.
                if (respFaceUserInfo.getErrorCode() == 223103) {
                    String add = AuthService.add(token, binding.idCardTv.getText().toString(), base64, cmd.getFacegroupid());
                    Log.e(TAG, "add: " + add);
                    Gson gson = new Gson();
                    RespFaceAdd respFaceAdd = gson.fromJson(add, RespFaceAdd.class);
                    if (respFaceAdd.getErrorCode() != 0) {
                        runOnUiThread(() -> {
                            Toast.makeText(this, respFaceAdd.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            if (popWindow != null) {
                                popWindow.dissmiss();
                                popWindow = null;
                            }
                        });
                        return;
                    }
                } else {
                    String updata = AuthService.faceUpdate(token, base64, cmd.getFacegroupid(), binding.idCardTv.getText().toString());
                    Log.e(TAG, "updata: " + updata);
                    Gson gson = new Gson();
                    RespUpdata respUpdata = gson.fromJson(updata, RespUpdata.class);
                    if (respUpdata.getError_code() != 0) {
                        runOnUiThread(() -> {
                            Toast.makeText(this, String.valueOf(respUpdata.getError_code()), Toast.LENGTH_SHORT).show();
                            if (popWindow != null) {
                                popWindow.dissmiss();
                                popWindow = null;
                            }
                        });
                        return;
                    }
                }
                runOnUiThread(() -> {
                    try {
                        Log.e(TAG, "displayCompareResult: " + binding.idCardTv.getText().toString());
                        // After a successful upload the login account becomes the MD5 of the ID
                        // number, the same value used as the face lookup key.
                        loginAccount = Util.getMD5(binding.idCardTv.getText().toString());
                        Log.e(TAG, "displayCompareResult: " + loginAccount);
                        if (popWindow != null) {
                            popWindow.dissmiss();
                            popWindow = null;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException(e);
                    }
                });
            });
            // 特征值
            for (int i = 0; i < faceFeature.length; i++) {
                mFeatures[i] = faceFeature[i];
            }
        } else {
            mFaceRoundProView.setTipText("特征提取失败");
            mFaceRoundProView.setBitmapSource(R.mipmap.ic_loading_blue, true);
        }
    }

    /**
     * Created with the activity on the main thread, so delayRun runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Type 0 sends the scanned text to the reader-card field; any other type sends it to the
     * barcode field, whose watcher also updates cardCode and loginAccount.
     */
    private Runnable delayRun = () -> {
        if (type == 0) {
            binding.icCardTv.setText(editString);
        } else {
            binding.orCordTv.setText(editString);
        }
        cardCode = loginAccount = editString;
        // Clearing the input runs its watcher again with empty text, which cancels the pending run
        // and schedules nothing new.
        inputEt.setText("");
        editString = "";
        if (popWindow != null) {
            popWindow.dissmiss();
            popWindow = null;
        }
    };

    /**
     * 1. 获取授权 init license
     * 2. 加载模型 init model
     */
    private void initListener() {
        CameraPreviewManager.getInstance().stopPreview();
        // 防止重复初始化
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
                    // The static flag records model readiness for other users of FaceSDKManager; a
                    // failed load sets it back to false.
                    FaceSDKManager.initModelSuccess = true;

                }

                @Override
                public void initModelFail(int errorCode, String msg) {
                    FaceSDKManager.initModelSuccess = false;

                }
            });

        }
    }
}
