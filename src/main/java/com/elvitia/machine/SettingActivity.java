/*
 * Configures the device: the operator picks the RFID and sensor serial ports and the reader type,
 * the chosen reader is opened once to get a serial number, and then a library account login runs a
 * chain of network calls. Submitting saves the ports and type to MMKV. It then either opens a
 * high-frequency reader synchronously or opens an ultra-high-frequency port through SerialManager,
 * whose connectResult and readData callbacks arrive later. Both paths store serialNumber and swap
 * the submit panel for the login panel. Login, verify and config run in that order because each
 * step starts the next from its observer, and the parsed config decides whether face licensing
 * runs before MainActivity opens.
 */
package com.elvitia.machine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.baidu.idl.main.facesdk.FaceAuth;
import com.blankj.utilcode.util.DeviceUtils;
import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.bean.ReqLogin;
import com.elvitia.machine.databinding.ActivitySettingBinding;
import com.elvitia.machine.face_model.BaseActivity;
import com.elvitia.machine.net.NetViewModel;
import com.elvitia.machine.serial.SerialListener;
import com.elvitia.machine.serial.SerialManager;
import com.elvitia.machine.sip.GlobalThreadPools;
import com.elvitia.machine.utils.RfidUtil;
import com.elvitia.machine.utils.Util;
import com.google.gson.Gson;
import com.evvivik.readlib.util.Equipment;
import com.milerio.api.ADReaderInterface;
import com.milerio.transport.SerialPortFinder;

