/*
 * Sends EAS enable, disable, lock and check requests for an ICODE SLI tag through an RD5100Net
 * driver. Every method writes the same request: antenna, tag type id, a command code, address
 * mode, the first 8 UID bytes and a trailing zero byte. It then returns the driver's transceive
 * status. Only the check method turns that status into a result, which it stores on the
 * SpecEASCheck access object.
 */
package com.milerio.spec.rd5100net;

import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.l0.L0_ISO15693_PICC;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRD5100Net;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class RD5100NETTagIcodesliCommands {
	
	public static int CmdEnableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess)//启用EAS
	{
		// A null handle or access object returns -3 before any cast or I/O runs.
		if(h==null || tagAccess==null)
		{
			return -3;
		}
		// The handle must be an ISO 15693 handle bound to a DriverRD5100Net reader and an ISO
		// 15693 tag, or these casts throw ClassCastException.
		DriverRD5100Net prdr=(DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC=(L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc=(L0_ISO15693_PICC)h.m_picc;
		// Each call allocates fresh 50 KiB send and receive buffers, so calls share no buffer
		// state.
		BufferPack snd_packet=new BufferPack(1024*50);
		BufferPack recv_packet=new BufferPack(1024*50);
		
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetId());
		// This command code is the only field that differs between the four methods: 13 here, then
		// 14, 15 and 16.
		snd_packet.WriteData((char)13);
		snd_packet.WriteData(hPICC.m_AddressMode);
		// Exactly bytes 0 to 7 of m_uid are sent, so the UID must hold at least 8 bytes.
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0);
		
		// The reply bytes in recv_packet are never read, so success depends only on the status
		// code.
		int iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
		if(iret!=0)
		{
			return iret;
		}
	
		
		return 0;
	}
	
	public static int CmdDisableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess)//禁用EAS
	{
		if(h==null || tagAccess==null)
		{
			return -3;
		}
		DriverRD5100Net prdr=(DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC=(L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc=(L0_ISO15693_PICC)h.m_picc;
		BufferPack snd_packet=new BufferPack(1024*50);
		BufferPack recv_packet=new BufferPack(1024*50);
		
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetId());
		snd_packet.WriteData((char)14);
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0);
		
		int iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
		if(iret!=0)
		{
			return iret;
		}
	
		
		return 0;
	}
	public static int CmdLockEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess)//锁定EAS
	{
		if(h==null || tagAccess==null)
		{
			return -3;
		}
		DriverRD5100Net prdr=(DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC=(L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc=(L0_ISO15693_PICC)h.m_picc;
		BufferPack snd_packet=new BufferPack(1024*50);
		BufferPack recv_packet=new BufferPack(1024*50);
		
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetId());
		snd_packet.WriteData((char)15);
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0);
		
		int iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
		if(iret!=0)
		{
			return iret;
		}
	
		
		return 0;
	}
	public static int CmdEASCheck(L0_PICC_HANDLE h, SpecTagAccess tagAccess)//检查EAS
	{
		if(h==null || tagAccess==null)
		{
			return -3;
		}
		DriverRD5100Net prdr=(DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC=(L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc=(L0_ISO15693_PICC)h.m_picc;
		// tagAccess must be a SpecEASCheck, because the result is written to its m_respFlag.
		SpecEASCheck pAccess = (SpecEASCheck)tagAccess;
		BufferPack snd_packet=new BufferPack(1024*50);
		BufferPack recv_packet=new BufferPack(1024*50);
		
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetId());
		snd_packet.WriteData((char)16);
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0);
		
		byte bEASFlag = 0;
		int iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
		if(iret!=0)
		{
			// Status -17 is mapped to flag 0 and overall success, while any other nonzero status
			// returns at once and leaves m_respFlag untouched.
			if(iret == -17) {
				// no response: EAS not enabled, flag stays 0
			}
			else {
				return iret;
			}
		}
		else {
			bEASFlag=1;//EAS已启用
		}
		// Reached only with status 0 (flag 1) or -17 (flag 0), so callers should read m_respFlag
		// only after a 0 return.
		pAccess.m_respFlag=bEASFlag;
		return 0;
	}

}
