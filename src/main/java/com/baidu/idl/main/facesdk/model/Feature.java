/*
 * A plain holder: id and feature have setters, but score has only a getter, so here it keeps its
 * default 0. getFeature returns the stored array itself.
 */
package com.baidu.idl.main.facesdk.model;

/**
 * 底库中的一条人脸特征：id、512 字节特征数据及检索得分
 */
public class Feature {

    private int id;
    private byte[] feature;
    /**
     * 检索得分，由底库检索填写
     */
    private float score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getFeature() {
        return feature;
    }

    public void setFeature(byte[] feature) {
        this.feature = feature;
    }

    public float getScore() {
        return score;
    }
}
