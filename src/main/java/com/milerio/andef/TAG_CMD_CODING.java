/*
 * Holds one char command code per tag operation, grouped by tag family: ISO15693 with the ICODE
 * SLI, SLIX and SLIX2 extensions, Mifare Classic, two Ultralight groups, ISO 18000-3 mode 3, and
 * CIT83128. Codes rise from 0x01 to 0x49 and no two constants share a value, so a single code
 * identifies both the family and the operation.
 */
package com.milerio.andef;

/**
 * @brief   标签命令码编码类
 */
public class TAG_CMD_CODING {
	//ISO15693 NXP ICODE命令码
	static public char ISO15693_ACC_RESET = 0x01;
	/**
	 * The ISO15693 group spans 0x01 to 0x0B, and the next family starts at 0x0C. A new code added
	 * here would collide with it unless every later code shifts.
	 */
	static public char ISO15693_ACC_SELECT = 0x02;
	static public char ISO15693_ACC_READ_MULTI_BLKS = 0x03;
	static public char ISO15693_ACC_WRITE_MULTI_BLKS = 0x04;
	static public char ISO15693_ACC_LOCK_MULTI_BLKS = 0x05;		
	static public char ISO15693_ACC_WRITE_AFI = 0x06;
	static public char ISO15693_ACC_LOCK_AFI = 0x07;
	static public char ISO15693_ACC_WRITE_DSFID = 0x08;
	static public char ISO15693_ACC_LOCK_DSFID = 0x09;
	static public char ISO15693_ACC_GET_SYSINFO = 0x0A;
	static public char ISO15693_ACC_GET_MULTI_BLKS_SS = 0x0B;
	
	static public char ICODE_SLI_ACC_ENABLE_EAS = 0x0C;
	static public char ICODE_SLI_ACC_DISABLE_EAS = 0x0D;
	static public char ICODE_SLI_ACC_LOCK_EAS = 0x0E;
	static public char ICODE_SLI_ACC_EAS_DETECT = 0x0F;
	
	static public char ICODE_SLIX_ACC_GETRANDOM_NUM = 0x10;	
	static public char ICODE_SLIX_ACC_SETPASSWORD = 0x11;
	static public char ICODE_SLIX_ACC_WRITEPASSWORD = 0x12;
	static public char ICODE_SLIX_ACC_LOCKPASSWORD = 0x13;
	static public char ICODE_SLIX_ACC_PASSWORDPROTECT = 0x14;
	
	/**
	 * These Mifare Classic codes, 0x15 to 0x1B, do not match MIFARE_CLASSIC.CMD_AUTHEN through
	 * CMD_TRANSFER (0x01 to 0x07). Authentication is 0x15 here but 0x01 there, and 0x01 in this
	 * class means ISO15693 reset, so codes from the two classes must not be mixed.
	 */
	static public char MFCL_ACC_AUTHEN = 0x15;
	static public char MFCL_ACC_READ = 0x16;
	static public char MFCL_ACC_WRITE = 0x17;	
	static public char MFCL_ACC_INCREMENT = 0x18;
	static public char MFCL_ACC_DECREMENT = 0x19;
	static public char MFCL_ACC_RESTORE = 0x1A;
	static public char MFCL_ACC_TRANSFER = 0x1B;
	
	static public char MFULTRALIGHT_ACC_READ_MULTIPLE_PAGES = 0x1C;
	static public char MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES = 0x1D;
	static public char MFULTRALIGHT_ACC_AUTHENTICATE = 0x1E;
	static public char MFULTRALIGHT_ACC_UPDATE_PWD = 0x1F;
	static public char MFULTRALIGHT_ACC_UPDATE_AUTHCFG = 0x20;
	
	/**
	 * ISO 18000-3 mode 3 operations occupy 0x21 to 0x28.
	 */
	static public char I18000P3M3_ACC_READ = 0x21;
	static public char I18000P3M3_ACC_WRITE = 0x22;
	static public char I18000P3M3_ACC_KILL = 0x23;
	static public char I18000P3M3_ACC_LOCK = 0x24;
	static public char I18000P3M3_ACC_ACCESS = 0x25;
	static public char I18000P3M3_ACC_BLOCKWRITE = 0x26;
	static public char I18000P3M3_ACC_BLOCKERASE = 0x27;
	static public char I18000P3M3_ACC_BLOCKPERMALOCK = 0x28;
	
