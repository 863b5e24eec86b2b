package com.milerio.block;

/**
 * Config blocks of the ZY security gate (equipment codes 0x01, 0x14, 0x15; 15 blocks). Blocks 0
 * to 3 and 5 hold the reader settings in the same layout as the 96XX readers; the gate's other
 * blocks have no place in the AD layout and are kept as read.
 */
public class ZYCH960601Block extends ZYRW96XX01Block {

	public ZYCH960601Block(int blockNum) {
		super(blockNum);
	}
}
