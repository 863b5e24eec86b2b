/*
 * Binds ICODE SLI tags on an M201 reader to the shared ISO 15693 code. Connect checks that the
 * reader and application layer are set, then delegates to the application layer, which builds the
 * handle that Access later passes to the shared access routine.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLI;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_ICODESLI extends L0_PICC_ICODESLI {

    public static AN_M201_PICC_ICODESLI create()
    {
        return new AN_M201_PICC_ICODESLI();
    }

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut)

    {

        DriverM201 driver= (DriverM201)m_reader;
        // Both checks return -1 before any reader traffic.
        if ( driver==null ) return -1;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)m_apl;
        if ( apl==null ) return -1;

        int iret= apl.Connect(this,Params,hOut);
        return iret;
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h)
    {
        // Nothing is released on disconnect.
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {

        return (AN_M201_ISO15693PICCAccess.TagAccess(h, tagAccess));
    }

    @Override
    public long GetHardId()
    {
        return 0x01;
    }

}
