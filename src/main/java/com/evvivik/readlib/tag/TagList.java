/*
 * Holds an inventory result, a tag count plus the tags found; the count is set separately and does
 * not follow the list's size.
 */
package com.evvivik.readlib.tag;

import java.util.ArrayList;

/**
 * 盘点结果：标签个数与标签列表（Tag15693 / Tag1443x）
 */
public class TagList {
    private int tagNum = 0;
    private final ArrayList<TagAll> tagArrayList = new ArrayList<>();

    public int getTagNum() {
        return tagNum;
    }

    public void setTagNum(int tagNum) {
        this.tagNum = tagNum;
    }

    /**
     * Returns the list itself, so callers add tags to it directly.
     */
    public ArrayList<TagAll> getTagArrayList() {
        return tagArrayList;
    }
}
