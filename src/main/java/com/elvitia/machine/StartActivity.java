/*
 * Chooses the first screen at launch from stored setup data. With no stored config it opens
 * SettingActivity, and when the stored verify period has run out it clears all stored values and
 * opens SettingActivity. Otherwise it parses the config and either opens MainActivity directly or
 * first starts the face SDK, then opens MainActivity or SettingActivity depending on the licence
 * result.
 */
package com.elvitia.machine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.databinding.ActivityStartBinding;
import com.elvitia.machine.face_model.BaseActivity;
import com.elvitia.machine.face_model.FaceSDKManager;
import com.example.datalibrary.listener.SdkInitListener;
import com.google.gson.Gson;

public class StartActivity extends BaseActivity {

    ActivityStartBinding binding;

    @Override
    public String getClassName() {
        return StartActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        int verify = MyApp.getMmkv().decodeInt("verify", 0);
        long time = MyApp.getMmkv().decodeLong("time", 0);
        String cmdStr = MyApp.getMmkv().decodeString("cmd");
        if(TextUtils.isEmpty(cmdStr)){
            startActivity(new Intent(StartActivity.this,SettingActivity.class));
            finish();
        }else{
            long currentTimeMillis = System.currentTimeMillis();
            // verify counts days from the saved time: with verify 30 the limit is 30 × 86,400,000
            // = 2,592,000,000 ms. Both values default to 0, so a config stored without a verify
            // value counts as expired at once.
            if (currentTimeMillis - time > verify * 24 * 60 * 60 * 1000L) {
                MyApp.getMmkv().clear();
                startActivity(new Intent(StartActivity.this, SettingActivity.class));
            } else {
                Gson gson = new Gson();
                CMD cmd = gson.fromJson(cmdStr, CMD.class);
                // An empty activation code skips face licensing, the same rule
                // SettingActivity.initFace applies.
                if (TextUtils.isEmpty(cmd.getFacejihuo())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    initLicense();
                }
            }
        }
    }
    /**
     * A licence success opens MainActivity and a licence failure sends the user back to
     * SettingActivity; the model callbacks only log and never navigate.
     */
    private void initLicense() {
        FaceSDKManager.getInstance().init(this, new SdkInitListener() {
            @Override
            public void initStart() {

            }

            @Override
            public void initLicenseSuccess() {
                Log.e("TAG", "initLicenseSuccess: ");
                startActivity(new Intent(StartActivity.this,MainActivity.class));
                finish();
            }

            @Override
            public void initLicenseFail(int errorCode, String msg) {
                Log.e("TAG", "initLicenseFail: "  + errorCode + "msg: " + msg);
                startActivity(new Intent(StartActivity.this,SettingActivity.class));
                finish();
            }

            @Override
            public void initModelSuccess() {

            }

            @Override
            public void initModelFail(int errorCode, String msg) {
                Log.e("TAG", "initModelFail: "  + errorCode + "msg: " + msg);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
