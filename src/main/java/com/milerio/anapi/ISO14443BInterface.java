package com.milerio.anapi;

import com.milerio.spec.ISO14443BTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO14443B;
import com.milerio.spec.SpecInvenParamSet;

/**
 * ISO14443B inventory helpers, in the manner of ISO14443AInterface: the inventory parameter
 * carries air protocol type 3, which is also the type the reports must have.
 */
public class ISO14443BInterface {

	/**
	 * Returns -3 when the report is null or not an ISO14443BTagDataReport, -4 when its air
	 * protocol type is not 3, and 0 once tagData is filled. tagData gets its own copy of the tag
	 * data bytes.
	 */
	public static int ISO14443B_ParseTagDataReport(Object hTagReport, ISO14443BTag tagData) {
		if (!(hTagReport instanceof ISO14443BTagDataReport))
			return -3;
		ISO14443BTagDataReport ptdr = (ISO14443BTagDataReport) hTagReport;
		if (ptdr.m_AIPType != 3)
			return -4;

		tagData.aip_id = ptdr.m_AIPType;
		tagData.tag_id = ptdr.m_PICCType;
		tagData.ant_id = ptdr.m_AntID;
		tagData.metaFlags = ptdr.m_metaFlags;
		tagData.tagData = ptdr.m_tagData.GetBuffer();
		return 0;
	}

	/**
	 * Creates an ISO14443B inventory parameter (type 3) and adds it to the set, which must be a
	 * SpecInvenParamSet; null gives null.
	 */
	public static SpecAIPInvenParamISO14443B ISO14443B_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID,
			byte AFI, byte SlotNum) {
		SpecInvenParamSet pInvenParam = (SpecInvenParamSet) hInvenParamSpecList;
		if (pInvenParam == null)
			return null;

		SpecAIPInvenParamISO14443B param = SpecAIPInvenParamISO14443B.create();
		param.m_aipType = 3L;
		param.m_antID = AntennaID;
		param.m_AFI = AFI;
		param.m_slotNum = SlotNum;
		pInvenParam.AddAirProtocol(param);
		return param;
	}

	/** The readers report no ISO14443B card types of their own: every id is a plain ISO14443B card. */
	public static String GetTagNameById(long picc_tid) {
		return "14443B_CARD";
	}
}
