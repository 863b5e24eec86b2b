/*
 * Keeps bytes in a fixed circular array. PushData writes at dwFont, and PopData reads and frees
 * from dwBack, so the stored data is the circular range from dwBack up to but not including
 * dwFont. Offset and Seek do all index arithmetic around the ring, and IsValidPos tells whether an
 * index holds stored data. The search, peek and cursor methods walk that range without consuming
 * it. PushData keeps one slot empty, so at most cb - 1 bytes fit and dwBack == dwFont means empty.
 */
package com.milerio.transport;

public class RingBuffer {
    public static final int  ERR_NONE				= 0;
    public static final int  ERR_SIZE_NOT_ENOUGH 	= 1;
    public static final int  ERR_PUSH_LEN_TOO_SMALL = 2;
    public static final int  ERR_BUFFER_IS_NULL	=3;
    public static final int  ERR_PUSH_TOO_LARGE    =4;

    public static final int OPER_FAIL				=0;		// 失败
    public static final int OPER_OK				=1;		//成功

    public static final int RB_NULL = -1;
    private byte[] m_pBuffer=null;
    /**
     * dwFont is the next write index, dwBack the oldest stored byte, and dwCursor the read
     * position used by the Cursor_ methods.
     */
    private int  dwFont=0,dwBack=0,dwCursor=0;
    private int m_size=0,m_errCode=0;

    public RingBuffer(int cb)
    {
        m_pBuffer=new byte[cb];
        m_size=cb;
        dwFont=0;
        dwBack=0;
    }

    public void Init()
    {
        if(m_pBuffer==null){return;}
        dwFont=0;
        dwBack=0;
        dwCursor= 0;
        m_errCode= ERR_NONE;
    }

    int GetFreeSize()
    {
        if(m_pBuffer==null){return 0;}
        int used=Offset(dwBack,dwFont);
        // One slot is kept free: with cb 8 and 3 bytes stored, this gives 8 - 3 - 1 = 4.
        return m_size-used-1;
    }

    int  PushData( byte[] datBuf, int datLen)
    {
        if(m_pBuffer==null){m_errCode= ERR_BUFFER_IS_NULL;return OPER_FAIL;}
        int used=Offset(dwBack,dwFont);
        if(datLen > (m_size-used-1)){m_errCode= ERR_PUSH_TOO_LARGE;return OPER_FAIL;}
        int tmppos= Seek(dwFont, datLen);
        // When the new front index wraps past the array end, it is smaller than dwFont. With
        // m_size 8, dwFont 6 and 5 bytes, tmppos is 3, so 2 bytes go to indices 6..7 and 3 bytes
        // to 0..2. A wrap that lands exactly on 0 fits in the single copy below.
        if(tmppos < dwFont && tmppos > 0)
        {
            System.arraycopy(datBuf, 0, m_pBuffer, dwFont, datLen-tmppos);
            System.arraycopy(datBuf, datLen - tmppos, m_pBuffer, 0, tmppos);
        }
        else
            System.arraycopy(datBuf, 0, m_pBuffer, dwFont, datLen);
        dwFont=tmppos;
        return OPER_OK;
    }

    /**
     * Returns the forward distance from start to to around the ring. With m_size 8, Offset(6, 2)
     * is 2 - 6 + 8 = 4, and equal indices give 0.
     */
    public int Offset(int start, int to)
    {
        int a = to - start;
        if (a < 0)
        {
            a += m_size;
        }
        return a;
    }

    /**
     * Moves start by ishift with only one wrap, so ishift must lie within -m_size..m_size. With
     * m_size 8, Seek(6, 3) is 1 and Seek(1, -3) is 6. A start outside 0..m_size-1 gives -1.
     */
    public int Seek(int start, int ishift)
    {
        int Len = m_size;
        if (start > Len - 1 || start < 0)
        {
            return -1;
        }
        int newpos = start + ishift;
        if (newpos > Len - 1)
        {
            newpos -= Len;
        }
        if (newpos < 0)
        {
            Len--;
            newpos += (Len + 1);
        }

        return newpos;
    }

    /**
     * True only when ipos lies in the stored range from dwBack up to dwFont, in both the unwrapped
     * and the wrapped layout. An empty buffer has no valid position.
     */
    private boolean IsValidPos(int ipos)
    {
        if(dwBack==dwFont){return false;}
        if(dwFont>dwBack)
        {
            if(ipos< dwBack||ipos>= dwFont)
                return false;
        }
        else
        {
            if(ipos>= dwFont&&ipos< dwBack)
                return false;
        }
        return true;
    }

    /**
     * Counts stored bytes from startpos to endpos, with -1 standing for dwBack and dwFont. endpos
     * may equal dwFont, one past the last byte, but any other end must hold data.
     */
    public int GetLength(int startpos, int endpos)
    {
        if (startpos == -1){startpos= dwBack;}
        if (endpos == -1){endpos= dwFont;}
        if (!IsValidPos(startpos)){return 0;} // 如果起始位置非法则返回无效
        if (endpos != dwFont && !IsValidPos(endpos)){return 0;} // 同样对于结束位置
        return Offset(startpos, endpos);
    }

