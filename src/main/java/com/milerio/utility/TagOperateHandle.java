package com.milerio.utility;

import com.milerio.l0.L0_PICC_HANDLE;

/**
 * Out-parameter for PICC_Connect: the tag implementation puts the handle of the connected tag
 * here, Disconnect takes it back out.
 */
public class TagOperateHandle {
    private L0_PICC_HANDLE m_tagHandle;

    public L0_PICC_HANDLE getTagHandle() {
        return m_tagHandle;
    }

    public void setTagHandle(L0_PICC_HANDLE tagHandle) {
        m_tagHandle = tagHandle;
    }
}
