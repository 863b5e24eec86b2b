/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.prideza.sdk2.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class KLog {

    private static final String TAG = "PrinterSdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
