/*
 * Keeps a device's configuration in the static arrays shared through Block: ZY_BLOCK as the device
 * copy, BUF_BLOCK as staged device-layout bytes, and AD_BLOCK as the view callers use. InitBlock
 * stores the reader and loads the first blockNum 8-byte records, so it must precede the other
 * calls. writeBlack maps one changed view record into BUF_BLOCK and sends every differing record.
 * SaveBlcak asks the device to persist. Failures return negative values.
 */
package com.milerio.block;

import com.evvivik.readlib.OctpDeviceInterface;

import java.util.Arrays;

public class ZYRW96XX01Block implements Block {

	private OctpDeviceInterface reader;
	private int blockNum = 0;
	
	
	
	public ZYRW96XX01Block(int blockNum) {
		this.blockNum = blockNum;
	}
	
	@Override
	public int readBlack(int indx, byte[] data) {
		if(data == null) return -5;

		try {
			// Any index inside AD_BLOCK is served, even past the records read from the device; a
			// bad index or an over-long buffer is caught and gives -1.
			System.arraycopy(AD_BLOCK[indx], 0, data, 0, data.length);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int writeBlack(int indx, byte[] data) {
		try {
			if(AD_BLOCK[indx].equals(data)) return 0;
			int ret;
			// Keeps a private copy so the caller can reuse its array.
			AD_BLOCK[indx] = data.clone();
			ADBlackToZY();
			for(int i=0; i<blockNum; i++){
				if(!Arrays.equals(ZY_BLOCK[i], BUF_BLOCK[i])){
					ret = reader.Reader_WriteConfig(i, BUF_BLOCK[i]);
					// A device error stops the loop; the staged bytes from this record on are
					// reset to the device copy.
					if(ret != 0){
						// roll the pending buffer back to the device state
						for(; i<ZY_BLOCK.length; i++){
							BUF_BLOCK[i] = ZY_BLOCK[i].clone();
						}
						zyBlakToAD();
						return 0 - ret;
					}
					ZY_BLOCK[i] = BUF_BLOCK[i].clone();
				}
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int SaveBlcak() {
		int ret = reader.Reader_SaveConfig();
		return 0-ret;
	}

	@Override
	public void zyBlakToAD() {
		AD_BLOCK[0][1] = ZY_BLOCK[0][0];
    	AD_BLOCK[0][2] = ZY_BLOCK[0][4];
    	AD_BLOCK[1][0] = (byte) (ZY_BLOCK[0][2] * 2);
    	AD_BLOCK[1][1] = ZY_BLOCK[3][0];
    	AD_BLOCK[1][2] = ZY_BLOCK[3][1];
    	AD_BLOCK[1][4] = ZY_BLOCK[3][2];
    	AD_BLOCK[1][5] = ZY_BLOCK[3][3];
    	AD_BLOCK[2][0] = ZY_BLOCK[0][1];
    	// Bit 0 of ZY_BLOCK[0][5] lands in bit 1 and bit 0 of ZY_BLOCK[0][3] in bit 2; ADBlackToZY
    	// shifts them back out.
    	AD_BLOCK[3][0] = (byte) (((ZY_BLOCK[0][5] & 0x01) << 1) + ((ZY_BLOCK[0][3] & 0x01) << 2));
    	AD_BLOCK[3][1] = ZY_BLOCK[0][6];
    	System.arraycopy(ZY_BLOCK[5], 0, AD_BLOCK[9], 0, 3);
    	System.arraycopy(ZY_BLOCK[5], 3, AD_BLOCK[11], 0, 3);
    	System.arraycopy(ZY_BLOCK[1], 0, AD_BLOCK[12], 0, 8);
    	System.arraycopy(ZY_BLOCK[2], 0, AD_BLOCK[13], 0, 6);
	}
	
	@Override
	public void ADBlackToZY(){
		BUF_BLOCK[0][0] = AD_BLOCK[0][1];
		BUF_BLOCK[0][4] = AD_BLOCK[0][2];
		// Masking reads the byte as 0 to 255, so a view value of 200 becomes 100, not a negative
		// half.
		BUF_BLOCK[0][2] =  (byte) ((AD_BLOCK[1][0] & 0xFF) / 2);
		BUF_BLOCK[3][0] = AD_BLOCK[1][1];
		BUF_BLOCK[3][1] = AD_BLOCK[1][2];
		BUF_BLOCK[3][2] = AD_BLOCK[1][4];
		BUF_BLOCK[3][3] = AD_BLOCK[1][5];
		BUF_BLOCK[0][1] = AD_BLOCK[2][0];
		BUF_BLOCK[0][5] = (byte) ((AD_BLOCK[3][0] >> 1) & 0x01);
		BUF_BLOCK[0][3] = (byte)((AD_BLOCK[3][0] >> 2) & 0x01);
		BUF_BLOCK[0][6] = AD_BLOCK[3][1];
		System.arraycopy(AD_BLOCK[9], 0, BUF_BLOCK[5], 0, 3);
    	System.arraycopy(AD_BLOCK[11], 0, BUF_BLOCK[5], 3, 3);
    	System.arraycopy(AD_BLOCK[12], 0, BUF_BLOCK[1], 0, 8);
    	System.arraycopy(AD_BLOCK[13], 0, BUF_BLOCK[2], 0, 6);
	}

	@Override
	public void SetStaticBlock(){
		AD_BLOCK[0][0] = 1;
    	AD_BLOCK[1][3] = 0;
    	AD_BLOCK[2][2] = 7;
    	AD_BLOCK[2][3] = 1;
    	AD_BLOCK[3][2] = 1;
    	AD_BLOCK[3][3] = 1;
    	AD_BLOCK[3][4] = 1;
    	AD_BLOCK[3][7] = 1;
    	AD_BLOCK[4][0] = 0;
	}
	
	
	
	@Override
	public int InitBlock(OctpDeviceInterface zyReader) {
		try {
			reader = zyReader;
			for(int i=0; i<blockNum; i++){
				byte[] data = new byte[8];
				int ret = reader.Reader_ReadConfig(i, data);
				// Stops at the first failed read; earlier records stay loaded but AD_BLOCK is not
				// rebuilt.
				if(ret != 0)return 0 - ret;
				ZY_BLOCK[i] = data;
				BUF_BLOCK[i] = ZY_BLOCK[i].clone();
			}
			zyBlakToAD();
			SetStaticBlock();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

}
