/*
 * Connects ST25DV04K tags through the ISO 15693 application layer, like the other M201 tag
 * classes, but routes access requests itself by access code. Code 0 resets through the application
 * layer, and codes 1, 2, 9, 10 and 11 go to ST25DV-specific block routines. Codes 3 to 8 use the
 * generic ISO 15693 access, and codes 160 to 164 and 169 go to configuration, GPO and password
 * routines. Any other code returns -22.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ST25DV04K_JF;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_ST25DV04K_JF extends L0_PICC_ST25DV04K_JF {

    public static AN_M201_PICC_ST25DV04K_JF create()
    {
        return new AN_M201_PICC_ST25DV04K_JF();
    }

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
    public int Disconnect(L0_PICC_HANDLE h)
    { return 0; }


    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret;
        // Code 0 does not use the handle; it only calls CmdReset, which sends its command under
        // the driver's lock.
        if( tagAccess.m_AccessCode == 0 )
        {
            AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)m_apl;
            iret= apl.CmdReset();
        }
        else if ( tagAccess.m_AccessCode == 10 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV_ReadSingleBlks(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 11 )
            iret= AN_M201_ISO15693PICCAccess.STDV25_WriteSingleBlks(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 1 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV_ReadMultiBlks(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 2 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV_WriteMultipleBlks(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 9 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV_LockMutiBlks(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 3 ||
                tagAccess.m_AccessCode == 4 ||
                tagAccess.m_AccessCode == 5 ||
                tagAccess.m_AccessCode == 6 ||
                tagAccess.m_AccessCode == 7 ||
                tagAccess.m_AccessCode == 8 )

            iret= AN_M201_ISO15693PICCAccess.TagAccess(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 160 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV04K_ReadConfiguration(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 161 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV04K_WriteConfiguration(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 162 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV04K_ReadDynamicConfiguration(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 163 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV04K_WriteDynamicConfiguration(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 164 )
            iret= AN_M201_ISO15693PICCAccess.ST25DV04K_ManageGPO(h,tagAccess);

        else if ( tagAccess.m_AccessCode == 169 )

            iret= AN_M201_ISO15693PICCAccess.ST25DV04K_PresentPassword(h,tagAccess);

        else iret=-22;
        // Every branch assigns iret, so the routine's result or -22 is returned unchanged.
        return iret;
    }
}
