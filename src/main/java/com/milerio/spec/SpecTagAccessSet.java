/*
 * Collects the access commands reported for one tag in a singly linked list that grows at the
 * head. m_nCount counts the additions, and both lookups walk from the head, so each returns the
 * most recently added match or null.
 */
package com.milerio.spec;

/**
 * TagAccess: 标签命令数据集
 */
public class SpecTagAccessSet extends Spec{
    public long		m_AIP;
    public long		m_TID;
    public  SpecTagAccess m_TagAccessList;	// all access
    public  long		 	m_nCount;

    public SpecTagAccessSet()
    {
        m_AIP = 0;
        m_TID = 0;
        m_TagAccessList = null;
        m_nCount = 0;
    }

    public int AddTagAccess(SpecTagAccess tagAccess)
    {
        // A null command is rejected with -3 and the count stays unchanged.
        if(tagAccess == null) return -3;
        tagAccess.m_next = m_TagAccessList;
        m_TagAccessList = tagAccess;
        m_nCount++;
        return 0;
    }

    public long GetCount() 
    {
        return m_nCount;
    }

    public SpecTagAccess GetTagAccessByOprCode(long oprCode)
    {
        SpecTagAccess p = m_TagAccessList;
        while( p != null )
        {
            if( p.m_AccessCode == oprCode )
                return p;
            p = (SpecTagAccess) p.m_next;
        }
        return null; 
    }

    public SpecTagAccess GetTagAccessByExtObj(Object tagAccess)
    {
        SpecTagAccess p = m_TagAccessList;
        while( p != null )
        {
            // Matches by reference identity, not equals(), so only the very object that was
            // attached is found.
            if( p.m_extObj == tagAccess)
                return p;
            p = (SpecTagAccess) p.m_next;
        }
        return null;
    }
    public static SpecTagAccessSet Create() {
        return new SpecTagAccessSet();
    }
}
