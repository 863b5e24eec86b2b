/*
 * Drives ISO 15693 tags through an M201 reader. Each command casts the inherited reader to the
 * M201 driver, writes a two-byte command word and its parameters into a send buffer, and returns
 * the status from the driver's transceive routine. Inventory, CmdReset and CmdSelect hold the
 * driver's sync lock while they use its shared pbSnd/pbRecv buffers; the transparent read and
 * write build their own packets instead. Connect turns connection parameters into a tag handle,
 * and in address mode 2 selects the tag first. FormatProtocolFlag builds a flag byte that callers
 * can pass to the transparent calls, and CheckTransparentReadResult decodes their replies.
 */
package com.milerio.spec.m201;

import com.milerio.anapi.GFunction;
import com.milerio.l0.L0_APL_ISO15693;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

/**
 * @ingroup ISO15693
 *
 * ISO 15693 application protocol.
 *
 * The entry routine of operating ISO 15693 tags.
 *
 */
public class AN_M201_APL_ISO15693 extends L0_APL_ISO15693
{

    /**
     * Returns a new instance on each call.
     */
    public static AN_M201_APL_ISO15693 create()
    {
        return new AN_M201_APL_ISO15693();
    }
    /**
     *
     * Inventory tags in a RF field, and get the tags.
     *
     * @param AIType [IN] The inventory type (Please reference \ref apl_iso15693_AIType);
     * @param mTimeout [IN] Command execution timeout, in milliseconds;
     * @param AIPInvnParm [IN] Additional parameters to the ISO 15693-specific ones;
     * @param otherParams [IN] Some other parameters, not used at present;
     *
     * @return 0  Operation succeeds;
     * @return -3  Parameter invalid;
     * @return otherwise the error reported by the reader driver.
     *
     */
    @Override
    public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams)
    {
        // The reader must be an M201 driver; any other reader type throws ClassCastException here.
        DriverM201 driver= (DriverM201)m_reader;

        // The lock guards the shared pbSnd buffer and is released on both return paths below.
        driver.m_syncLock.lock();
        // Clears leftover bytes from the previous command so the packet starts with this command
        // word.
        driver.pbSnd.flush();
        // Only ISO 15693 inventory parameters are accepted; anything else, including null, unlocks
        // and returns -3.
        if ( AIPInvnParm instanceof SpecAIPInvenParamISO15693 )
        {
            SpecAIPInvenParamISO15693 pInvnParam= (SpecAIPInvenParamISO15693)AIPInvnParm;
            // Bit 0 is set only for AIType 2, and bit 1 only when AFI is enabled. For example,
            // AIType 2 with AFI gives 0x03, while AIType 1 without AFI gives 0x00.
            byte InvenMode =0;
            switch ( AIType )
            {
            case 2:
            {
                InvenMode |= 0x01;
            }
            break;
            }
            if( pInvnParam.m_enableAFI )
            {
                InvenMode |= 0x02;
            }
            driver.pbSnd.WriteData((char)0x01F0);
            driver.pbSnd.WriteData(InvenMode);

            // The AFI part is a byte 1 followed by the AFI value, and it is left out entirely when
            // AFI is disabled.
            if( pInvnParam.m_enableAFI )
            {
                driver.pbSnd.WriteData((byte)(1));
                driver.pbSnd.WriteData(pInvnParam.m_AFI);
            }
            // Only the send buffer and timeout are passed, so the reply is handled inside
            // InventoryTransceive.
            int iret= driver.InventoryTransceive(driver.pbSnd, mTimeout);
            driver.m_syncLock.unlock();
            return iret;
        }
        driver.m_syncLock.unlock();
        return -3;
    }

    /**
     * Builds a tag handle from the parameters. Mode 0 keeps an all-zero UID, modes 1 and 2 copy
     * the first 8 UID bytes through BytesReverse, and mode 2 also selects the tag on the reader.
     * Returns -3 for null parameters, -4 for any other mode, or the Select error.
     */
    public int Connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut)
    {

        byte[] uid = new byte[8];
        // A non-null Params of another type throws ClassCastException here rather than returning
        // -3.
        SpecConnPrmsISO15693 iso15693Prm = (SpecConnPrmsISO15693)Params;
        if ( iso15693Prm==null )
            return -3;

        if ( iso15693Prm.m_AddrMode==1 )
        {
            // m_UID must hold at least 8 bytes; BytesReverse works on the local copy, so the
            // caller's array is untouched.
            System.arraycopy(iso15693Prm.m_UID, 0, uid, 0, uid.length);
            GFunction.BytesReverse(uid, uid.length);
        }
        else if ( iso15693Prm.m_AddrMode==0 )
        {
            // no UID needed for this address mode
        }
        else if ( iso15693Prm.m_AddrMode==2 )
        {

            System.arraycopy(iso15693Prm.m_UID, 0, uid, 0, uid.length);
            GFunction.BytesReverse(uid, uid.length);
            // When Select fails, the method returns before any handle is created and hOut is left
            // as it was.
            int iret= CmdSelect(uid);
            if ( iret!=0 ) return iret;
        }
        else return -4;

        // If Create_2 yields null, that null is still stored in hOut and 0 is returned.
        L0_ISO15693_PICC_HANDLE h = L0_ISO15693_PICC_HANDLE.Create_2();


        if ( h!=null )
        {

            h.m_picc = picc;
            h.m_AddressMode = iso15693Prm.m_AddrMode;
            // The handle keeps the UID in the same byte order that was sent with Select.
            System.arraycopy(uid, 0, h.m_uid, 0, 8);

        }

        hOut.setTagHandle(h);

        return (0);
    }

    /**
     * Clears both shared buffers, sends command 0x26F0 with a zero parameter byte and waits at
     * most 500 ms.
     */
    public int CmdReset()
    {

        DriverM201 driver= (DriverM201)m_reader;

        driver.m_syncLock.lock();

        driver.pbSnd.flush();
        driver.pbRecv.flush();

        driver.pbSnd.WriteData((char)0x26F0);
        driver.pbSnd.WriteData((byte)0x00);
        char cmd = 0x26F0;
        int iret= driver.transceive(cmd, driver.pbSnd, driver.pbRecv,500L,false);
        driver.m_syncLock.unlock();
        return iret;
    }

    /**
     * Sends command 0x25F0 with a fixed byte 1 followed by exactly 8 UID bytes, so uid must hold
     * at least 8 bytes.
     */
    private int CmdSelect(byte[] uid)
    {

        DriverM201 driver= (DriverM201)m_reader;
        driver.m_syncLock.lock();

        driver.pbSnd.flush();
        driver.pbRecv.flush();

        driver.pbSnd.WriteData((char)0x25F0);
        driver.pbSnd.WriteData((byte)0x01);
        driver.pbSnd.WriteData(uid,0,8);

        char cmd = 0x25F0;
        int iret= driver.transceive(cmd, driver.pbSnd, driver.pbRecv,500L,false);
        driver.m_syncLock.unlock();

        if ( iret!=0 ) return iret;

        return 0;
    }

    /**
     * High rate adds 0x02, double subcarrier 0x01, protocol extension 0x08 and option 0x40.
     * Address mode 1 adds 0x20 and mode 2 adds 0x10, and other modes add nothing. For example,
     * high rate with mode 1 and option gives 0x02|0x20|0x40 = 0x62.
     */
    public byte FormatProtocolFlag(boolean isHighRate,boolean isDoubleSubc,int addrMode,boolean protoExt,boolean option)
    {
        byte flag=0;
        if ( isHighRate ) flag |= 0x02;
        if ( isDoubleSubc ) flag |=0x01;
        if ( protoExt ) flag |= 0x08;
        switch ( addrMode )
        {
        case 1:
            flag |= 0x20;
            break;
        case 2:
            flag |= 0x10;
            break;
        }
        if ( option ) flag |=0x40;

        return flag;
    }

    /**
     * @brief 对透明数据读取模块
     * @param flag 非AFI标记紧跟的是UID
     * @param snd 数据,包括标志位01开始即可
     * @param recv 长度+数据,有时还会有stopdelay(标签读取耗时,uint32),如果均没有,代表没读到
     */
    public int TransparentRead(byte flag,BufferPack snd,BufferPack recv,char timeout)
    {
        // The packet is command 0x02FC, the flag, one length byte and the payload. The payload
        // length must fit in one byte, because the cast keeps only its low 8 bits.
        DriverM201 driver= (DriverM201)m_reader;
        BufferPack snd_packet = new BufferPack();
        snd_packet.WriteData((char)0x02FC);
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)snd.readable_length());
        snd_packet.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());
        char cmd = 0x02FC;
        // Waits timeout plus 300 ms. recv is returned unparsed, so callers decode it, for example
        // with CheckTransparentReadResult.
        int iret= driver.transceive(cmd, snd_packet, recv,(long)timeout+300,false);
        if ( iret!=0 ) return iret;
        return 0;
    }
    /*
         @brief 透明数据写入,收到标签答复后,阅读器即返回结果,不等数据写完成
         @param flag 非AFI标记紧跟的是UID
         @param snd 读写器发送+标签返回均有
         @param delay 读写器会按照delay-50 发送停止
        */
    public int TransparentWrite(byte flag,BufferPack snd,long delay)
    {
        // Uses the same layout as TransparentRead with a trailing delay byte; only the low 8 bits
        // of delay are sent, so 300 becomes 44.
        DriverM201 driver= (DriverM201)m_reader;

        BufferPack snd_packet = new BufferPack();
        BufferPack recv = new BufferPack();
        snd_packet.WriteData((char)0x01FC);
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)snd.readable_length());
        snd_packet.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());
        snd_packet.WriteData((byte)delay);
        char cmd = 0x01FC;
        int iret= driver.transceive(cmd, snd_packet, recv,500L,false);
        if ( iret!=0 ) return iret;
        // Passing 0 means any reply with a clear error bit counts as success, whatever follows it.
        return CheckTransparentReadResult(recv,0);
    }

    /**
     * The first byte is a flag. If its bit 0 is set and exactly one byte follows, that byte is
     * returned as the error. If bit 0 is clear, the reply succeeds when bytesNeedRecv is 0 or
     * exactly that many bytes remain. Every other case, including an empty reply, returns -27.
     */
    public int  CheckTransparentReadResult(BufferPack recvpck,long bytesNeedRecv)
    {
        if ( recvpck.readable_length() > 0 )
        {
            byte flag = recvpck.ReadData();
            if( (flag&0x01) > 0 ){
                if( recvpck.readable_length() == 1 ) {
                    byte error = recvpck.ReadData();
                    // The error byte is returned as a signed value, so codes above 0x7F come back
                    // negative; 0x80 gives -128.
                    return error;
                }
            }else{
                if( bytesNeedRecv == 0 ) return 0;
                if( recvpck.readable_length() == bytesNeedRecv ) return 0;
            }
        }
        return -27;
    }
}
