package com.milerio.api;

/**
 * @brief   ISO14443A标签操作类(AD读写器)    
 */
public class ISO14443AInterfaceAD extends ISO14443AInterface{
	/**
	 * Each AD wrapper holds its own anapi object. Connect, MFCL, Ultralight and disconnect calls
	 * all go through it, so they must be made on the same wrapper instance.
	 */
	public com.milerio.anapi.ISO14443AInterface IOS14443A= new com.milerio.anapi.ISO14443AInterface();
	
	/**
	 * @brief 创建并配置ISO14443A的盘点参数
	 * @param hInvenParamSpecList [in/out] 参数列表句柄
	 * @param AntennaID [in] 对哪个天线进行配置
	 * @return 非0 成功  0 失败
	 */
	@Override
	public Object ISO14443A_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID)
	{
		// This is a static call and does not use IOS14443A.
		return com.milerio.anapi.ISO14443AInterface.ISO14443A_CreateInvenParam(hInvenParamSpecList, AntennaID);
	}
	/**
	 * @brief 解析标签数据
	 * @param hTagReport 盘存标签返回的数据
	 * @param tagData [in/out] 解析后的一条标签数据
	 * @return 成功/失败
	 */
	@Override
	public int ISO14443A_ParseTagDataReport(Object hTagReport, ISO14443ATag tagData)
	{
		com.milerio.anapi.ISO14443ATag iso14443ATagAD = new com.milerio.anapi.ISO14443ATag();
		int ret = com.milerio.anapi.ISO14443AInterface.ISO14443A_ParseTagDataReport( hTagReport, iso14443ATagAD);
        // On a nonzero result tagData is left untouched; it is filled only after a successful
        // parse.
        if(ret !=0)return ret; 
        // Copies the parsed anapi tag fields into the caller's ISO14443ATag.
        ISO14443ATag.TagAllGetIso14443AAD(tagData, iso14443ATagAD);
        return ret;
	}
	/**
	 * @brief 通过LocalID获取标签名(卡名-卡型)
	 * note***-***:国产-类型   ISO-标准   INFEI-infineon   NXP-nxp  TI-ti  
	 * @param  picc_tid  [in] 标签Local ID
	 * @return 标签名(卡名-卡型)
	 */
	@Override
	public String GetTagNameById(long picc_tid)
	{
		return com.milerio.anapi.ISO14443AInterface.GetTagNameById(picc_tid);
	}
	/**
	 * @brief 连接Mifare Classic卡
	 * @param hr [in] 通讯句柄
	 * @param tagType [in] 标签类型
	 * @param uid [in] UID
	 * @return 非0[0~0xFF] 错误码; 0 success
	 */
	@Override
	public int MFCL_Connect(ADReaderInterface hr, byte tagType, byte[] uid)
	{
		ReaderInterfaceAD  readerInterfaceAD = readerOf(hr);
		return (IOS14443A.MFCL_Connect(readerInterfaceAD.adReader, tagType, uid));
	}
	/**
	 * @brief 连接ISO14443A卡
	 * @param hr [in] 通讯句柄
	 * @param tagType [in] 1 ISO14443A_106 2 ISO14443A_212 3 ISO14443A_424 4 ISO14443A_850 
	 * @param uid [in/out] 返回uid
	 * @param uidLen [in] uid长度
	 * @return 成功/失败
	 */
	@Override
	public int ISO14443A_Connect(ADReaderInterface hr, int tagType, byte[] uid, byte uidLen)
	{
		// Same cast rule as MFCL_Connect; uid is filled by the anapi call.
		ReaderInterfaceAD  readerInterfaceAD = readerOf(hr);
		return (IOS14443A.ISO14443A_Connect(readerInterfaceAD.adReader, tagType, uid, uidLen));
	}
	/**
	 * @brief ISO14443A 断开连接(取消激活)
	 * @return 成功/失败
	 */
	@Override
	public int ISO14443A_Disconnect()
	{
		// Disconnects whatever this wrapper's IOS14443A connected. Another wrapper instance has
		// its own object.
		return IOS14443A.ISO14443A_Disconnect();
	}
	
	/**
	 * @brief 认证
	 * @param blkAddr [in] 块地址   
	 * @param keyType [in] 密钥类型  0 KEYA(Knr属性和CA0一致，keyNum无效时用这个)   1 KEYB
	 * 0~15 扇区A密钥(keyNum不能超过15)  128~143 扇区B密钥(CA0范围内)
	 * @param key [in] 密钥
	 * @return 成功/失败
	 */
	@Override
	public int MFCL_Authenticate(byte blkAddr, byte keyType, byte[] key)
	{
		return IOS14443A.MFCL_Authenticate(blkAddr, keyType, key);
	}
	/**
	 * @brief 读块
	 * @param blkAddr [in] 块地址   
	 * @param buffer [in/out] 返回的块数据
	 * @return 成功/失败
	 */
	@Override
	public int MFCL_ReadBlock(byte blkAddr, byte[] buffer)
	{
		return IOS14443A.MFCL_ReadBlock(blkAddr, buffer);
	}
	/**
	 * @brief 写块
	 * @param blkAddr [in] 块地址   
	 * @param buffer [in] 块数据
	 * @return 成功/失败
	 */
	@Override
	public int MFCL_WriteBlock(byte blkAddr, byte[] buffer)
	{
		return IOS14443A.MFCL_WriteBlock(blkAddr,buffer);
	}
	/**
	 * @brief 格式化值块
	 * @param blkAddr [in]块地址   
	 * @param value [in] 初始化的值
	 * @return 成功/失败
	 */
	@Override
	public int MFCL_FormatValueBlock(byte blkAddr, long value)
	{
		return IOS14443A.MFCL_FormatValueBlock(blkAddr, value);
	}
	/**
	 * @brief 回存数据
	 * @param blkAddr [in] 块地址   
	 * @return 成功/失败
	 */
	@Override
	public int MFCL_Restore(byte blkAddr)
	{
		return IOS14443A.MFCL_Restore(blkAddr);
	}
	/**
	 * @brief 增量充值
	 * @param blkAddr [in] 块地址   
	 * @param value [in]充值值
	 * @return 成功/失败
	 */
	@Override
	public int MFCL_Increment(byte blkAddr, long value)
	{
		return IOS14443A.MFCL_Increment(blkAddr, value);
	}
	/**
	 * @brief 减量充值
	 * @param blkAddr [in] 块地址   
	 * @param value [in]充值值
	 * @return 成功/失败
	 */
	@Override
	public int MFCL_Decrement(byte blkAddr, long value)
	{
		return IOS14443A.MFCL_Decrement(blkAddr, value);
	}
	/**
	 * @brief 连接ULTRALIGHT卡  
	 * @param hr [in] 通讯句柄
	 * @param uid [in/out] 返回的uid
	 * @return 成功/失败
	 */
	@Override
	public int ULTRALIGHT_Connect(ADReaderInterface hr, byte[] uid)
	{
		ReaderInterfaceAD  readerInterfaceAD = readerOf(hr);
		return IOS14443A.ULTRALIGHT_Connect(readerInterfaceAD.adReader, uid);
	}
	/**
	 * @brief 连接NTAG21x卡  
	 * @param hr [in] 通讯句柄
	 * @param uid [in/out] 返回的uid
	 * @return 成功/失败
	 */
	@Override
	public int NTAG21x_Connect(ADReaderInterface hr, byte[] uid) 
	{
		// This reader type does not serve NTAG21x. This method and the NTAG21x methods below
		// always return -7 and leave output arrays as given.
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
	@Override
	public int NTAG21x_ReadMultiplePages(ADReaderInterface hr,int PageAddress,int PageNum, byte[] data)
	{
		return -7;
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
	@Override
	public int NTAG21x_WriteMultiplePages(ADReaderInterface hr, int PageAddress,int PageNum, byte[] data, int length)
	{
		return -7;
	}
	/**
	 * @brief 口令认证
	 * @param hr [in] 通讯句柄
	 * @param password [in] 密码
	 * @param pack [in/out] 应答
	 * @return 成功/失败
	 */
	@Override
	public int NTAG21x_Authenticate(ADReaderInterface hr,int password,int[] pack)
	{
		return -7;
	}
	/**
	 * @brief 获取版本号
	 * @param hr [in] 通讯句柄
	 * @param version [in/out] 返回版本号
	 * @return 成功/失败
	 */
	@Override
	public int NTAG21x_GetVersion(ADReaderInterface hr,byte[] version)
	{
		return -7;
	}
	/**
	 * @brief 读计数器
	 * @param hr [in] 通讯句柄
	 * @param counter [in/out] 计数
	 * @return 成功/失败
	 */
	@Override
	public int NTAG21x_ReadCnt(ADReaderInterface hr,long[] counter)
	{
		return -7;
	}
	/**
	 * @brief 读签名
	 * @param hr [in] 通讯句柄
	 * @param signature [in/out] 签名
	 * @return 成功/失败
	 */
	@Override
	public int NTAG21x_ReadSig(ADReaderInterface hr,byte[] signature)
	{
		return -7;
	}

	/**
	 * Accepts hr itself as the AD reader, or resolves it through the interface holder, whose
	 * reader type made the wrapper choose this class.
	 */
	private static ReaderInterfaceAD readerOf(ADReaderInterface hr)
	{
		return hr instanceof ReaderInterfaceAD ? (ReaderInterfaceAD)hr
				: (ReaderInterfaceAD)hr.getAnInterface().getAdReaderInterface();
	}
	
	
}
