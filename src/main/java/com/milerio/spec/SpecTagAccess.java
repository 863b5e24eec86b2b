/*
 * One access command for a tag: its operation code, a result code and an optional attached object,
 * with CreateInstance producing a fresh copy.
 */
package com.milerio.spec;

public class SpecTagAccess extends Spec {
	public long			m_AccessCode;	// access command code
	public int			m_ErrorCode;	// 32 bits 
	public Object		m_extObj;		// attached object
    
	
	static public SpecTagAccess Create()
	{
		return new SpecTagAccess();
	}
	public SpecTagAccess CreateInstance()
	{
		// The copy gets no list links and no attached object.
		SpecTagAccess pThis = Create();
		pThis.m_AccessCode = this.m_AccessCode;
		pThis.m_ErrorCode  = this.m_ErrorCode;
		return pThis;
	}
	public 		SpecTagAccess() { m_AccessCode = 0; m_ErrorCode = 0;m_extObj = null; }//construct
}
