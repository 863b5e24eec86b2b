/*
 * Routes ISO 15693 tag calls to a reader-specific implementation chosen when the facade is bound.
 * The reader-taking CreateInvenParam and Connect read the reader's InterfaceImpl and keep it in
 * anInterface. They then install a new ISO15693InterfaceAD on it when its adapter is a
 * ReaderInterfaceAD, and a new ISO15693InterfaceZY otherwise. Every other method checks that
 * anInterface and its installed implementation exist and forwards its arguments unchanged; when
 * they don't, it returns -7, or an empty name. So one of those two binding calls must run on the
 * same facade object before any read, write, lock or password call.
 */
package com.milerio.api;

import com.milerio.def.InterfaceImpl;

public class ISO15693Interface {
	
	/**
	 * Target of the five-argument CreateInvenParam; nothing in this class assigns it, so on a
	 * plain facade it stays null and that overload returns null.
	 */
	public ISO15693Interface reallyIOS15693 = null;

	/**
	 * Set only by the reader-taking CreateInvenParam and Connect; it is the reader's own
	 * InterfaceImpl, so the implementation installed on it is shared with anything else holding
	 * that reader.
	 */
	private InterfaceImpl anInterface = null;
	
	
	/**
	 * On the base class this forwards only when reallyIOS15693 is set; the AD subclass overrides
	 * it with a direct anapi call.
	 */
	public Object ISO15693_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID, Boolean en_afi, byte afi, byte slot_type) {
		if(reallyIOS15693==null)
			return null;
		
		return reallyIOS15693.ISO15693_CreateInvenParam(hInvenParamSpecList, AntennaID, en_afi, afi, slot_type);

	}

	/**
	 * The -7 failure comes back autoboxed to Integer inside the Object result, so callers must
	 * tell it apart from a real parameter handle.
	 */
	public Object ISO15693_CreateInvenParam(ADReaderInterface hr, Object hInvenParamSpecList, byte AntennaID, Boolean en_afi, byte afi, byte slot_type) {
		if(hr==null || hr.getAnInterface()==null || hr.getAnInterface().getAdReaderInterface()==null)
			return -7;
		
		// pick the implementation matching the reader type
		anInterface=hr.getAnInterface();
		// Only a ReaderInterfaceAD adapter selects the AD binding; any other adapter type falls to
		// ZY, with no further check.
		if(anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD){
			anInterface.setIso15693Interface(new ISO15693InterfaceAD());
		}else{
			anInterface.setIso15693Interface(new ISO15693InterfaceZY());
		}
		
		// Dispatch goes to the object just installed, so it reaches that class's overriding
		// five-argument method rather than the null-returning base path.
		return anInterface.getIso15693Interface().ISO15693_CreateInvenParam(hInvenParamSpecList, AntennaID, en_afi, afi, slot_type);
	}

	/**
	 * anInterface is private to this facade object, so binding another facade to the same reader
	 * does not bind this one; without a binding call here this returns -7.
	 */
	public int ISO15693_ParseTagDataReport(Object hTagReport, ISO15693Tag tagData) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;
		return anInterface.getIso15693Interface().ISO15693_ParseTagDataReport(hTagReport, tagData);

	}

	/**
	 * The unbound case yields an empty string rather than -7 because the result is a String.
	 */
	public String GetTagNameById(long picc_tid) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return "";
		return anInterface.getIso15693Interface().GetTagNameById(picc_tid);
	}

	
	/**
	 * Like the reader-taking CreateInvenParam, this installs a fresh implementation object each
	 * time. If CreateInvenParam(hr, ...) runs after Connect, later read and write calls go to that
	 * newer object, not to the one Connect ran on.
	 */
	public int ISO15693_Connect(ADReaderInterface hr, long tagType, byte address_mode, byte[] uid) {
		if(hr==null || hr.getAnInterface()==null || hr.getAnInterface().getAdReaderInterface()==null)
			return -7;

		// pick the implementation matching the reader type
		anInterface=hr.getAnInterface();
		if(anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD){
			anInterface.setIso15693Interface(new ISO15693InterfaceAD());
		}else{
			anInterface.setIso15693Interface(new ISO15693InterfaceZY());
		}
		
		// The whole reader is passed on; the AD implementation unwraps its adReader itself.
		return anInterface.getIso15693Interface().ISO15693_Connect(hr, tagType, address_mode, uid);
	}
	
	/**
	 * anInterface and the installed implementation stay in place afterwards, so later calls still
	 * pass the null check and reach the implementation.
	 */
	public int ISO15693_Disconnect() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_Disconnect();
	}

	/**
	 * The two GetSystemInfo overloads differ only in taking arrays or boxed values; both are
	 * forwarded unchanged.
	 */
	public int ISO15693_GetSystemInfo(byte[]	uid, byte[] dsfid, byte[] afi, long[] blkSize, long[] numOfBloks, byte[] icRef) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_GetSystemInfo(uid, dsfid, afi, blkSize, numOfBloks, icRef);
	}

	public int ISO15693_GetSystemInfo(byte[] uid, Byte	dsfid, Byte	afi, Long	blkSize, Long numOfBloks, Byte icRef) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_GetSystemInfo(uid, dsfid, afi, blkSize, numOfBloks, icRef);
	}

	/**
	 * No check of blkAddr, the block count or the buffer length happens here; any limits are left
	 * to the implementation.
	 */
	public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr, int numOfBlksToRead, Integer numOfBlksRead, byte[] bufBlocks, Long bytesBlkDatRead) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_ReadMultiBlocks(readSecSta, blkAddr, numOfBlksToRead, numOfBlksRead, bufBlocks, bytesBlkDatRead);
	}
	
	public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr, int numOfBlksToRead, long[] numOfBlksRead, byte[] bufBlocks, long[] bytesBlkDatRead) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_ReadMultiBlocks(readSecSta, blkAddr, numOfBlksToRead, numOfBlksRead, bufBlocks, bytesBlkDatRead);
	}
	
	
	/**
	 * newBlksData is forwarded without comparing its length to numOfBlks.
	 */
	public int ISO15693_WriteMultipleBlocks(int blkAddr, int numOfBlks, byte[] newBlksData) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_WriteMultipleBlocks(blkAddr, numOfBlks, newBlksData);
	}

	/**
	 * Takes the same blkAddr and count pair as the write call, with no range check at this level.
	 */
	public int ISO15693_LockMultipleBlocks(int blkAddr, int numOfBlks) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_LockMultipleBlocks(blkAddr, numOfBlks);
	}

	/**
	 * Forwarded unchanged; this level does not check whether the tag supports the command.
	 */
	public int ISO15693_WriteDSFID(byte dsfid) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_WriteDSFID(dsfid);
	}

	public int ISO15693_LockDSFID() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_LockDSFID();
	}
	

	public int ISO15693_WriteAFI(byte afi) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_WriteAFI(afi);
	}

	public int ISO15693_LockAFI() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_LockAFI();
	}

	/**
	 * All NXPICODESLI calls below share the same binding guard; this level does not check the tag
	 * type before forwarding.
	 */
	public int NXPICODESLI_EableEAS() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_EableEAS();
	}

	public int NXPICODESLI_DisableEAS() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_DisableEAS();
	}

	public int NXPICODESLI_LockEAS() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_LockEAS();
	}

	public int NXPICODESLI_EASCheck(Byte EASFlag) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_EASCheck(EASFlag);
	}

	public int NXPICODESLI_EASCheck(byte[] EASFlag) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_EASCheck(EASFlag);
	}
	
	/**
	 * The array is forwarded as given; any value comes back only through it, and the return value
	 * carries just the status code.
	 */
	public int NXPICODESLI_GetRandomNum(int[] random) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_GetRandomNum(random);
	}

	/**
	 * random is passed through as given; GetRandomAndSetPassword below takes no random argument.
	 */
	public int NXPICODESLI_SetPassword(byte pwdNo, int random, long pwd) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_SetPassword(pwdNo, random, pwd);
	}

	public int NXPICODESLI_WritePassword(byte pwdNo, long pwd) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_WritePassword(pwdNo, pwd);
	}

	public int NXPICODESLI_LockPassword(byte pwdNo) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_LockPassword(pwdNo);
	}

	public int NXPICODESLI_PasswordProtect(byte bandType) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_PasswordProtect(bandType);
	}

	public int NXPICODESLI_GetRandomAndSetPassword(byte pwdNo, long pwd) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_GetRandomAndSetPassword(pwdNo, pwd);
	}

	public int NXPICODESLI_WriteEASID(int EASID) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_WriteEASID(EASID);
	}

	/**
	 * The signature buffer is forwarded without a size check.
	 */
	public int NXPICODESLI_ReadSignature(byte[] signature) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_ReadSignature(signature);
	}


	public int NXPICODESLI_Enable64BitPwd() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_Enable64BitPwd();
	}

	/**
	 * Both bytes are forwarded as given, with no range check.
	 */
	public int NXPICODESLI_ProtectPage(byte PPPointer, byte protSta) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_ProtectPage(PPPointer, protSta);
	}

	public int NXPICODESLI_LockPageProtection(byte pageAddr) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_LockPageProtection(pageAddr);
	}

	/**
	 * The password is forwarded as given and nothing here asks for confirmation.
	 */
	public int NXPICODESLI_Destroy(long pwd) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_Destroy(pwd);
	}


	public int NXPICODESLI_EnblePrivacy(long pwd) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_EnblePrivacy(pwd);
	}


	/**
	 * initCnt and the read-protection flag are forwarded unchanged.
	 */
	public int NXPICODESLI_PresetCounter(int initCnt,  boolean enReadPwdProtect) {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_PresetCounter(initCnt, enReadPwdProtect);
	}


	public int NXPICODESLI_IncrementCounter() {
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().NXPICODESLI_IncrementCounter();
	}

	/**
	 *ISO15693 reset
	 **/
	public int ISO15693_Reset() {
		// Reset also needs a prior binding call; on an unbound facade it returns -7 like the
		// others.
		if(anInterface==null||anInterface.getIso15693Interface()==null)
			return -7;

		return anInterface.getIso15693Interface().ISO15693_Reset();
	}
	
}
