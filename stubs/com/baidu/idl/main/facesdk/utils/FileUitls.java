package com.baidu.idl.main.facesdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the face SDK's file helper (sic "Uitls"): reads model files from the app's assets.
 * Which kind of photo last matched a face id is not recorded, as nothing reads it back.
 */
public class FileUitls {

    /** The asset's bytes, or an empty array when it can't be read. */
    public static byte[] getModelContent(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return new byte[0];
        }
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static void saveFeatureType(int id, String type, String key) {
    }
}
