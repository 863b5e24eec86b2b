package com.milerio.anapi;

import com.milerio.utility.TagDataReport;

/**
 * One real-time passing record of a gate counter: direction, counter value and the time stamp
 * (timeLength bytes of m_time are valid: 6 for LS405, 7 for the LSG control center).
 */
public class LSGTodayReport extends TagDataReport {
	public byte m_direction = 0;
	public long m_flowValue = 0;
	public byte[] m_time = new byte[7];
	public int timeLength = 0;

	/** Same record: direction, value and the valid time bytes. */
	@Override
	public boolean IsEqual(TagDataReport cmpTDR) {
		if (!(cmpTDR instanceof LSGTodayReport))
			return false;
		LSGTodayReport p = (LSGTodayReport) cmpTDR;
		if (p.m_direction != m_direction || p.m_flowValue != m_flowValue || p.timeLength != timeLength)
			return false;
		for (int i = 0; i < timeLength; i++) {
			if (p.m_time[i] != m_time[i])
				return false;
		}
		return true;
	}
}
