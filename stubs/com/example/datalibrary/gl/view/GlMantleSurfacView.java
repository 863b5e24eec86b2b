package com.example.datalibrary.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/**
 * Stand-in for the face support module's GL preview view. No GL or camera here: a plain view that
 * keeps the guide circle (centre and radius, in view pixels, fitted to its size) that the app
 * checks face boxes against, and the settings and faces it is given.
 */
public class GlMantleSurfacView extends View {
    public float circleX;
    public float circleY;
    public float circleRadius;
    private boolean isRegister;
    private boolean rgbRevert;
    private int mirrorVideo;
    private boolean isDrawOut;
    private FaceInfo[] faceInfos;
    private int faceColor;

    public GlMantleSurfacView(Context context) {
        super(context);
    }

    public GlMantleSurfacView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circleX = w / 2f;
        circleY = h / 2f;
        circleRadius = Math.min(w, h) / 2f;
    }

    public void setIsRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    public void initSurface(boolean rgbRevert, int mirrorVideo, boolean isDrawOut) {
        this.rgbRevert = rgbRevert;
        this.mirrorVideo = mirrorVideo;
        this.isDrawOut = isDrawOut;
    }

    /**
     * A new camera frame is ready to draw.
     */
    public void setFrame() {
        postInvalidate();
    }

    public void onGlDraw(FaceInfo[] faceInfos, BDFaceImageInstance image, int color) {
        this.faceInfos = faceInfos;
        this.faceColor = color;
        postInvalidate();
    }
}
