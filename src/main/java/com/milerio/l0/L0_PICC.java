/*
 * Base for a tag implementation: subclasses identify a tag from probe data, connect to it,
 * disconnect from it, access it and report an id and names. The encode and decode hooks default to
 * doing nothing, returning false and returning -4.
 */
package com.milerio.l0;

import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public abstract class L0_PICC 
{
    public L0_PICC()
    {
        m_apl = null;
        m_reader = null;
    }

    // 探测电子标签
    public abstract boolean Identify(L0_IdentifyData pIdfData);
	
    // 连接电子标签
    public abstract int Connect(SpecConnectParams params, TagOperateHandle hOut);
	
    // 断开与电子标签的连接
    public abstract int Disconnect(L0_PICC_HANDLE h);
	
    // 指定电子标签读写操作
    public abstract int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess);
	
    public void EncodeTagAccessSetSpec(SpecTagAccessSet tagAccessSet, BufferPack pbData) 
    { return; }
	
    public boolean EncodeTagAccessSpec(SpecTagAccess pCommand, BufferPack commandParameters)
    { return false; }
	
    public int DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess)
    { return -4; }
	
    // 获取电子标签实现标识
    public abstract long GetId();
	
    // 获取电子标签实现名称
    public abstract String GetName();
	
    // 获取电子标签实现描述
    public abstract String GetDesc();
	
    // 获取硬件ID
    public long GetHardId() 
    { return 0; }
	
    /**
     * Both references start null. L0_PICC_NTAG21x casts m_reader to ADReader before sending
     * commands, so the field must be set before those calls.
     */
    public Object m_apl;
    public Object m_reader;
}
