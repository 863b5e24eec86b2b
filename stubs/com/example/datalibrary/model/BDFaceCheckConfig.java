package com.example.datalibrary.model;

/**
 * Stand-in for the face support module's per-frame check config (quality limits, minimum face).
 */
public class BDFaceCheckConfig {
    public final boolean qualityControl;
    public final float blur;
    public final int illumination;
    public final float occlusion;
    public final int minFaceSize;

    public BDFaceCheckConfig(boolean qualityControl, float blur, int illumination, float occlusion, int minFaceSize) {
        this.qualityControl = qualityControl;
        this.blur = blur;
        this.illumination = illumination;
        this.occlusion = occlusion;
        this.minFaceSize = minFaceSize;
    }
}
