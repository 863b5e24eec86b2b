package com.milerio.anapi;

import com.milerio.utility.TagDataReport;

/**
 * One I/O record read from an RPAN reader's buffer; reportData holds the record bytes as they came.
 */
public class RpanReport extends TagDataReport {
	public byte[] reportData = null;

	public static RpanReport create_12() {
		return new RpanReport();
	}
}
