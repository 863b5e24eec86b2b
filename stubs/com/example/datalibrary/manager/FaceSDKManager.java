package com.example.datalibrary.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.example.datalibrary.callback.FaceDetectCallBack;
import com.example.datalibrary.listener.SdkInitListener;
import com.example.datalibrary.model.BDFaceCheckConfig;
import com.example.datalibrary.model.BDFaceImageConfig;
import com.example.datalibrary.model.BDFaceSDKConfig;

/**
 * Stand-in for the face support module's SDK manager (native detect, liveness, feature models).
 * The models load only on a licensed device and the licence is always refused here, so initModel
 * reports failure, initStatus stays "not initialised" and detection only tells the caller that
 * no model is loaded.
 */
public class FaceSDKManager {
    private static final int SDK_MODEL_LOAD_FAIL = -1;
    private static final int SDK_UNACTIVATION = 1;
    /** 0 once the models are loaded; anything else means they are not. */
    public static volatile int initStatus = SDK_UNACTIVATION;
    public static volatile boolean initModelSuccess = false;
    private static final FaceSDKManager instance = new FaceSDKManager();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return instance;
    }

    public void initModel(Context context, BDFaceSDKConfig config, SdkInitListener listener) {
        listener.initStart();
        initStatus = SDK_UNACTIVATION;
        listener.initModelFail(SDK_MODEL_LOAD_FAIL, "face licence not activated, models not loaded");
    }

    /**
     * Crops the face at the landmarks; null without a loaded model.
     */
    public BDFaceImageInstance getCopeFace(Bitmap bitmap, float[] landmarks, int channel) {
        return null;
    }

    public void onDetectCheck(BDFaceImageConfig rgbConfig, BDFaceImageConfig nirConfig,
                              BDFaceImageConfig depthConfig, BDFaceCheckConfig checkConfig,
                              FaceDetectCallBack callBack) {
        if (initStatus != 0) {
            callBack.onTip(-1, "face models not loaded");
            return;
        }
        callBack.onFaceDetectCallback(null);
    }
}
