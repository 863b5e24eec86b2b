package com.example.datalibrary.model;

import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;

/**
 * Stand-in for the face support module's frame description: size, rotation, mirror, pixel type
 * and the frame's bytes.
 */
public class BDFaceImageConfig {
    public final int height;
    public final int width;
    public final int direction;
    public final int mirror;
    public final BDFaceSDKCommon.BDFaceImageType imageType;
    public byte[] data;

    public BDFaceImageConfig(int height, int width, int direction, int mirror,
                             BDFaceSDKCommon.BDFaceImageType imageType) {
        this.height = height;
        this.width = width;
        this.direction = direction;
        this.mirror = mirror;
        this.imageType = imageType;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
