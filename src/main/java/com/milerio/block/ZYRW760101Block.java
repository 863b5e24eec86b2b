package com.milerio.block;

/**
 * Config blocks of the ZY two-in-one reader (equipment code 0x05; 5 blocks). Blocks 0 to 3 are
 * laid out as on the 96XX readers (block 3 holds the four bytes shown in AD block 1); the 96XX's
 * block 5 does not exist here.
 */
public class ZYRW760101Block extends ZYRW860101Block {

	public ZYRW760101Block(int blockNum) {
		super(blockNum);
	}

	@Override
	public void zyBlakToAD() {
		super.zyBlakToAD();
		AD_BLOCK[1][1] = ZY_BLOCK[3][0];
		AD_BLOCK[1][2] = ZY_BLOCK[3][1];
		AD_BLOCK[1][4] = ZY_BLOCK[3][2];
		AD_BLOCK[1][5] = ZY_BLOCK[3][3];
	}

	@Override
	public void ADBlackToZY() {
		super.ADBlackToZY();
		BUF_BLOCK[3][0] = AD_BLOCK[1][1];
		BUF_BLOCK[3][1] = AD_BLOCK[1][2];
		BUF_BLOCK[3][2] = AD_BLOCK[1][4];
		BUF_BLOCK[3][3] = AD_BLOCK[1][5];
	}
}
