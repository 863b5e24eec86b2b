package com.milerio.api;

import com.milerio.def.InterfaceImpl;

/**
 * @brief   ISO14443A标签操作类    
 */
public class ISO14443AInterface {
	/**
	 * This stays null until a method taking a reader handle sets it. Until then the handle-less
	 * methods return -5, or null, or "", without reaching a reader.
	 */
	private InterfaceImpl anInterface = null;
	/**
	 * @brief 创建并配置ISO14443A的盘点参数
	 * @param hInvenParamSpecList [in/out] 参数列表句柄
	 * @param AntennaID [in] 对哪个天线进行配置
	 * @return 非0 成功  0 失败
	 */
	public Object ISO14443A_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID)
	{
		// Uses whatever implementation the last handle-taking call installed on this object.
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return (anInterface.getIso14443AInterface().ISO14443A_CreateInvenParam(hInvenParamSpecList, AntennaID));
		else 
			return null;
	}
	/**
	 * @brief 创建并配置ISO14443A的盘点参数
	 * @param hr [in] 通讯句柄
	 * @param hInvenParamSpecList [in/out] 参数列表句柄
	 * @param AntennaID [in] 对哪个天线进行配置
	 * @return 成功/失败
	 */
	public Object ISO14443A_CreateInvenParam(ADReaderInterface hr, Object hInvenParamSpecList, byte AntennaID)
	{
		// Returns Integer -7 rather than null when hr or its reader chain is missing, so callers
		// must check the type. anInterface is then left as it was.
		if(selectImplementation(hr))
			return (anInterface.getIso14443AInterface().ISO14443A_CreateInvenParam(hInvenParamSpecList, AntennaID));
		else
			return -7;
	}
	/**
	 * @brief 解析标签数据
	 * @param hTagReport 盘存标签返回的数据
	 * @param tagData [in/out] 解析后的一条标签数据
	 * @return 成功/失败
	 */
	public int ISO14443A_ParseTagDataReport(Object hTagReport, ISO14443ATag tagData)
	{
		// Returns -5 before any connect or inventory setup, leaving tagData unchanged.
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return (anInterface.getIso14443AInterface().ISO14443A_ParseTagDataReport(hTagReport, tagData));
		else
			return -5;
	}
	/**
	 * @brief 通过LocalID获取标签名(卡名-卡型)
	 * note***-***:国产-类型   ISO-标准   INFEI-infineon   NXP-nxp  TI-ti  
	 * @param  picc_tid  [in] 标签Local ID
	 * @return 标签名(卡名-卡型)
	 */
	public String GetTagNameById(long picc_tid)
	{
		// Returns an empty string, not null, when nothing has been set up.
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().GetTagNameById(picc_tid);
		else
		    return "";
	}
	/**
	 * @brief 连接Mifare Classic卡
	 * @param hr [in] 通讯句柄
	 * @param tagType [in] 标签类型
	 * @param uid [in] UID
	 * @return 非0[0~0xFF] 错误码; 0 success
	 */
	public int MFCL_Connect(ADReaderInterface hr, byte tagType, byte[] uid)
	{
		// Uses the same implementation selection as the handle-taking ISO14443A_CreateInvenParam,
		// and returns -7 when hr is unusable.
		if(selectImplementation(hr))
			return (anInterface.getIso14443AInterface().MFCL_Connect(hr, tagType, uid));
		else
			return -7;
	}
	
	/**
	 * @brief 连接ISO14443A卡
	 * @param hr [in] 通讯句柄
	 * @param tagType [in] 1 ISO14443A_106 2 ISO14443A_212 3 ISO14443A_424 4 ISO14443A_850 
	 * @param uid [in/out] 返回uid
	 * @param uidLen [in] uid长度
	 * @return 成功/失败
	 */
	public int ISO14443A_Connect(ADReaderInterface hr, int tagType, byte[] uid, byte uidLen)
	{
		// Uses the same selection; uid is passed through for the implementation to fill.
		if(selectImplementation(hr))
			return (anInterface.getIso14443AInterface().ISO14443A_Connect( hr, tagType, uid, uidLen));
		else
			return -7;
	}
	/**
	 * @brief ISO14443A 断开连接(取消激活)
	 * @return 成功/失败
	 */
	public int ISO14443A_Disconnect()
	{
		// Acts on the implementation installed by the last connect, or returns -5 if there is
		// none.
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().ISO14443A_Disconnect();
		else
			return -5;
	}
	
	/**
	 * @brief 认证
	 * @param blkAddr [in] 块地址   
	 * @param keyType [in] 密钥类型  0 KEYA(Knr属性和CA0一致，keyNum无效时用这个)   1 KEYB
	 * 0~15 扇区A密钥(keyNum不能超过15)  128~143 扇区B密钥(CA0范围内)
	 * @param password [in] 密钥
	 * @return 成功/失败
	 */
	public int MFCL_Authenticate(byte blkAddr, byte keyType, byte[] password)
	{
	    // Authentication, block and value operations need a prior connect on this object and go to
	    // the implementation that connect installed.
	    if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
		    return anInterface.getIso14443AInterface().MFCL_Authenticate(blkAddr, keyType, password);
		else
			return -5;
	}
	/**
	 * @brief 读块
	 * @param blkAddr [in] 块地址   
	 * @param data [in/out] 返回的块数据
	 * @return 成功/失败
	 */
	public int MFCL_ReadBlock(byte blkAddr, byte[] data )
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().MFCL_ReadBlock(blkAddr, data );
		else
			return -5;
	}
	/**
	 * @brief 写块
	 * @param blkAddr [in] 块地址   
	 * @param data [in] 块数据
	 * @return 成功/失败
	 */
	public int MFCL_WriteBlock(byte blkAddr, byte[] data)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().MFCL_WriteBlock(blkAddr, data);
		else
			return -5;
	}
	/**
	 * @brief 格式化值块
	 * @param blkAddr [in]块地址   
	 * @param initValue [in] 初始化的值
	 * @return 成功/失败
	 */
	public int MFCL_FormatValueBlock(byte blkAddr, long initValue)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().MFCL_FormatValueBlock(blkAddr, initValue);
		else
			return -5;
	}
	/**
	 * @brief 回存数据
	 * @param blkAddr [in] 块地址   
	 * @return 成功/失败
	 */
	public int MFCL_Restore(byte blkAddr)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().MFCL_Restore(blkAddr);
		else
			return -5;
	}
	/**
	 * @brief 增量充值
	 * @param blkAddr [in] 块地址   
	 * @param value [in]充值值
	 * @return 成功/失败
	 */
	public int MFCL_Increment(byte blkAddr, long value)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().MFCL_Increment(blkAddr, value);
		else
			return -5;
	}
	/**
	 * @brief 减量充值
	 * @param blkAddr [in] 块地址   
	 * @param value [in]充值值
	 * @return 成功/失败
	 */
	public int MFCL_Decrement(byte blkAddr, long value)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().MFCL_Decrement(blkAddr, value);
		else
			return -5;
	}
	/**
	 * @brief 连接ULTRALIGHT卡  
	 * @param hr [in] 通讯句柄
	 * @param uid [in/out] 返回的uid
	 * @return 成功/失败
	 */
	public int ULTRALIGHT_Connect(ADReaderInterface hr, byte[] uid)
	{
		// Uses the same implementation selection as the other connect methods, and returns -7
		// when hr is unusable.
		if(selectImplementation(hr))
			return anInterface.getIso14443AInterface().ULTRALIGHT_Connect(hr, uid);
		else
			return -7;
	}
	/**
	 * @brief 连接NTAG21x卡  
	 * @param hr [in] 通讯句柄
	 * @param uid [in/out] 返回的uid
	 * @return 成功/失败
	 */
	public int NTAG21x_Connect(ADReaderInterface hr, byte[] uid) 
	{
		if((hr != null)&&(hr.getAnInterface()!= null)&&(hr.getAnInterface().getAdReaderInterface()!= null))
		{
			// anInterface is taken from hr even on the AD path, but its current implementation is
			// kept there.
			anInterface = hr.getAnInterface();
			// AD readers get -7 here, because NTAG21x is handled only by the ZY implementation.
			if(anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) 
			{
				return -7;
			}
			else 
			{
				anInterface.setIso14443AInterface(new ISO14443AInterfaceZY());
				return (anInterface.getIso14443AInterface().NTAG21x_Connect(hr, uid));
			}
		}
		else
			return -7;
	}
	/**
	 * @brief 多页读
	 * @param hr [in] 通讯句柄
	 * @param PageAddress [in] 页起始地址
	 * @param PageNum [in] 页个数
	 * @param data [in/out] 返回数据
	 * @return 成功/失败
	 */
	public int NTAG21x_ReadMultiplePages(ADReaderInterface hr,int PageAddress,int PageNum, byte[] data)
	{
		// After NTAG21x_Connect returns -7 on an AD reader, these methods use whichever
		// implementation was installed before. That may be an AD one answering -7, or none, giving
		// -5.
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
		   return anInterface.getIso14443AInterface().NTAG21x_ReadMultiplePages(hr, PageAddress, PageNum, data);
		else
			return -5;
	}
	/**
	 * @brief 多页写
	 * @param hr [in] 通讯句柄
	 * @param PageAddress [in] 页起始地址
	 * @param PageNum [in] 页个数
	 * @param data [in] 写入数据
	 * @param length [in] 长度
	 * @return 成功/失败
	 */
	public int NTAG21x_WriteMultiplePages(ADReaderInterface hr, int PageAddress,int PageNum, byte[] data, int length)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().NTAG21x_WriteMultiplePages(hr, PageAddress, PageNum, data, length);
		else
			return -5;
	}
	/**
	 * @brief 口令认证
	 * @param hr [in] 通讯句柄
	 * @param password [in] 密码
	 * @param pack [in/out] 应答
	 * @return 成功/失败
	 */
	public int NTAG21x_Authenticate(ADReaderInterface hr,int password,int[] pack)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().NTAG21x_Authenticate(hr, password, pack);
		else
			return -5;
	}
	/**
	 * @brief 获取版本号
	 * @param hr [in] 通讯句柄
	 * @param version [in/out] 返回版本号
	 * @return 成功/失败
	 */
	public int NTAG21x_GetVersion(ADReaderInterface hr,byte[] version)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().NTAG21x_GetVersion(hr, version);
		else
			return -5;
	}
	/**
	 * @brief 读计数器
	 * @param hr [in] 通讯句柄
	 * @param counter [in/out] 计数
	 * @return 成功/失败
	 */
	public int NTAG21x_ReadCnt(ADReaderInterface hr,long[] counter)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().NTAG21x_ReadCnt(hr, counter);
		else
			return -5;
	}
	/**
	 * @brief 读签名
	 * @param hr [in] 通讯句柄
	 * @param signature [in/out] 签名
	 * @return 成功/失败
	 */
	public int NTAG21x_ReadSig(ADReaderInterface hr,byte[] signature)
	{
		if((anInterface!= null)&&( anInterface.getIso14443AInterface()!= null))
			return anInterface.getIso14443AInterface().NTAG21x_ReadSig(hr, signature);
		else
			return -5;
	}
	
	/**
	 * Takes anInterface from hr and installs a new implementation chosen by the reader type:
	 * ReaderInterfaceAD gets the AD one and any other reader gets the ZY one. Every call installs
	 * a new implementation object, so nothing held by the previous one is used again. Returns
	 * false, leaving anInterface as it was, when hr or its reader chain is missing.
	 */
	private boolean selectImplementation(ADReaderInterface hr)
	{
		if((hr == null)||(hr.getAnInterface()== null)||(hr.getAnInterface().getAdReaderInterface()== null))
			return false;
		anInterface = hr.getAnInterface();
		if(anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) 
		{
			anInterface.setIso14443AInterface(new ISO14443AInterfaceAD());
		}
		else 
		{
			anInterface.setIso14443AInterface(new ISO14443AInterfaceZY());
		}
		return true;
	}
}
