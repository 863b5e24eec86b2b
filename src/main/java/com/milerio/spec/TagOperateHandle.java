package com.milerio.spec;

/**
 * Out-parameter for L0_PICC.Connect in this package's L0 stack: receives the handle of the
 * connected tag.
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
