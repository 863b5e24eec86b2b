package com.baidu.idl.main.facesdk.model;

/**
 * Stand-in for the face SDK's native image holder. No native image memory exists here, so
 * destory() (sic) has nothing to free.
 */
public class BDFaceImageInstance {

    public void destory() {
    }
}
