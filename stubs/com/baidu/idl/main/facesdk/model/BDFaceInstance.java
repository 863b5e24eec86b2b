package com.baidu.idl.main.facesdk.model;

/**
 * Stand-in for the face SDK's native engine handle. Without the native engine (and without a
 * licence) no handle is ever created, so getIndex() stays 0, which the wrappers read as
 * "not initialised".
 */
public class BDFaceInstance {

    private long index;

    public void getDefautlInstance() {
        // the native default engine is not available: index stays 0
    }

    public long getIndex() {
        return index;
    }
}
