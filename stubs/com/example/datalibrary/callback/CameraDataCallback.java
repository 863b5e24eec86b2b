package com.example.datalibrary.callback;

import android.hardware.Camera;

/**
 * Stand-in for the face support module's camera frame callback (one NV21 frame per call).
 */
public interface CameraDataCallback {
    void onGetCameraData(byte[] data, Camera camera, int width, int height);
}
