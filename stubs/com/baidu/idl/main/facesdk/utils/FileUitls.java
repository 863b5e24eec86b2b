package com.baidu.idl.main.facesdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the face SDK's file helper (sic "Uitls"): reads model files from the app's assets
 * and records, per face id, which kind of photo last matched.
 */
public class FileUitls {

    private static final Map<String, Map<Integer, String>> FEATURE_TYPES = new HashMap<>();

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

    public static synchronized void saveFeatureType(int id, String type, String key) {
        FEATURE_TYPES.computeIfAbsent(key, k -> new HashMap<>()).put(id, type);
    }
}
