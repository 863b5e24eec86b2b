package com.example.datalibrary.model;

import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/**
 * Stand-in for the face support module's result of one checked frame. Without the native
 * detector none is ever made; the getters are the ones the app reads.
 */
public class LivenessModel {
    private FaceInfo faceInfo;
    private FaceInfo[] trackFaceInfo;
    private BDFaceImageInstance bdFaceImageInstance;
    private boolean qualityCheck;
    private float rgbLivenessScore;
    private float featureCode;
    private byte[] feature;
    private float[] landmarks;

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public int getFaceSize() {
        return trackFaceInfo == null ? 0 : trackFaceInfo.length;
    }

    public FaceInfo[] getTrackFaceInfo() {
        return trackFaceInfo;
    }

    public BDFaceImageInstance getBdFaceImageInstance() {
        return bdFaceImageInstance;
    }

    public boolean isQualityCheck() {
        return qualityCheck;
    }

    public float getRgbLivenessScore() {
        return rgbLivenessScore;
    }

    public float getFeatureCode() {
        return featureCode;
    }

    public byte[] getFeature() {
        return feature;
    }

    public float[] getLandmarks() {
        return landmarks;
    }
}
