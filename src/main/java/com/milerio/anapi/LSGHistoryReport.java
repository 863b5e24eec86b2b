package com.milerio.anapi;

import com.milerio.utility.TagDataReport;

/**
 * One daily (history) passing record of a gate counter: in and out counters and the date
 * (timeLength bytes of m_time are valid: 3 for LS405, 4 for the LSG control center).
 */
public class LSGHistoryReport extends TagDataReport {
	public long m_inFlowCounter = 0;
	public long m_outFlowCounter = 0;
	public byte[] m_time = new byte[7];
	public int timeLength = 0;

	/** Same record: both counters and the valid date bytes. */
	@Override
	public boolean IsEqual(TagDataReport cmpTDR) {
		if (!(cmpTDR instanceof LSGHistoryReport))
			return false;
		LSGHistoryReport p = (LSGHistoryReport) cmpTDR;
		if (p.m_inFlowCounter != m_inFlowCounter || p.m_outFlowCounter != m_outFlowCounter
				|| p.timeLength != timeLength)
			return false;
		for (int i = 0; i < timeLength; i++) {
			if (p.m_time[i] != m_time[i])
				return false;
		}
		return true;
	}
}
