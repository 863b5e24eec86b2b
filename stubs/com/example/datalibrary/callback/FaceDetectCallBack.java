package com.example.datalibrary.callback;

import com.example.datalibrary.model.LivenessModel;

/**
 * Stand-in for the face support module's detection callback: a checked face, a tip for the user,
 * or a face to draw.
 */
public interface FaceDetectCallBack {
    void onFaceDetectCallback(LivenessModel livenessModel);

    void onTip(int code, String msg);

    void onFaceDetectDarwCallback(LivenessModel livenessModel);
}