    public boolean GetBufData(int dwStart, int offset, int dwLen, byte[] byDatBuf)
    {
        int tmppos = Seek(dwStart, offset);
        if (!IsValidPos(tmppos)){return false;}
        int nlen = GetLength(tmppos, -1);
        nlen = (dwLen < nlen ? dwLen : nlen);
        // A range running past the array end is copied in two parts: the tail from tmppos, then
        // the rest from index 0.
        if (tmppos + nlen > m_size)
        {
            int p = m_size - tmppos;
            System.arraycopy(m_pBuffer, tmppos, byDatBuf, 0, p);
            p = Seek(tmppos, nlen);
            System.arraycopy(m_pBuffer, 0, byDatBuf, m_size - tmppos, p);
        }
        else
        {
            System.arraycopy(m_pBuffer, tmppos, byDatBuf, 0, nlen);
        }
        return true;
    }

    public boolean GetBufData(int dwStart, int dwLen, byte[] byDatBuf)
    {
        return GetBufData(dwStart, 0, dwLen, byDatBuf);
    }

    /**
     * Clamps popLen to the stored amount and copies the bytes when datBuf is given. It hands the
     * count to NdkSupport.SetIntegerValue for poped, then frees the bytes by moving dwBack. The
     * result is OPER_OK whatever the amount.
     */
    public int  PopData(byte[] datBuf, int popLen,Integer poped)
    {
        int used=Offset(dwBack,dwFont);
        if(popLen>used){popLen=used;}
        if(datBuf!=null)
            GetBufData(dwBack,popLen,datBuf);
        if(poped!=null)
            NdkSupport.SetIntegerValue(poped,popLen);
        dwBack=Seek(dwBack,popLen);
        return OPER_OK;
    }

    public int GetUsedSize()
    {return Offset(dwBack,dwFont);}

    /**
     * Scans one byte at a time from startpos, where -1 means dwBack. It returns the index of the
     * first byte equal to by, or -1 when the stored data ends first.
     */
    public int SearchByte( int startpos, byte by)
    {
        int pos = -1;
        byte ele[] = new byte[1];
        if (startpos == -1) {startpos = dwBack;}
        if (!IsValidPos(startpos)) {return -1;}
        int next = startpos;
        while (next != -1)
        {
            ele[0] = 0;
            if (!GetBufData(next, 1, ele))
            {
                break;
            }
            if (ele[0] == by)
            {
                pos = next;
                break;
            }
            next = GetNewPos(next, 1);
        }
        return pos;
    }

    /**
     * Returns start moved by iOffSet only when both start and the result hold stored data.
     * Stepping off the last byte therefore gives -1, which ends the search loops.
     */
    public int GetNewPos(int start, int iOffSet)
    {
        if (start == -1) {start = dwBack;}
        int endpos = Seek(start, iOffSet);
        if (IsValidPos(start) && IsValidPos(endpos)) {return endpos;}
        return -1;// 如果新位置非法则表明已经到缓冲尾

    }

    public int SearchWord( int startpos, char wd)
    {
        int pos = -1;
        byte by[] = new byte[2];
        if (startpos == -1){startpos = dwBack;}

        if (!IsValidPos(startpos)){return -1;}
        int next = startpos;
        while (next != -1)
        {
            if (GetLength(next, -1) < 2 || !GetBufData(next, 2, by))
            {break;}
            // Reads the two bytes little-endian: bytes 0x34, 0x12 give the char 0x1234. The masks
            // stop negative bytes from sign-extending into the high bits.
            char val = (char) (by[0] & 0xff |by[1]<<8&0xff00);
            if ( val == wd )
            {
                pos = next; // 获得对应的位置，中断循环退出
                break;
            }
            next = GetNewPos(next, 1); // 未匹配则后移一位继续查找
        }
        return pos;
    }

    public int GoNext(int start)
    {
        if (Offset(dwBack, start) >= Offset(dwBack, dwFont))
        {
            return -1;
        }
        int inext = Seek(start, 1);
        if (Offset(dwBack, inext) >= Offset(dwBack, dwFont))
        {
            return -1;
        }
        return inext;

    }

    public int GetLastErrorCode()
    {
        return m_errCode;
    }

    public int Cursor_MoveFist()
    {
        dwCursor = dwBack;
        if( Offset(dwCursor, dwFont) == 0) {return OPER_FAIL;}
        return OPER_OK;
    }

    /**
     * Advances by one but refuses to reach dwFont, so the cursor stops on the last stored byte.
     */
    public int Cursor_MoveNext()
    {
        int tmp = Seek(dwCursor, 1);
        if (Offset(tmp, dwFont) == 0) {return OPER_FAIL;}
        dwCursor = tmp;
        return OPER_OK;
    }

    private int Cursor_GetOffset()
    {
        return Offset(dwCursor, dwFont);
    }

    public int Cursor_MoveBy(int len)
    {
        // The move must leave the cursor before dwFont: with 5 bytes from the cursor to the front,
        // len may be at most 4.
        if (Cursor_GetOffset() - 1 < len) { return OPER_FAIL;}
        int tmp = Seek(dwCursor, len);
        dwCursor = tmp;
        return OPER_OK;
    }

    public int Cursor_GetMoved()
    {
        return Offset(dwBack, dwCursor);
    }

    public int Cursor_MoveBackBy(int len)
    {
        // Cannot move back past dwBack. Cursor_GetMoved counts the bytes from dwBack to the
        // cursor.
        if (Cursor_GetMoved() < len) {return OPER_FAIL;}
        int tmp = Seek(dwCursor, -len);
        dwCursor = tmp;
        return OPER_OK;
    }

    public int Cursor_MoveTo(int newpos)
    {
        if (Offset(dwBack, newpos) >= Offset(dwBack, dwFont)) {return OPER_FAIL;}
        dwCursor = newpos;
        return OPER_OK;
    }
}
