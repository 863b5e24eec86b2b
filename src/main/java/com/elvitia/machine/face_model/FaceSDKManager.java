package com.elvitia.machine.face_model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.main.facesdk.FaceAuth;
import com.example.datalibrary.listener.SdkInitListener;

/**
 * Checks the face licence on start. The licence was activated online in the setting screen; here
 * the face SDK's offline check confirms it on this device, and the result reaches the listener on
 * the main thread.
 */
public class FaceSDKManager {
    private static final FaceSDKManager instance = new FaceSDKManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return instance;
    }

    public void init(Context context, SdkInitListener listener) {
        listener.initStart();
        new FaceAuth().initLicenseOffLine(context, (code, response) -> mainHandler.post(() -> {
            if (code == 0) {
                listener.initLicenseSuccess();
            } else {
                listener.initLicenseFail(code, response);
            }
        }));
    }
}
