/*
 * Holds inventory settings (agreement name, antenna ID, an AFI enable flag with its AFI byte, and
 * slot type) as public fields, each with a getter and a setter.
 */
package com.milerio.util;

public class InvenParamSpec {
	public String AgreementNanme  	= null;
	public byte AntennaID        	= 0;
	/**
	 * The flag is a boxed Boolean, so setEn_afi can store null.
	 */
	public Boolean en_afi          	= false;
	public byte afi              	= 0;
	public byte slot_type          	= 0;

	public String getAgreementNanme() {
		return AgreementNanme;
	}

	public void setAgreementNanme(String agreementNanme) {
		AgreementNanme = agreementNanme;
	}

	public byte getAntennaID() {
		return AntennaID;
	}

	public void setAntennaID(byte antennaID) {
		AntennaID = antennaID;
	}

	public Boolean getEn_afi() {
		return en_afi;
	}

	public void setEn_afi(Boolean en_afi) {
		this.en_afi = en_afi;
	}

	public byte getAfi() {
		return afi;
	}

	public void setAfi(byte afi) {
		this.afi = afi;
	}

	public byte getSlot_type() {
		return slot_type;
	}

	public void setSlot_type(byte slot_type) {
		this.slot_type = slot_type;
	}
}
