/*
 * Holds the settings for an inventory-and-read: up to 16 areas, each a start byte and a byte
 * count, filled in order and tracked by areaCnt. In the default mode without buffering, only one
 * area is accepted.
 */
package com.milerio.spec;

/**
 *Inventory and Read integrated parametric structure
 *
 */
public  class InvenReadParam {

    public long startByte[];
    public long bytestToRead[];
    public int areaCnt;
    public byte m_mask;
    public byte m_inventoryReadMode;

    public static final int INVENTORYREAD_MODE_WITHOUT_BUFF =   1;

    public static final int INVENTORYREAD_MODE_WITH_BUFF =    2;

    public InvenReadParam()
    {
        startByte = new long[16];
        bytestToRead = new long[16];
        for (int i=0; i<16; i++) {
            startByte[i] = 0 ;
            bytestToRead[i] = 0;
        }
        areaCnt = 0;
        m_mask = 0;
        m_inventoryReadMode = INVENTORYREAD_MODE_WITHOUT_BUFF;
    }

    /**
     * Adds a read area; without buffering only one area is allowed.
     */
    public boolean  AddAreaPara (long addr, long cnt) {
        int nIndex = areaCnt;
        if (nIndex >= 16)
            return false;
        // The mode must be set before areas are added. Otherwise a second area is refused under
        // the default mode.
        if (m_inventoryReadMode == INVENTORYREAD_MODE_WITHOUT_BUFF) {
            if (nIndex >= 1)
                return false;
        }
        startByte[nIndex] = addr;
        bytestToRead[nIndex] = cnt;
        areaCnt = nIndex+1;
        return true;
    }

}
