/*
 * Registry of air-protocol implementations, unique by GetId and kept in registration order, with
 * lookups by id, by hardware id or by position.
 */
package com.milerio.l0;

import java.util.Vector;

@SuppressWarnings("unused")
public class L0_RFID 
{
	private Vector<L0_APL> m_aplList;
	
	public L0_RFID() 
	{ 
		m_aplList = new Vector<L0_APL>();
	}
	
	// 注册空中接口协议
	public void RegisterAPL(L0_APL apl)
	{
	   if (apl==null) return;

	   int i;
	   // As in L0_APL.RegisterPicc, reaching the end of the loop means no id matched, and only
	   // then is the protocol added. Null entries are skipped.
	   for ( i=0; i<m_aplList.size(); i++)
	   {
	     L0_APL p = m_aplList.get(i);
	     if (p==null) continue;
	     if (p.GetId() == apl.GetId()) break;
	   }
	   if (i>=m_aplList.size())
	     m_aplList.add(apl);
	}

	// 获取已注册的空中接口协议
	L0_APL GetAPLByIndex(long index)
	{
	  // A negative index passes this test and makes Vector.get throw.
	  if (index >= m_aplList.size()) return null;
	  return m_aplList.get((int)index);
	}

	// 获取空中接口协议实现对象
	public L0_APL GetAPL(long Id)
	{
	  for (int i=0; i<m_aplList.size();i++)
	  {
	      L0_APL p = m_aplList.get(i);
	      if (p == null) continue;
	      if (p.GetId() == Id) return p;
	  }
	  return null;

	}
	// 获取空中接口协议实现对象
	public L0_APL GetAPLByHardID(long hardID)
	{
		  for (int i=0; i<m_aplList.size();i++)
		  {
		      L0_APL p = m_aplList.get(i);
		      if (p == null) continue;
		      if (p.GetHardId() == hardID) return p;
		  }
		  return null;

	}

	// 释放已注册的空中接口协议
	public void ReleaseRegisAPL()
	{
	   m_aplList.clear();
	   
	}
}
