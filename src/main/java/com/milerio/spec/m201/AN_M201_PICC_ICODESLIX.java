/*
 * Adapts ICODE SLIX tags on an M201 reader. Connect checks that the reader and application layer
 * exist before delegating to the ISO 15693 application layer. Every access goes to the shared ISO
 * 15693 routine with the handle that Connect produced.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_ICODESLIX extends L0_PICC_ICODESLIX {
    public static AN_M201_PICC_ICODESLIX create()
    {
        return new AN_M201_PICC_ICODESLIX();
    }

    /**
     * 创建连接，以获取L0_PICC_HANDLE实例
     */
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut)
    {
        // A reader that is set but is not an M201 driver throws ClassCastException instead of
        // returning -1.
        DriverM201 driver= (DriverM201)m_reader;
        if ( driver==null ) return -1;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)m_apl;
        if ( apl==null ) return -1;

        int iret= apl.Connect(this,Params,hOut);
        return iret;
    }


    @Override
    public int Disconnect(L0_PICC_HANDLE h) { return 0; }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        return (AN_M201_ISO15693PICCAccess.TagAccess(h,tagAccess));
    }

    @Override
    public long GetHardId()
    {
        // Fixed hardware id for this tag type; the ICODE SLI class reports 0x01.
        return 0x07;
    }
}
