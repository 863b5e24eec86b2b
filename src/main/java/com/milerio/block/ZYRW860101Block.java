package com.milerio.block;

/**
 * Config blocks of the ZY reader boards (equipment codes 0x03, 0x04; 3 blocks). Blocks 0 to 2
 * are laid out as on the 96XX readers; the AD fields that come from the 96XX's blocks 3 and 5
 * have no device bytes here and stay as they are.
 */
public class ZYRW860101Block extends ZYRW96XX01Block {

	public ZYRW860101Block(int blockNum) {
		super(blockNum);
	}

	@Override
	public void zyBlakToAD() {
		AD_BLOCK[0][1] = ZY_BLOCK[0][0];
		AD_BLOCK[0][2] = ZY_BLOCK[0][4];
		// Shown doubled, as on the 96XX readers.
		AD_BLOCK[1][0] = (byte) (ZY_BLOCK[0][2] * 2);
		AD_BLOCK[2][0] = ZY_BLOCK[0][1];
		AD_BLOCK[3][0] = (byte) (((ZY_BLOCK[0][5] & 0x01) << 1) + ((ZY_BLOCK[0][3] & 0x01) << 2));
		AD_BLOCK[3][1] = ZY_BLOCK[0][6];
		System.arraycopy(ZY_BLOCK[1], 0, AD_BLOCK[12], 0, 8);
		System.arraycopy(ZY_BLOCK[2], 0, AD_BLOCK[13], 0, 6);
	}

	@Override
	public void ADBlackToZY() {
		BUF_BLOCK[0][0] = AD_BLOCK[0][1];
		BUF_BLOCK[0][4] = AD_BLOCK[0][2];
		BUF_BLOCK[0][2] = (byte) ((AD_BLOCK[1][0] & 0xFF) / 2);
		BUF_BLOCK[0][1] = AD_BLOCK[2][0];
		BUF_BLOCK[0][5] = (byte) ((AD_BLOCK[3][0] >> 1) & 0x01);
		BUF_BLOCK[0][3] = (byte) ((AD_BLOCK[3][0] >> 2) & 0x01);
		BUF_BLOCK[0][6] = AD_BLOCK[3][1];
		System.arraycopy(AD_BLOCK[12], 0, BUF_BLOCK[1], 0, 8);
		System.arraycopy(AD_BLOCK[13], 0, BUF_BLOCK[2], 0, 6);
	}
}