	static public char ICODE_SLIX2_ACC_WRITE_EAS_ID = 0x29;
	static public char ICODE_SLIX2_ACC_GET_NXP_SYSTEM_INFO = 0x2A;
	static public char ICODE_SLIX2_ACC_READ_SIGNATURE = 0x2B;
	/**
	 * No constant in this class uses 0x2C: READ_SIGNATURE is 0x2B and this code is 0x2D.
	 */
	static public char ICODE_SLIX2_ACC_ENABLE_64BIT_PWD = 0x2D;

	static public char ICODE_SLIX2_ACC_PROTECT_PAGE = 0x2E;
	static public char ICODE_SLIX2_ACC_LOCK_PAGE_PROTECTION = 0x2F;
	static public char ICODE_SLIX2_ACC_DESTROY = 0x30;
	static public char ICODE_SLIX2_ACC_ENABLE_PRIVACY = 0x31;
	
	/**
	 * The counter codes 0x32 and 0x33 follow the SLIX2 block directly, so SLIX2 covers 0x29 to
	 * 0x33 except 0x2C.
	 */
	static public char ICODE_SLIX2_ACC_PRESET_COUNTER = 0x32;
	static public char ICODE_SLIX2_ACC_INCREMENT_COUNTER = 0x33;
	
	static public char CIT83128_ACC_SET_EAS = 0x34;						///< 设置EAS
	static public char CIT83128_ACC_RESET_EAS = 0x35;					///< 清除EAS
	static public char CIT83128_ACC_LOCK_EAS = 0x36;					///< 锁定EAS(硬件禁用)
	static public char CIT83128_ACC_EAS_ALARM = 0x37;					///< EAS报警
	static public char CIT83128_ACC_GETSECPARA = 0x38;					///< 读取权限验证状态
	static public char CIT83128_ACC_WRITE_PASSWORD = 0x39;				///< 写1个64位密码
	static public char CIT83128_ACC_LOCK_PASSWORD = 0x3A;				///< 写读锁位
	static public char CIT83128_ACC_KILL = 0x3B;						///< kill口令
	static public char CIT83128_ACC_REQAU = 0x3C;						///< 获取一个64位随机数进行安全认证
	static public char CIT83128_ACC_AUTH = 0x3D;						///< 发送认证应答
	static public char CIT83128_ACC_ACTAU = 0x3E;						///< 激活认证保护
	static public char CIT83128_ACC_SECCOMM = 0x3F;						///< 设置是否进行安全通讯验证
	static public char CIT83128_ACC_INIMEM = 0x40;						///< 数据初始化(写新标签或写抽屉标签用)
	/**
	 * This is an ICODE SLIX operation, but its code is 0x41, after the CIT83128 group and outside
	 * the SLIX block 0x10 to 0x14. Numeric order therefore does not follow family.
	 */
	static public char ICODE_SLIX_ACC_GETRANDOM_AND_SETPASSWORD = 0x41;	///< 更新密码
	
	/**
	 * This second Ultralight group, 0x42 to 0x49, is separate from the MFULTRALIGHT codes 0x1C to
	 * 0x20, so lookups by family must cover both prefixes.
	 */
	static public char ULTRALIGHT_ACC_GETVERSION = 0x42;				///< 读取版本
	static public char ULTRALIGHT_ACC_FASTREAD = 0x43;					///< 快速读
	static public char ULTRALIGHT_ACC_READCNT = 0x44;					///< 读计数器
	static public char ULTRALIGHT_ACC_PWDAUTH = 0x45;					///< 口令认证
	static public char ULTRALIGHT_ACC_READSIG = 0x46;					///< 读签名
	static public char ULTRALIGHT_ACC_INCRCNT = 0x47;					///< 计数器自增
	static public char ULTRALIGHT_ACC_CHECKTEARINGEVENT = 0x48;			///< 查询撕裂事件
	static public char ULTRALIGHT_ACC_VCSL = 0x49;						///< 芯片安全条线
}
