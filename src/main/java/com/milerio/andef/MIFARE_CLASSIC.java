/*
 * Defines Mifare Classic sizes and command codes, and builds and checks the 16-byte value-block
 * layout. The layout holds a 4-byte value stored plain, then inverted, then plain again, followed
 * by the block address stored plain, inverted, plain, inverted. create_value_block writes this
 * layout, and check_value_block_format accepts any block written that way.
 */
package com.milerio.andef;

/**
 * @brief   Mifare Classic类
 */
public class MIFARE_CLASSIC {
	static public int UID_LEN = 4;						///< Mifare Classic卡UID长度(Bytes)
	static public int BYTES_P_BLOCK = 16;				///< 每块数据的字节数
	static public int KEY_LEN = 6;						///< 秘钥长度(Bytes)
	/**
	 * 32 small sectors of 4 blocks plus 8 large sectors of 16 blocks give 128 + 128 = 256 blocks,
	 * or 4096 bytes at 16 bytes per block.
	 */
	static public int SMALL_SECTORS = 32;				///< 小扇区数(4块/扇区)
	static public int LARGE_SECTORS = 8;				///< 大扇区数(16块/扇区)
	static public int BLOCKS_P_SMALL_SECTOR = 4;		///< 每个小扇区包含的块数
	static public int BLOCKS_P_LARGE_SECTOR = 16;		///< 每个大扇区包含的块数

	///Mifare Classic Commands.
	static public char CMD_AUTHEN = 0x01;				///< 卡认证命令字
	static public char CMD_READ = 0x02;					///< 读块命令字
	static public char CMD_WRITE = 0x03;				///< 写块命令字
	static public char CMD_INCREMENT = 0x04;			///< 钱包带兑现命令字
	static public char CMD_DECREMENT = 0x05;			///< 钱包带扣减命令字
	static public char CMD_RESTORE = 0x06;				///< 钱包带回存命令字
	static public char CMD_TRANSFER = 0x07;				///< 钱包带转存命令字
	static public char CMD_FORMATVALUEBLOCK = 0x08;		///< 格式化块命令字(如果该块为钱包带,则格式化该块)
	static public char CMD_READ_SECTORBLKS = 0x09;		///< 读扇区块
	static public char CMD_WRITE_SECTORBLKS = 0x0A;		///< 写扇区块
	static public char CMD_READMULTIPLE = 0x0B;			///< 多块读命令字
	static public char CMD_WRITEMULTIPLE = 0x0C;		///< 多块写命令字

	/**
	 * @brief 创建钱包块格式数据
	 */
	static public void create_value_block(byte blkAddr, long value, byte[] pBlock)
	{
		/// 大于0表示为值，值最大为0x7fffffff
		/// 小于0表示为负值0x80000000~0xffffffff  -1对应0xffffffff

		value = value & 0xffffffff;

		/// 第一个字节是低位
		pBlock[0] = (byte)(value&0xff);
		// For example, 0x12345678 is stored low byte first as 78 56 34 12; pBlock must hold at
		// least 16 bytes.
		pBlock[1] = (byte)((value>>8)&0xff);
		pBlock[2] = (byte)((value>>16)&0xff);
		pBlock[3] = (byte)((value>>24)&0xff);

		//为了防止错误，后四个字节和前四个字节相同或取反
		pBlock[4] = (byte)~pBlock[0];
		// The inverted copy turns 78 into 87, so bytes 4 to 7 read 87 A9 CB ED for the example
		// value.
		pBlock[5] = (byte)~pBlock[1];
		pBlock[6] = (byte)~pBlock[2];
		pBlock[7] = (byte)~pBlock[3];

		pBlock[8] = pBlock[0];
		pBlock[9] = pBlock[1];
		pBlock[10] = pBlock[2];
		pBlock[11] = pBlock[3];

		// Block address 5 ends the block as 05 FA 05 FA.
		pBlock[12] = (byte)blkAddr;
		pBlock[13] = (byte)~blkAddr;
		pBlock[14] = (byte)blkAddr;
		pBlock[15] = (byte)~blkAddr;
	}

	/**
	 * @brief 检查块数据是否格式化过
	 */
	static public boolean check_value_block_format(byte[] pBlock)
	{
		// A block is rejected unless bytes 8 to 11 repeat bytes 0 to 3, bytes 4 to 7 are their
		// inverses, and the four address bytes alternate plain and inverted.
		if((pBlock[0] != pBlock[8])||(pBlock[1] != pBlock[9])||(pBlock[2] != pBlock[10])||(pBlock[3] != pBlock[11])||
				(pBlock[4] != (byte)(pBlock[0] ^ 0xff))||(pBlock[5] != (byte)(pBlock[1] ^ 0xff))||(pBlock[6] != (byte)(pBlock[2] ^ 0xff))||(pBlock[7] != (byte)(pBlock[3] ^ 0xff)) ||
				(pBlock[12] != pBlock[14])||(pBlock[13] != pBlock[15])||(pBlock[12] != (byte)(pBlock[13] ^ 0xff))	)
			return false;

		return true;
	}
}
