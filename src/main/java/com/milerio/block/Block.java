package com.milerio.block;

import com.evvivik.readlib.OctpDeviceInterface;

/**
 * Config blocks of a ZY-protocol reader shown in the AD layout. The three tables are shared by
 * every Block: ZY_BLOCK mirrors the device's blocks (up to 15, the most any model has),
 * BUF_BLOCK holds device bytes waiting to be written, and AD_BLOCK is the AD layout (blocks
 * 0..13) that callers read and write. Every block is 8 bytes.
 */
public interface Block {
	int ZY_BLOCK_MAX = 15;
	int AD_BLOCK_NUM = 14;
	int BLOCK_SIZE = 8;

	byte[][] AD_BLOCK = new byte[AD_BLOCK_NUM][BLOCK_SIZE];
	byte[][] ZY_BLOCK = new byte[ZY_BLOCK_MAX][BLOCK_SIZE];
	byte[][] BUF_BLOCK = new byte[ZY_BLOCK_MAX][BLOCK_SIZE];

	/** Reads the device's blocks and builds the AD view; 0 or a negated device error. */
	int InitBlock(OctpDeviceInterface zyReader);

	/** Copies AD block indx into data. */
	int readBlack(int indx, byte[] data);

	/** Replaces AD block indx and writes the device blocks that changed. */
	int writeBlack(int indx, byte[] data);

	/** Makes the written blocks permanent on the device. */
	int SaveBlcak();

	/** ZY_BLOCK to AD_BLOCK. */
	void zyBlakToAD();

	/** AD_BLOCK to BUF_BLOCK. */
	void ADBlackToZY();

	/** Sets the AD fields that no device byte maps to. */
	void SetStaticBlock();
}
