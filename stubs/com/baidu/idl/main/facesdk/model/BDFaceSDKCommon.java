package com.baidu.idl.main.facesdk.model;

/**
 * Stand-in for the face SDK's shared enums. Ordinals go to native code, so the order is kept as a
 * fixed list; only the constants the project uses are listed.
 */
public class BDFaceSDKCommon {

    /** Kind of feature, passed to native compare/search by ordinal. */
    public enum FeatureType {
        BDFACE_FEATURE_TYPE_LIVE_PHOTO,
    }

    /** Pixel layout of a camera frame handed to the SDK. */
    public enum BDFaceImageType {
        BDFACE_IMAGE_TYPE_YUV_NV21,
    }
}
