package com.drarelio.api.iminect;

/**
 * Stand-in for the depth-camera SDK's error codes (values are the stand-in's own; 0 is success).
 */
public enum ImiErrorCode {
    IMI_INVALID_PARAM(-2),
    IMI_INVALID_OPERATION(-3),
    IMI_NO_DEVICE(-5);

    private final int value;

    ImiErrorCode(int value) {
        this.value = value;
    }

    public int toNative() {
        return value;
    }
}
