/*
 * Stand-in for com.ftdi.j2xx.D2xxManager, FTDI's USB serial (D2xx) library used by
 * transport.Transport_Ztek. No FTDI device is attached here: the device list is empty and
 * nothing opens. Only the members callers use.
 */
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager {
    public static class D2xxException extends Exception {
        public D2xxException(String msg) {
            super(msg);
        }
    }

    private static D2xxManager instance;

    public static synchronized D2xxManager getInstance(Context ctx) throws D2xxException {
        if (instance == null)
            instance = new D2xxManager();
        return instance;
    }

    public int createDeviceInfoList(Context ctx) {
        return 0;
    }

    public boolean setVIDPID(int vid, int pid) {
        return true;
    }

    public FT_Device openByIndex(Context ctx, int index) {
        return null;
    }
}
