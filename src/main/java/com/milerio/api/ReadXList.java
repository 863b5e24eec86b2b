package com.milerio.api;

import java.util.ArrayList;

/**
 * The readers found by a UDP search (Reader_UDPPowerOnSearchAll) and their count.
 */
public class ReadXList {
    private int readXNum = 0;
    private ArrayList<ReadX> readXArrayList = new ArrayList<>();

    public int getReadXNum() {
        return readXNum;
    }

    public void setReadXNum(int readXNum) {
        this.readXNum = readXNum;
    }

    public ArrayList<ReadX> getReadXArrayList() {
        return readXArrayList;
    }

    public void setReadXArrayList(ArrayList<ReadX> readXArrayList) {
        this.readXArrayList = readXArrayList;
    }
}
