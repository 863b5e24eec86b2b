package com.example.datalibrary.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/**
 * Stand-in for the face support module's GL preview view. No GL or camera here: a plain view that
 * keeps the guide circle (centre and radius, in view pixels, fitted to its size) that the app
 * checks face boxes against. Settings and faces it is given are not drawn.
 */
public class GlMantleSurfacView extends View {
    public float circleX;
    public float circleY;
    public float circleRadius;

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
    }

    public void initSurface(boolean rgbRevert, int mirrorVideo, boolean isDrawOut) {
    }

    /**
     * A new camera frame is ready to draw.
     */
    public void setFrame() {
        postInvalidate();
    }

    public void onGlDraw(FaceInfo[] faceInfos, BDFaceImageInstance image, int color) {
        postInvalidate();
    }
}
