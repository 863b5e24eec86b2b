package com.example.datalibrary.model;

/**
 * Stand-in for the face support module's model-loading config.
 */
public class BDFaceSDKConfig {
    public final int minFaceSize;

    public BDFaceSDKConfig(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }
}
