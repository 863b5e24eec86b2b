package com.example.datalibrary.utils;

import android.graphics.Bitmap;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/**
 * Stand-in for the face support module's bitmap helper. The native image holder carries no
 * pixels here, so there is no bitmap to make.
 */
public class BitmapUtils {
    public static Bitmap getInstaceBmp(BDFaceImageInstance instance) {
        return null;
    }
}
