package com.example.datalibrary.utils;

import android.content.Context;
import android.graphics.Color;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.example.datalibrary.gl.view.GlMantleSurfacView;
import com.example.datalibrary.model.LivenessModel;

/**
 * Stand-in for the face support module's drawing helpers.
 */
public class FaceOnDrawTexturViewUtil {

    /**
     * Colour of the face box: green for a face that passed the quality check, red otherwise.
     */
    public static int drawFaceColor(Context context, LivenessModel livenessModel) {
        return livenessModel != null && !livenessModel.isQualityCheck() ? Color.GREEN : Color.RED;
    }

    /**
     * Scales {centreX, centreY, width, height} in place from frame pixels to view pixels. Without
     * the native image the frame size is unknown, so the box is left as it is.
     */
    public static void converttPointXY(float[] pointXY, GlMantleSurfacView view,
                                       BDFaceImageInstance image, float faceWidth) {
    }
}
