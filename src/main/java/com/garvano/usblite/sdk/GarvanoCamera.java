/*
 * Holds a single process-wide instance that forwards verbose, debug, info, warn and error calls to
 * whatever IGarvanoLog was given to setDTLog. Until a logger is set, or after null is set, every
 * call is silently dropped.
 */
package com.garvano.usblite.sdk;

import com.garvano.usblite.api.IGarvanoLog;

public class GarvanoCamera {
    /**
     * Volatile so that the double-checked locking in getInstance never gives another thread a
     * partly built instance.
     */
    private volatile static GarvanoCamera singleton;
    private GarvanoCamera() {
    }
    public static GarvanoCamera getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two racing
        // threads from each creating one.
        if (singleton == null) {
            synchronized (GarvanoCamera.class) {
                if (singleton == null) {
                    singleton = new GarvanoCamera();
                }
            }
        }
        return singleton;
    }

    /**
     * Read by every log method on each call, so replacing it takes effect for later calls.
     */
    private IGarvanoLog mIGarvanoLog;
    public void setDTLog(IGarvanoLog log){
        mIGarvanoLog = log;
    };

    public void v(String tag, String msg, Throwable tr){
        if(mIGarvanoLog != null){
            mIGarvanoLog.v(tag,msg,tr);
        }
    };
    public void d(String tag, String msg, Throwable tr){
        if(mIGarvanoLog != null){
            mIGarvanoLog.d(tag,msg,tr);
        }
    };
    public void i(String tag, String msg, Throwable tr){
        if(mIGarvanoLog != null){
            mIGarvanoLog.i(tag,msg,tr);
        }
    };
    public void w(String tag, String msg, Throwable tr){
        if(mIGarvanoLog != null){
            mIGarvanoLog.w(tag,msg,tr);
        }
    };
    public void e(String tag, String msg, Throwable tr){
        if(mIGarvanoLog != null){
            mIGarvanoLog.e(tag,msg,tr);
        }
    };


}
