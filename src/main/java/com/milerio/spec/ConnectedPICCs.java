package com.milerio.spec;

import com.milerio.l0.L0_PICC_HANDLE;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 *Built-in class for recording registered chip objects
 *
 */
public class ConnectedPICCs {
	/**
	 * Handles are matched by reference (==), not equals().
	 */
	private ReentrantLock m_listSync   = new ReentrantLock();
	private int m_npCursor =0 ;
	private Vector<L0_PICC_HANDLE>m_RegPICCs;
	
	//! Constructor
	public ConnectedPICCs() {
		m_RegPICCs = new Vector<L0_PICC_HANDLE>();
	}
	
	/**
	 *Add a chip registration.
	 *@param [in] hPICC Chip registration handle.
	 */
	public void  Register (L0_PICC_HANDLE hPICC) {
		// Null is ignored, and registering the same handle twice keeps one entry.
		if (hPICC==null)
			return;
		L0_PICC_HANDLE p = null;
		boolean bFind = false;
		m_listSync.lock();
		for (int i=0; i<m_RegPICCs.size(); i++) {
			p = (L0_PICC_HANDLE) m_RegPICCs.get(i);
			if (p == hPICC) {
				bFind = true;
				break;
			}
		}
		if (!bFind) {
			m_RegPICCs.add(hPICC);
		}
		m_listSync.unlock();
	}

	/**
	 *Unregister the chip.
	 *@param [in] hPICC Chip registration handle
	 */
	public L0_PICC_HANDLE  Unregister (L0_PICC_HANDLE hPICC) {
		// Returns the removed handle, or null when it was not registered.
		L0_PICC_HANDLE p = null;
		L0_PICC_HANDLE result =null;
		m_listSync.lock();
		for (int i=0; i<m_RegPICCs.size(); i++) {
			p = (L0_PICC_HANDLE) m_RegPICCs.get(i);
			if (p == hPICC) {
				result = p;
				m_RegPICCs.remove(i);
				break;
			}
		}
		m_listSync.unlock();
		return result;
	}

	/**
	 *Query the registration status of the chip
	 *@param [in] hPICC Chip registration handle
	 *@return true The chip is registered, false The chip is not registered
	 */
	public boolean Find (L0_PICC_HANDLE hPICC) {
		L0_PICC_HANDLE p = null;
		boolean result =false;
		m_listSync.lock();
		for (int i=0; i<m_RegPICCs.size(); i++) {
			p = (L0_PICC_HANDLE) m_RegPICCs.get(i);
			if (p == hPICC) {
				result = true;
				break;
			}
		}
		m_listSync.unlock();
		return result;
	}

	/**
	 *Remove all chip registrations
	 */
	public void RemoveAll() {
		// The cursor methods do not take m_listSync.
		m_listSync.lock();
		m_npCursor =0 ;
		m_RegPICCs.clear();
		m_listSync.unlock();
	};

	/**
	 *Chip registration list to move to first
	 *@return If the list is empty,return false
	 */
	public boolean LC_MoveFirst() {
		if (m_RegPICCs.size() > 0) {
			m_npCursor =0 ;
			return true;
		} else {
			m_npCursor =0 ;
			return false;
		}
	};
	
	/**
	 * The cursor can reach size(), where LC_Get returns null. With 2 entries, two calls return
	 * true and the third returns false.
	 */
	public boolean LC_MoveNext() {
		if (m_npCursor >= m_RegPICCs.size()) {
			return false;
		}
		m_npCursor ++ ;
		return true;
	};

	public L0_PICC_HANDLE LC_Get() {
		if (m_npCursor >= m_RegPICCs.size()) {
			return null;
		}
		return (L0_PICC_HANDLE)m_RegPICCs.get(m_npCursor);
	};

}
