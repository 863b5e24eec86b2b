/*
 * Forwards each broadcast it receives to the listener given at construction; when that listener is
 * null, broadcasts are ignored.
 */
package com.evvivik.readlib.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalBroadcastReceiver extends BroadcastReceiver {
    private OnReceiveBroadcastListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onReceive(context, intent);
        }
    }

    public LocalBroadcastReceiver(OnReceiveBroadcastListener listener) {
        mListener = listener;
    }
}
