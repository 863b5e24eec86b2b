package com.milerio.api;

import com.evvivik.readlib.util.Utils;

/** 
* @brief   读写器二次开发接口的扩展函数类
* note: 扩展函数类,提供额外的常用功能，也可参考和使用
*/	
public class GFunction {
	/**
	 * @fn  public static String encodeHexStr(byte[] data)
	 * @brief   将字节数组转换为十六进制字符串
	 * note  接口说明: 各输出参数的结果是字节数组，必须通过该接口转换为十六进制字符串输出
	 * @param data [in]需要转换的字节数组
	 * @return  转换后的字符串
	 */
	public static String encodeHexStr(byte[] data) {
		String enStr="";
		// flog equal to 1 routes the call through the anapi converter; any other value uses Utils.
		if(ADReaderInterface.flog ==1) {
			enStr =  com.milerio.anapi.GFunction.encodeHexStr(data);
		} else {
			enStr = Utils.bytesToHexString(data);
		}
		return enStr;	
	}
	
	/**
	 * @fn  public static byte[] decodeHex(String sData)
	 * @brief   将十六进制字符串转换为字节数组
	 * note  接口说明: ReaderLib中的接口只接收字节数组格式，必须通过该接口转换为字节数组
	 * @param sData [in] 需要转换的字符串
	 * @return  转换后的字节数组
	 */
	public static byte[] decodeHex(String sData)
	{
		byte[] deStr = {};
		if(ADReaderInterface.flog ==1) {
			deStr = com.milerio.anapi.GFunction.decodeHex(sData);
		} else {
			// Input is padded only here and only for a single digit: "A" becomes "0A" and decodes
			// to one byte. A null sData throws on length().
			if(sData.length() == 1)  sData = "0"+sData;
			deStr = Utils.hexStrToBytes(sData);
		}
		return deStr;	
	}
	
}
