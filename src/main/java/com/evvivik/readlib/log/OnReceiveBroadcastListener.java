/*
 * Callback interface whose one method receives each broadcast's context and intent.
 */
package com.evvivik.readlib.log;

import android.content.Context;
import android.content.Intent;

/**
 * LocalBroadcastReceiver 收到广播时的回调
 */
public interface OnReceiveBroadcastListener {
    void onReceive(Context context, Intent intent);
}
