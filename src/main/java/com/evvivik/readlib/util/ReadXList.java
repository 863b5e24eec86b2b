package com.evvivik.readlib.util;

import java.util.ArrayList;

/**
 * 搜索到的读头列表（元素为 ReadX）
 */
public class ReadXList {
    private int readXNum = 0;
    private ArrayList<Object> readXArrayList = new ArrayList<>();

    public int getReadXNum() {
        return readXNum;
    }

    public void setReadXNum(int readXNum) {
        this.readXNum = readXNum;
    }

    public ArrayList<Object> getReadXArrayList() {
        return readXArrayList;
    }

    @SuppressWarnings("unchecked")
    public void setReadXArrayList(ArrayList<?> readXArrayList) {
        this.readXArrayList = (ArrayList<Object>) readXArrayList;
    }
}
