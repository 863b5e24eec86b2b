/*
 * Connects ICODE SLIX2 tags through the ISO 15693 application layer, but may first adjust the M201
 * reader's configuration block 2. Unless the driver's last connected tag type is 0x0A, it reads
 * the block. If bytes 2 and 3 are not 4 and 2, it writes those values back before connecting.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_ICODESLIX2 extends L0_PICC_ICODESLIX2 {

    public static AN_M201_PICC_ICODESLIX2 create()
    {
        return new AN_M201_PICC_ICODESLIX2();
    }

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut)
    {
        DriverM201 driver= (DriverM201)m_reader;
        if ( driver==null ) return -1;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)m_apl;
        if ( apl==null ) return -1;

        // When the driver has recorded type 0x0A, the configuration read is skipped; nothing in
        // this class updates that field.
        if ( driver.m_lastConnectTagTypeStore != 0x0A )
        {
            byte[] cfgdata = new byte[14];
            int iret= driver.ReadCfgBlock(2, cfgdata);
            if ( iret!=0 ) return iret;
            if( cfgdata[2+0] != 4 || cfgdata[2+1] != 2 ){
                cfgdata[2+0] = 4;
                cfgdata[2+1] = 2;
                // Only bytes 2 and 3 change and the other read bytes go back unchanged; a failed
                // read or write aborts the connect with its error.
                int iret1= driver.WriteCfgBlock(2, cfgdata);
                if ( iret1!=0 ) return iret1;
            }
        }

        int iret= apl.Connect(this,Params,hOut);
        return iret;
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h)
    {
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {

        return (AN_M201_ISO15693PICCAccess.TagAccess(h, tagAccess));
    }


}
