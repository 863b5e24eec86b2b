package com.example.datalibrary.model;

/**
 * Stand-in for the face support module's liveness config (RGB liveness threshold).
 */
public class BDLiveConfig {
    public final float rgbLiveScore;

    public BDLiveConfig(float rgbLiveScore) {
        this.rgbLiveScore = rgbLiveScore;
    }
}
