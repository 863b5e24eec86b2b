/*
 * Holds up to fifteen tag access descriptions in a singly linked list built by prepending.
 * pMultipleAccess is therefore the most recently added tag, and the SetLastATag and AddLastATag
 * methods edit it. Each tag gets m_TagIndex equal to the count at insertion (0, 1, 2, ...), and
 * GetAccessTag and SeekAccessTag find a tag by walking the list for that index. pCurrentAccess is
 * a separate cursor: it is set to the first tag added and changed afterwards by SeekAccessTag or
 * DeleteAllTag.
 */
package com.milerio.spec;

public class SpecMultipleAccessTagSet extends Spec {
    int m_TagCount = 0;  // how many gnrl tag
    SpecMultipleAccessTag pMultipleAccess = null;
    SpecMultipleAccessTag pCurrentAccess  = null;
    public boolean  	bDefaultAnt = false;  				// 是否使用默认天线
    public boolean      bAllAnt = false;
    public boolean      bAntDelay = false;
    public long         mAntDelayTime = 0;

    int MAX_TAG_COUNT = 15;

    public SpecMultipleAccessTagSet()
    {
        m_TagCount = 0;
    }

    static public SpecMultipleAccessTagSet Create() {
        return new SpecMultipleAccessTagSet();
    }

    public int AddAccessTag(SpecMultipleAccessTag p) {
        SpecMultipleAccessTag pm = null;
        if (m_TagCount >= MAX_TAG_COUNT) {
            return -9;
        }

        // A tag that inherits settings copies them from the head of the list, the tag added just
        // before it. With no earlier tag this returns -3 and the tag is not added.
        if (p.inheritAnt || p.inheritTagType  || p.inhertCmdSet)
        {
            if (m_TagCount <= 0)
                return -3;
            if ((pm = pMultipleAccess) == null)
                return -3;

            if (p.inheritAnt) {
                // Copies only mAntennaCout entries of the earlier tag; entries beyond that in p
                // keep their old values.
                System.arraycopy(pm.mAntennas, 0, p.mAntennas, 0, pm.mAntennaCout);
                p.mAntennaCout = pm.mAntennaCout;
            }

            if (p.inheritTagType) {
                p.aip_type = pm.aip_type;
                p.mTagType = pm.mTagType;
            }

            if (p.inhertCmdSet) {
                // 上一标签 命令属性 复制
                p.DeleteAllCommand();
                pm.MoveFirstCommand();
                SpecTagAccess pCmd = null;
                while ((pCmd = pm.GetCurrentCommand()) != null) {
                    // Each command is cloned, so the two tags never share command objects.
                    // AddCommand then sets every clone's error code to -17, whatever the source
                    // held.
                    p.AddCommand(pCmd.CreateInstance());
                    if (!pm.MoveNextCommand())
                        break;
                }
                // Both cursors are rewound so later walks of either tag start at its first
                // command.
                pm.MoveFirstCommand();
                p.MoveFirstCommand();
            }
        }

        p.m_next = pMultipleAccess;
        pMultipleAccess = p;
        p.m_TagIndex = m_TagCount;

        m_TagCount++;

        // Only the first tag added becomes current; later tags leave the cursor where it is.
        if(pCurrentAccess == null)		pCurrentAccess = p;
        return 0;
    }

    public void DeleteAllTag() {
        SpecMultipleAccessTag p = pMultipleAccess;
        SpecMultipleAccessTag q;
        while (p != null) {
            q = (SpecMultipleAccessTag) p.m_next;
            p = q;
        }
        pMultipleAccess = null;
        pCurrentAccess	= null;
        m_TagCount = 0;
    }

    public SpecMultipleAccessTag GetAccessTag(int idx) {
        SpecMultipleAccessTag p = pMultipleAccess;
        while (p != null) {
            if (p.m_TagIndex == idx)
                return p;
            p = (SpecMultipleAccessTag) p.m_next;
        }

        return null;
    }

    public int GetTagCount() {
        return m_TagCount;
    }

    public int SetLastATagTagType(long TagType) {
        if (pMultipleAccess == null)
            return -3;
        (pMultipleAccess).mTagType = TagType;
        return 0;
    }

    public int SetLastATagAntennas(byte[] ant, byte antCnt) {
        if (pMultipleAccess == null)
            return -3;

        (pMultipleAccess).mAntennaCout = antCnt;
        // antCnt is a signed byte, so it must be 0 to 127 and no larger than ant.length or the
        // 128-byte antenna array, otherwise arraycopy throws.
        System.arraycopy(ant, 0, pMultipleAccess.mAntennas, 0, antCnt);

        return 0;
    }

    public int AddLastATagAccessCommand(SpecTagAccess hCommand) {
        if (pMultipleAccess == null)
            return -3;
        return (pMultipleAccess).AddCommand(hCommand);
    }

    public int SeekAccessTag(int idx) {
        SpecMultipleAccessTag p = pMultipleAccess;
        while (p != null) {
            if (p.m_TagIndex == idx) {
                pCurrentAccess = p;
                return 0;
            }
            p = (SpecMultipleAccessTag) p.m_next;
        }
        return -3;
    }

    public SpecMultipleAccessTag GetCurrentAccessTag() {
        return pCurrentAccess;
    }
}
