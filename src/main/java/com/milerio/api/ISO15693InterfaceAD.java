/*
 * Forwards each facade call to the anapi ISO15693Interface, either to its static methods or to one
 * anapi object held per instance. The inventory-parameter, tag-report and tag-name calls use the
 * static methods, so they need no connection. Connect hands the reader's adReader to the held
 * object, and the remaining tag operations go to that same object. Status codes from anapi pass
 * through unchanged; only ParseTagDataReport converts data between the two packages' tag types.
 */
package com.milerio.api;

/**
 * Binds the facade calls to com.milerio.anapi. It overrides the reader-less operations and the
 * four-argument Connect, so its own inherited anInterface and reallyIOS15693 fields are not used
 * on those paths.
 */
public class ISO15693InterfaceAD extends ISO15693Interface {

	/**
	 * One anapi object per instance; since the facade installs a new ISO15693InterfaceAD on each
	 * Connect, each connection gets its own object, reachable only while this instance stays
	 * installed.
	 */
	public com.milerio.anapi.ISO15693Interface IOS15693 = new com.milerio.anapi.ISO15693Interface();
	
	@Override
	public Object ISO15693_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID, Boolean en_afi, byte afi, byte slot_type) {
		// Static call, so it works before any Connect and shares no state with IOS15693.
		return com.milerio.anapi.ISO15693Interface.ISO15693_CreateInvenParam(hInvenParamSpecList, AntennaID, en_afi, afi, slot_type);
	}

	@Override
	public int ISO15693_ParseTagDataReport(Object hTagReport, ISO15693Tag tagData) {
		// A fresh anapi tag for each call keeps values from an earlier report out of this one.
		com.milerio.anapi.ISO15693Tag ios15693TagAd=new com.milerio.anapi.ISO15693Tag();
		int ret=com.milerio.anapi.ISO15693Interface.ISO15693_ParseTagDataReport(hTagReport, ios15693TagAd);
		// On a nonzero code tagData is left as it was and the anapi code is returned as is.
		if(ret!=0)
			return ret;
		// Copies the parsed anapi tag into the caller's facade tag; success is then reported as 0.
		ISO15693Tag.TagAllGetIso15693AD(tagData, ios15693TagAd);
		return 0;
	}

	@Override
	public String GetTagNameById(long picc_tid) {
		return com.milerio.anapi.ISO15693Interface.GetTagNameById(picc_tid);
	}

	@Override
	public int ISO15693_Connect(ADReaderInterface hr, long tagType, byte address_mode, byte[] uid) {
		// Precondition: hr and its InterfaceImpl are non-null and the adapter is a
		// ReaderInterfaceAD. The facade installs this class only in that case, but a direct call
		// with another adapter throws ClassCastException.
		return IOS15693.ISO15693_Connect(((ReaderInterfaceAD) hr.getAnInterface().getAdReaderInterface()).adReader, tagType, address_mode, uid);
	}

	@Override
	public int ISO15693_Disconnect() {
		// Acts on the same IOS15693 object that Connect used on this instance.
		return IOS15693.ISO15693_Disconnect();
	}

	@Override
	public int ISO15693_GetSystemInfo(byte[] uid, byte[] dsfid, byte[] afi, long[] blkSize, long[] numOfBloks,	byte[] icRef) {
		return IOS15693.ISO15693_GetSystemInfo(uid, dsfid, afi, blkSize, numOfBloks,	icRef);
	}

	@Override
	public int ISO15693_GetSystemInfo(byte[] uid, Byte dsfid, Byte afi, Long blkSize, Long numOfBloks,	Byte icRef) {
		return IOS15693.ISO15693_GetSystemInfo(uid, dsfid, afi, blkSize, numOfBloks,	icRef);
	}

	@Override
	public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr,int numOfBlksToRead, Integer numOfBlksRead, byte[] bufBlocks,Long bytesBlkDatRead) {
		// Both ReadMultiBlocks overloads hand counts and buffers straight to anapi without
		// checking their sizes.
		return IOS15693.ISO15693_ReadMultiBlocks(readSecSta, blkAddr,numOfBlksToRead, numOfBlksRead, bufBlocks,bytesBlkDatRead);
	}

	@Override
	public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr,int numOfBlksToRead, long[] numOfBlksRead, byte[] bufBlocks,	long[] bytesBlkDatRead) {
		return IOS15693.ISO15693_ReadMultiBlocks(readSecSta, blkAddr,numOfBlksToRead, numOfBlksRead, bufBlocks,	bytesBlkDatRead);
	}

	@Override
	public int ISO15693_WriteMultipleBlocks(int blkAddr, int numOfBlks,	byte[] newBlksData) {
		// newBlksData goes to anapi without a length check against numOfBlks.
		return IOS15693.ISO15693_WriteMultipleBlocks(blkAddr, numOfBlks,	newBlksData);
	}

	@Override
	public int ISO15693_LockMultipleBlocks(int blkAddr, int numOfBlks) {
		return IOS15693.ISO15693_LockMultipleBlocks(blkAddr, numOfBlks);
	}

	@Override
	public int ISO15693_WriteDSFID(byte dsfid) {
		return IOS15693.ISO15693_WriteDSFID(dsfid);
	}

	@Override
	public int ISO15693_LockDSFID() {
		return IOS15693.ISO15693_LockDSFID();
	}

	@Override
	public int ISO15693_WriteAFI(byte afi) {
		return IOS15693.ISO15693_WriteAFI(afi);
	}

	@Override
	public int ISO15693_LockAFI() {
		return IOS15693.ISO15693_LockAFI();
	}

	@Override
	public int NXPICODESLI_EableEAS() {
		// The EAS, password and page calls below all go to IOS15693, so they need the Connect made
		// on this same instance.
		return IOS15693.NXPICODESLI_EableEAS();
	}

	@Override
	public int NXPICODESLI_DisableEAS() {
		return IOS15693.NXPICODESLI_DisableEAS();
	}

	@Override
	public int NXPICODESLI_LockEAS() {
		return IOS15693.NXPICODESLI_LockEAS();
	}

	@Override
	public int NXPICODESLI_EASCheck(Byte EASFlag) {
		return IOS15693.NXPICODESLI_EASCheck(EASFlag);
	}

	@Override
	public int NXPICODESLI_EASCheck(byte[] EASFlag) {
		return IOS15693.NXPICODESLI_EASCheck(EASFlag);
	}

	@Override
	public int NXPICODESLI_GetRandomNum(int[] random) {
		return IOS15693.NXPICODESLI_GetRandomNum(random);
	}

	@Override
	public int NXPICODESLI_SetPassword(byte pwdNo, int random, long pwd) {
		return IOS15693.NXPICODESLI_SetPassword(pwdNo, random, pwd);
	}

	@Override
	public int NXPICODESLI_WritePassword(byte pwdNo, long pwd) {
		return IOS15693.NXPICODESLI_WritePassword(pwdNo, pwd);
	}

	@Override
	public int NXPICODESLI_LockPassword(byte pwdNo) {
		return IOS15693.NXPICODESLI_LockPassword(pwdNo);
	}

	@Override
	public int NXPICODESLI_PasswordProtect(byte bandType) {
		return IOS15693.NXPICODESLI_PasswordProtect(bandType);
	}

	@Override
	public int NXPICODESLI_GetRandomAndSetPassword(byte pwdNo, long pwd) {
		// Unlike SetPassword, no random value is passed in here.
		return IOS15693.NXPICODESLI_GetRandomAndSetPassword(pwdNo, pwd);
	}

	@Override
	public int NXPICODESLI_WriteEASID(int EASID) {
		return IOS15693.NXPICODESLI_WriteEASID(EASID);
	}

	@Override
	public int NXPICODESLI_ReadSignature(byte[] signature) {
		return IOS15693.NXPICODESLI_ReadSignature(signature);
	}

	@Override
	public int NXPICODESLI_Enable64BitPwd() {
		return IOS15693.NXPICODESLI_Enable64BitPwd();
	}

	@Override
	public int NXPICODESLI_ProtectPage(byte PPPointer, byte protSta) {
		return IOS15693.NXPICODESLI_ProtectPage(PPPointer, protSta);
	}

	@Override
	public int NXPICODESLI_LockPageProtection(byte pageAddr) {
		return IOS15693.NXPICODESLI_LockPageProtection(pageAddr);
	}

	@Override
	public int NXPICODESLI_Destroy(long pwd) {
		// Forwarded as given, with no confirmation step at this level.
		return IOS15693.NXPICODESLI_Destroy(pwd);
	}

	@Override
	public int NXPICODESLI_EnblePrivacy(long pwd) {
		return IOS15693.NXPICODESLI_EnblePrivacy(pwd);
	}

	@Override
	public int NXPICODESLI_PresetCounter(int initCnt, boolean enReadPwdProtect) {
		return IOS15693.NXPICODESLI_PresetCounter(initCnt, enReadPwdProtect);
	}

	@Override
	public int NXPICODESLI_IncrementCounter() {
		return IOS15693.NXPICODESLI_IncrementCounter();
	}

	@Override
	public int ISO15693_Reset() {
		// Forwarded to IOS15693, the object that Connect on this instance was called on.
		return IOS15693.ISO15693_Reset();
	}

}