import java.util.Arrays;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements SerialListener {
    ActivitySettingBinding binding;
    private int rfidType;
    private String URL = "";
    private boolean isAuthentication = false;
    private String ajihuoStr;
    /**
     * Reader serial number sent with the login request; it stays empty until a reader has been
     * opened and read.
     */
    private String serialNumber = "";

    private volatile String number; //编号

    public ADReaderInterface m_reader = new ADReaderInterface();//高频
    /**
     * Spinner indexes of the saved RFID and sensor ports, used to restore a spinner's selection
     * when it reports nothing selected.
     */
    private int posRfid, posSensor;
    /**
     * Device config parsed in reqConfig; initFace will not continue while it is null.
     */
    private CMD cmd;
    private NetViewModel mNetViewModel;

    @Override
    public String getClassName() {
        return SettingActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mNetViewModel = new ViewModelProvider(this).get(NetViewModel.class);
        // Reader type saved by an earlier submit: 0 selects ultra-high frequency and 1 high
        // frequency, matching the positions in readEntries.
        rfidType = MyApp.getMmkv().decodeInt("rfidType", 0);
        binding.backIv.setOnClickListener(view -> finish());

        binding.configBtn.setOnClickListener(view -> {
            if (TextUtils.isEmpty(binding.nameEt.getText().toString())) {
                Toast.makeText(SettingActivity.this, "请输入图书馆账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(binding.pwdEt.getText().toString())) {
                Toast.makeText(SettingActivity.this, "请输入图书馆密码", Toast.LENGTH_SHORT).show();
                return;
            }
            String id = DeviceUtils.getUniqueDeviceId();
            // The device id and serialNumber are joined by a slash, so id "abc" and serial "0A1B"
            // give "abc/0A1B". The account text must be all digits, because Integer.valueOf throws
            // NumberFormatException otherwise.
            ReqLogin reqLogin = new ReqLogin(Integer.valueOf(binding.nameEt.getText().toString()), id + "/" + serialNumber, binding.pwdEt.getText().toString());
            // The account is read from the text field again when the response arrives, then
            // reqVerify continues the chain with the returned token.
            mNetViewModel.login(reqLogin).observe(this, respLogin -> {
                MyApp.getMmkv().encode("school_code",binding.nameEt.getText().toString());
                reqVerify(respLogin.getMac_token());
            });

        });

        SerialPortFinder serialPortFinder = new SerialPortFinder();
        String[] entries = serialPortFinder.getAllDevicesPath();
        String[] readEntries = new String[]{"超高频", "高频",};
        // Both port spinners share one adapter over every device path that SerialPortFinder
        // reports.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, entries);
        ArrayAdapter<String> adapterRead = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, readEntries);

        binding.spinnerRfid.setAdapter(adapter);
        binding.spinnerSensor.setAdapter(adapter);
        binding.spinnerRead.setAdapter(adapterRead);

        posRfid = 0;
        posSensor = 0;
        // Finds the saved ports in the list; a port missing from it leaves index 0. Because of the
        // else, an entry equal to both saved ports sets only posSensor.
        for (int i = 0; entries.length > i; i++) {
            if (portSensor.equals(entries[i])) posSensor = i;
            else if (portRfid.equals(entries[i])) posRfid = i;
        }
        binding.spinnerRfid.setSelection(posRfid);
        binding.spinnerSensor.setSelection(posSensor);
        binding.spinnerRead.setSelection(rfidType);

        binding.spinnerSensor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                binding.spinnerSensor.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                binding.spinnerSensor.setSelection(posSensor);
            }
        });


        binding.spinnerRfid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                binding.spinnerRfid.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                binding.spinnerRfid.setSelection(posRfid);

            }
        });

        binding.spinnerRead.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                binding.spinnerRead.setSelection(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                binding.spinnerRead.setSelection(rfidType);
            }
        });

        binding.sumbitBtn.setOnClickListener(view -> {
            // The button is disabled while a reader opens, and showLoginView leaves it disabled.
            binding.sumbitBtn.setEnabled(false);
            binding.sumbitBtn.setText("加载中..");

            rfidType = binding.spinnerRead.getSelectedItemPosition();

            // These selected names replace the port fields that openHigh, openSuperHigh,
            // connectResult and readData read, so they must be set before either open call.
            portRfid = binding.spinnerRfid.getSelectedItem().toString();
            portSensor = binding.spinnerSensor.getSelectedItem().toString();
            MyApp.getMmkv().encode("portRfid", portRfid);
            MyApp.getMmkv().encode("portSensor", portSensor);
            MyApp.getMmkv().encode("rfidType", rfidType);

            // Type 0 goes through SerialManager and completes later in the callbacks; any other
            // type runs openHigh synchronously on the UI thread.
            if (rfidType == 0) openSuperHigh();
            else openHigh();
        });

        binding.homeIv.setOnClickListener(view -> SettingActivity.this.moveTaskToBack(true));
    }

    private void closeHigh() {
        m_reader.RDR_Close();
    }

    /**
     * Opens the high-frequency reader at 38400 baud with frame setting 8E1, reads its info string,
     * and takes the text after the last colon as serialNumber; an info string "SN:1234" gives
     * "1234". The reader is closed at the end on every path, success or failure.
     */
    private void openHigh() {
        String connectStr;
        String szFrame = "8E1";
        //连接高频设备
        connectStr = String.format(Locale.getDefault(), "RDType=%s;CommType=COM;ComPath=%s;Baund=%s;Frame=%s;Addr=255", "M201", portRfid, 38400, szFrame);
        int ret = m_reader.RDR_Open(connectStr);
        if (ret == 0) {
            Equipment equipment = new Equipment();
            ret = m_reader.RDR_GetReaderDevice(equipment);

            // A -7 result is accepted: the equipment is filled in as type 4, model M201, and ret
            // is reset so the info step still runs.
            if (ret == -7) {
                equipment.setEquipmentType(4);
                equipment.setEquipmentType("M201");
                ret = 0;
            }
            if (ret == 0) {
                StringBuffer info = new StringBuffer();
                m_reader.RDR_GetReaderInfor(info);
                String infoStr = info.toString();

                int colonIndex = infoStr.lastIndexOf(":");

                // With no colon, no serial number is taken and the login panel is not shown.
                if (colonIndex != -1) {
                    serialNumber = infoStr.substring(colonIndex + 1);
                    Log.e("", "openHigh: " + serialNumber);
                    showLoginView();
                } else {

                    Toast.makeText(this, "未找到分隔符 ':' ", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "打开设备失败，请检查连接信息，确保串口无占用", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "打开设备失败，确保串口无占用，确保串口无占用", Toast.LENGTH_SHORT).show();
        }

        closeHigh();
    }

    /**
     * Opens the RFID port at 115200 baud with this activity as listener; results come back through
     * connectResult and readData.
     */
    private void openSuperHigh() {
        SerialManager.getInstance().open(portRfid, 115200, true, this);
    }

    /**
     * Hides the port-selection panel and shows the login panel; the submit text is reset but the
     * button stays disabled.
     */
    private void showLoginView() {
        binding.sumbitBtn.setEnabled(false);
        binding.sumbitBtn.setText("提交\\nSUBMIT");
        binding.sumbitLl.setVisibility(View.GONE);
        binding.loginLl.setVisibility(View.VISIBLE);
    }

    /**
     * Second step after login: saves the verify value and the current time, which StartActivity
     * combines to decide when the stored setup expires. It then requests the config with the same
     * token.
     */
    private void reqVerify(String token) {
        mNetViewModel.verify(token).observe(this, respDeviceVerify -> {
            MyApp.getMmkv().encode("verify", Integer.valueOf(respDeviceVerify.getVerify()));
            MyApp.getMmkv().encode("time", System.currentTimeMillis());

            reqConfig(token);
        });
    }

    private void reqConfig(String token) {
        mNetViewModel.config(token).observe(this, respDeviceConfig -> {
            // The config JSON arrives with HTML-escaped quotes. For example, {&quot;a&quot;:1}
            // becomes {"a":1} before it is stored and parsed.
            String config = respDeviceConfig.getConfig().replace("&quot;", "\"");
            Log.e("TAG", config);
            MyApp.getMmkv().encode("cmd", config);
            Gson gson = new Gson();
            // The raw string is stored before parsing, so StartActivity parses the same text on
            // later launches.
            cmd = gson.fromJson(config, CMD.class);
            initFace();
            Toast.makeText(this,"配置成功",Toast.LENGTH_SHORT).show();

        });
    }

    /**
     * Without a face activation code in the config it goes straight to MainActivity. Otherwise it
     * activates the face SDK licence online and opens MainActivity only when the callback returns
     * code 0; a failed activation stays on this screen with a toast.
     */
    private void initFace(){
        if(cmd != null){
            FaceAuth faceAuth = new FaceAuth();
            String facejihuo = cmd.getFacejihuo();
            if(TextUtils.isEmpty(facejihuo)) {
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
            }else{
                Log.d("Facejihuo",facejihuo);
                faceAuth.initLicenseOnLine(this, facejihuo, (code,response) -> {
                    if (code == 0) {
                        runOnUiThread(() -> {
                            Toast.makeText(this,"激活成功",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        });
                    } else {
                        runOnUiThread(()-> {
                            Toast.makeText(this,"激活失败,错误码：" + code + "错误信息" + response,Toast.LENGTH_SHORT).show();
                        });
                        Log.e("TAG", "激活失败,错误码：" + code + ",错误信息: " + response.toString());
                    }
                });
            }
        } else {
            // cmd is still null when reqConfig has not parsed a config.
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when the port is not the sensor port or the open failed. A successful RFID open
     * sends CMD_CODE; a failed open, or a success on a port that is neither, shows the
     * unknown-error message. If the RFID and sensor ports are the same, a successful open does
     * nothing.
     */
    @Override
    public void connectResult(String port, boolean result) {
        // 传感器串口打开成功时无需处理
        if (!port.equals(portSensor) || !result) {
            if (port.equals(portRfid) && result) {
                GlobalThreadPools.getInstance().execute(() -> {
                    try {
                        // The 50 ms pause and the send run on the thread pool, so this callback
                        // returns before the command goes out; an interruption becomes a
                        // RuntimeException on that pool thread.
                        Thread.sleep(50);
                        SerialManager.getInstance().send(portRfid, RfidUtil.CMD_CODE);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                });
            } else {
                DisplayError(R.string.error_unknown);
            }
        }
    }

    /**
     * Handles a tag reply on the RFID port: data[1] gives the tag length and the tag bytes start
     * at index 5, so with data[1] = 12 the bytes at indexes 5 through 16 are copied. Their hex
     * text becomes serialNumber, the port is closed, and the login panel is shown on the UI
     * thread.
     */
    @Override
    public void readData(String port, byte[] data, int size) {
        if (port.equals(portRfid)) {
            int epcLen = data[1];
            byte[] epc = Arrays.copyOfRange(data, 5, epcLen + 5);
            serialNumber = Util.toHexString(epc);
            SerialManager.getInstance().close(portRfid);
            runOnUiThread(this::showLoginView);

        }
    }
}
