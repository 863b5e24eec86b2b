package com.example.datalibrary.gatecamera;

import com.example.datalibrary.callback.CameraDataCallback;
import com.example.datalibrary.gl.view.GlMantleSurfacView;

/**
 * Stand-in for the face support module's camera preview manager. No camera is attached here: the
 * preview never starts, so no frame ever reaches the data callback.
 */
public class CameraPreviewManager {
    private static final CameraPreviewManager instance = new CameraPreviewManager();
    private int previewWidth = 640;
    private int previewHeight = 480;

    private CameraPreviewManager() {
    }

    public static CameraPreviewManager getInstance() {
        return instance;
    }

    public void setCameraFacing(int cameraFacing) {
    }

    public void setmCameraDataCallback(CameraDataCallback callback) {
    }

    public void startPreview(GlMantleSurfacView view, int direction, int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Returns the preview size {width, height}; with no camera it is the size asked for.
     */
    public int[] initCamera() {
        return new int[]{previewWidth, previewHeight};
    }

    public void stopPreview() {
    }
}
