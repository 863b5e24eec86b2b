/*
 * Collects tag data reports in a lock-guarded list and lets callers walk them with a cursor.
 * AddNewReport can reject a report that IsEqual matches to one already held. The TRC methods move
 * the cursor, and TRCGetReport returns the report under it, or null when the cursor is out of
 * range. The cursor methods do not take the lock.
 */
package com.milerio.utility;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class TDRManager {

	private Vector<TagDataReport> m_TDReports 					= new Vector<TagDataReport>();
	private ReentrantLock m_syncTDReports 						= new ReentrantLock();
	long m_tagReportCursor										= 0;

	public boolean AddNewReport(TagDataReport newTDR, Boolean filtDuplicated) {
		boolean addok = false;
		boolean b_find = false;
		m_syncTDReports.lock();
		// With filtering on, every held report is compared in turn, and a match leaves the list
		// unchanged and returns false.
		if (filtDuplicated == true) {
			for (int j = 0; j < m_TDReports.size(); j++) {
				TagDataReport p = m_TDReports.get(j);
				if (p != null && p.IsEqual(newTDR)) {
					b_find = true;
					break;
				}
			}
		}
		if (b_find == false) {
			m_TDReports.add(newTDR);
			addok = true;
		}
		m_syncTDReports.unlock();
		return addok;
	}

	
	public void DeleteAllReports() {
		m_tagReportCursor = 0;
		m_syncTDReports.lock();
		if (false == m_TDReports.isEmpty())
			m_TDReports.clear();
		m_syncTDReports.unlock();
	}

	/**
	 * Unlike DeleteAllReports, this resets the cursor while holding the lock.
	 */
	public void TRCInit() {
		m_syncTDReports.lock();
		m_tagReportCursor = 0;

		if (false == m_TDReports.isEmpty())
			m_TDReports.clear();

		m_syncTDReports.unlock();
	}

	public boolean TRCMoveFirst() {
		if (m_TDReports.size() > 0) {
			m_tagReportCursor = 0;
			return true;
		} else {
			m_tagReportCursor = 0;
			return false;
		}
	}

	public boolean TRCMoveNext() {
		// The cursor may reach size, one past the end: with 2 reports, moving from 1 to 2 returns
		// true, TRCGetReport then gives null, and the next call returns false.
		if (false == (m_tagReportCursor < m_TDReports.size()))
			return false;

		m_tagReportCursor += 1;
		return true;
	}

	public boolean TRCMoveLast() {
		if (m_TDReports.size() > 0) {
			m_tagReportCursor = m_TDReports.size() - 1;
			return true;
		} else {
			m_tagReportCursor = 0;
			return false;
		}
	}

	public TagDataReport TRCGetReport() {
		if (0 <= m_tagReportCursor && m_tagReportCursor < m_TDReports.size())
			return m_TDReports.get((int) m_tagReportCursor);

		return null;
	}

	public int GetTagReportCount() {
		return m_TDReports.size();
	}
}
