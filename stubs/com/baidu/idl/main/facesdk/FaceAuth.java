package com.baidu.idl.main.facesdk;

import android.content.Context;

import com.baidu.idl.main.facesdk.callback.Callback;

/**
 * Stand-in for the face SDK's licence client (native online/offline activation against the
 * vendor's licence server). No licence server can be reached here, so every activation is refused
 * and reported through the callback with a non-zero code.
 */
public class FaceAuth {

    /** Code reported for every refused activation. */
    private static final int LICENSE_REFUSED = -1;

    public void initLicenseOnLine(Context context, String licenseKey, Callback callback) {
        refuse(callback, "licence server unreachable, key not activated");
    }

    public void initLicenseOffLine(Context context, Callback callback) {
        refuse(callback, "no offline licence file");
    }

    private static void refuse(Callback callback, String message) {
        if (callback != null) {
            callback.onResponse(LICENSE_REFUSED, message);
        }
    }
}
