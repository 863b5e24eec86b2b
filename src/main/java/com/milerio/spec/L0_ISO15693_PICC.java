package com.milerio.spec;

/**
 * An ISO15693 tag type: its memory is GetBlocksCapacity blocks of GetBlockSize bytes.
 */
public abstract class L0_ISO15693_PICC extends L0_PICC {
    public abstract long GetBlockSize();

    public abstract long GetBlocksCapacity();
}
