/*
 * Holds an air protocol's registry of tag implementations in m_piccList, in registration order.
 * RegisterPicc adds tags whose ids are not yet present, GetPicc and GetPiccByHardId find them, and
 * IdentifyTag asks each one in turn whether probe data matches it. Subclasses supply the id, the
 * names and Inventory; the encode, decode and transceive methods return fixed defaults of -1, null
 * and -7 unless overridden.
 */
package com.milerio.l0;

import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagTransc;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

import java.util.Vector;

@SuppressWarnings( value = "unused" )
public abstract class L0_APL 
{
    public L0_APL()
    {
        m_reader = null;
        m_piccList = new Vector<L0_PICC>();
    }
	
    // 注册协议下的某个电子标签实现
    public void RegisterPicc(L0_PICC picc)
    {
        if (picc == null)
        {
            return;
        }

        // i is declared outside the loop so its final value shows whether a duplicate was found.
        // For stored ids 1 and 7, registering another id 7 breaks at i = 1, which is below the
        // size 2, so the call returns and the first registration is kept.
        int i;
        for (i = 0; i < m_piccList.size(); i++)
        {
            L0_PICC p = m_piccList.get(i);
            if (p != null && p.GetId() == picc.GetId())
            {
                break;
            }
        }
        
        if (i < m_piccList.size())
        {
            return;
        }
        
        m_piccList.add(picc);
    }
	
    // 根据ID获取协议下的某个电子标签实现
    public L0_PICC GetPicc(long Id/*PICC ID*/)
    {
        L0_PICC result = null;
        L0_PICC p;

        // Id 0 acts as a wildcard that returns the first registered tag, or null on an empty list,
        // so a lookup for 0 never reaches the id comparison below.
        if (Id == 0)
        {
            if (m_piccList.size() > 0)
            {
                return m_piccList.get(0);
            }
            else
            {

                return null;
            }
        }
        for (int j = 0; j < m_piccList.size(); j++)
        {
            p = m_piccList.get(j);
            if (p != null)
            {
                if (p.GetId() == Id)
                {
                    result = p;
                    break;
                }
            }
        }

        return result;
    }

    public L0_PICC GetPiccByHardId(long Id)
    {
        L0_PICC result = null;
        L0_PICC p;

        // Matches on GetHardId, whose base version returns 0, so asking for 0 returns the first
        // tag that keeps that default.
        for (int j = 0; j < m_piccList.size(); j++)
        {
            p = m_piccList.get(j);
            if (p != null)
            {
                if(p.GetHardId() == Id)
                {
                    result = p;
                    break;
                }
            }
        }

        return result;
    }
	
    // 释放协议下所有电子标签实现
    public void ReleaseRegisPicc()
    {
    	m_piccList.clear();
    }
	
    // 电子标签指定型号探测
    public long IdentifyTag(L0_IdentifyData pIdfData)
    {
        L0_PICC picc;
        int nret = 0;

        // Tags are tried in registration order, and the first whose Identify returns true wins.
        // The result is its id narrowed to int, and 0 when nothing matches or the list is empty.
        for (int j = 0; j < m_piccList.size(); j++)
        {
            picc = m_piccList.get(j);
            if (picc != null)
            {
                if (picc.Identify(pIdfData))
                {
                    nret = (int) picc.GetId();
                    break;
                }
            }
        }

        return nret;
    }
	
    // 盘存参数编码
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec, BufferPack binayData) 
    { 
    	return -1; 
    }
	
    // 获取协议实现标识
    public abstract long GetId(); 
	
    // 获取协议实现名称
    public abstract String GetName(); 
	
    // 获取协议实现描述
    public abstract String GetDesc();
	
    // 获取硬件ID
    public long GetHardId() 
    { 
    	return 0; 
    }
	
    // 从电子标签上盘存到数据解码
    public TagDataReport DecodeInvenTagReport(long antID, long tagId, byte[] pReprtData, long dLen)
    {
        return null;
    }

    public TagDataReport DecodeInvenTagReport(BufferPack reportdata, long nSize)
    {
        return null;
    }

    public int Transceive(L0_PICC_HANDLE h, long accessCode, BufferPack parameters, BufferPack result)
    {
        return -7;
    }


    public int Transceive(L0_PICC_HANDLE hPICC, SpecTagTransc transc)
    {
        return -7;
    }
	


    // 盘存操作实现
    public abstract int Inventory(
    	byte antId, 
    	int loopCount,
        SpecAirProtocInvenParam airParams, 
        SpecInvenParamSet param
    );

    // 阅读器实现对象指针	
    public Object m_reader;

    // 协议下的电子标签实现列表
    protected Vector<L0_PICC> m_piccList;
}
