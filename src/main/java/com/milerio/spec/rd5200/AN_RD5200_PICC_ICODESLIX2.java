/*
 * Connects the RD5200 reader to an ICODE SLIX2 tag through the ISO15693 application layer. Before
 * connecting, it may rewrite the reader's configuration block 2. Commands then run through the
 * shared ISO15693 access routine. Encoding and decoding use the same generic-then-ICODE-SLI codec
 * chain as the other ICODE classes. The reader field m_lastConnectTagTypeStore decides whether the
 * configuration step runs at all.
 */
package com.milerio.spec.rd5200;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class AN_RD5200_PICC_ICODESLIX2 extends L0_PICC_ICODESLIX2{
	public AN_RD5200_PICC_ICODESLIX2(){}
	public static AN_RD5200_PICC_ICODESLIX2 create()
	{
		return new AN_RD5200_PICC_ICODESLIX2();
	}
	public int Connect(SpecConnectParams Params,TagOperateHandle hOut)
	{
		DriverM201 reader = (DriverM201)this.m_reader;
		if(reader != null)
		{
			AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693)this.m_apl;
			if(apl != null)
			{
				// Reconfigure the reader unless the last connected tag type was already this one
				if(reader.m_lastConnectTagTypeStore != 10L)
				{
					// Reads configuration block 2 into a 14-byte buffer. A nonzero read status is
					// returned at once, and the tag is not connected.
					byte[] cfgdata = new byte[14];
					int iret = reader.ReadCfgBlock(2, cfgdata);
					if(iret != 0)
					{
						return iret;
					}
					// The block is written back only when byte 2 or byte 3 differs, so an already
					// matching reader costs no write. The other twelve bytes go back exactly as
					// they were read.
					if(cfgdata[2] != 0x04 || cfgdata[3] != 0x02)
					{
						cfgdata[2] = 0x04;
						cfgdata[3] = 0x02;
						int iret1 = reader.WriteCfgBlock(2, cfgdata);
						if(iret1 != 0)
						{
							return iret1;
						}
					}
				}
				// Reached directly, without touching the configuration, when
				// m_lastConnectTagTypeStore already equals 10.
				int iret = apl.Connect(this,Params,hOut);
				return iret;
			}
		}
		return -1;
	}
	public int Disconnect(L0_PICC_HANDLE h)
	{
		return 0;
	}
	public int Access(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		return AN_RD5200_ISO15693PICCAccess.TagAccess(h, tagAccess);
	}
	public boolean EncodeTagAccessSpec(SpecTagAccess pAccess,BufferPack pbData)
	{
		AN_RD5200_APL_ISO15693 p = (AN_RD5200_APL_ISO15693)this.m_apl;
		if(p.ISO15693_EncodeTagAccessSpec(pAccess, pbData))
		{
			return true;
		}
		if(p.ICODESLI_EncodeTagAccessSpec(pAccess, pbData))
		{
			return true;
		}
		return false;
	}
	// -7 means the decoder does not handle this access; try the next one
	public int DecodeTagAccessSpec(BufferPack src,char opc,long sta,SpecTagAccess pAccess)
	{
		AN_RD5200_APL_ISO15693 p = (AN_RD5200_APL_ISO15693)this.m_apl;
		int iret = p.ISO15693_DecodeTagAccessSpec(src, opc, sta, pAccess);
		if(iret != -7)
		{
			return iret;
		}
		int iret1 = p.ICODESLI_DecodeTagAccessSpec(src, opc, sta, pAccess);
		if(iret1 != -7)
		{
			return iret1;
		}
		return -7;
	}
}
