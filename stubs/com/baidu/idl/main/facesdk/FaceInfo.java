package com.baidu.idl.main.facesdk;

/**
 * Stand-in for the face SDK's native detection result (one detected face: its box centre and
 * size in image pixels). No detector runs here, so none is ever produced.
 */
public class FaceInfo {
    public float centerX;
    public float centerY;
    public float width;
    public float height;
}
