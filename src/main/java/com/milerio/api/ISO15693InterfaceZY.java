/*
 * Adapts the ISO 15693 interface onto a reader reached through ReaderInterfaceZY, turning each tag
 * operation into one zyReader Reader_*_15693 call. ISO15693_Connect must run first: it stores the
 * reader handle and picks the connect mode from the address mode, and every later tag command
 * reads both fields. Until that handle is set, the guarded methods return -7. Reader status codes
 * come back negated, so 0 still means success. Some NXP-specific methods return -7 without
 * touching the reader.
 */
package com.milerio.api;

import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.tag.TagInformation;
import com.evvivik.readlib.util.Utils;
import com.milerio.util.InvenParamSpec;

import java.util.ArrayList;
import java.util.Iterator;

public class ISO15693InterfaceZY extends ISO15693Interface {

    /**
     * Set only by ISO15693_Connect and never cleared, so the null guards catch calls made before
     * the first connect.
     */
    ReaderInterfaceZY readerInterfaceZY = null;
    /**
     * Passed as the second argument to every tag command except disconnect and reset; Connect maps
     * address_mode 0, 1 and 2 to 162, 161 and 163, and any other mode keeps the current value.
     */
    public int contectModule=161;//连接模式(默认161)
    @Override
    public Object ISO15693_CreateInvenParam(Object hInvenParamSpecList,
                                          byte AntennaID,
                                          Boolean en_afi,
                                          byte afi,
                                          byte slot_type) {
        // The handle must be an ArrayList of InvenParamSpec; anything else fails this cast with
        // ClassCastException before the null check below runs.
        ArrayList<InvenParamSpec> InvenParamSpecList =(ArrayList<InvenParamSpec>) hInvenParamSpecList;
        InvenParamSpec invenParamSpec=new InvenParamSpec();
        invenParamSpec.setAgreementNanme("ISO15693");
        invenParamSpec.setAntennaID(AntennaID);
        invenParamSpec.setEn_afi(en_afi);
        invenParamSpec.setAfi(afi);
        invenParamSpec.setSlot_type(slot_type);
        // A null list yields null, and the spec built above is dropped.
        if (hInvenParamSpecList == null)
            return null;
        if (InvenParamSpecList.size() == 0) {
            InvenParamSpecList.add(invenParamSpec);
            return InvenParamSpecList;
        }
        // Removes every existing entry whose protocol name contains "ISO15693" and keeps other
        // protocols. For example, [ISO14443A spec, old ISO15693 spec] becomes [ISO14443A spec, new
        // spec].
        Iterator<InvenParamSpec> item = InvenParamSpecList.iterator();
        while (item.hasNext()) {
            InvenParamSpec invenParamSpec1 = item.next();
            if (invenParamSpec1.getAgreementNanme().contains("ISO15693")) {
               item.remove();
            }
        }
        InvenParamSpecList.add(invenParamSpec);
        return InvenParamSpecList;
    }

    @Override
    public int ISO15693_ParseTagDataReport(Object hTagReport, ISO15693Tag tagData) {
        // The report handle must be a TagAll. The result is 0, or -4 when the tag type string is
        // not one that TagAllGetIso15693ZY knows.
        TagAll tagAll = (TagAll) hTagReport;
        return ISO15693Tag.TagAllGetIso15693ZY(tagData,tagAll);
    }

    @Override
    public String GetTagNameById(long picc_tid) {
        String TagName = null;
        // The long is narrowed to int before matching, so 4294967297 matches case 1. The ids
        // mirror those set by ISO15693Tag.TagAllGetIso15693ZY, and 0 or any unlisted id gives the
        // unknown-tag name.
        switch ((int) picc_tid) {
            case 1:/* NXP ICODE SLI */
                TagName =  "NXP ICODE SLI";
                break;

            case 7:  /* NXP ICODE SLIX */
                TagName = "NXP ICODE SLIX";
                break;

            case 10:  /* NXP ICODE SLIX2 */
                TagName = "NXP ICODE SLIX2";
                break;
            case 2:  /* TI HF-I Plus */
                TagName = "Ti HF-I Plus";
                break;
            case 30: /* INFINeon SRF55V10P */
                TagName = "INFINEON_SRF55V10P";
                break;
            default:
                TagName = "15693 Unknown Tag";
                break;
        }
        return TagName;
    }

    @Override
    public int ISO15693_Connect(ADReaderInterface hr, long tagType, byte address_mode, byte[] uid) {
        switch (address_mode) {
            case (byte) 0x00:
                contectModule = 162;
                break;
            case (byte) 0x01:
                contectModule = 161;
                break;
            case (byte) 0x02:
                contectModule = 163;
                break;
        }
        // The handle's wrapped reader must be a ReaderInterfaceZY; it is kept for all later calls.
        // The connect result below is returned as the reader gives it.
        readerInterfaceZY = (ReaderInterfaceZY) hr.getAnInterface().getAdReaderInterface();
        return readerInterfaceZY.zyReader.Reader_Connect_15693(0, uid);
    }

    @Override
    public int ISO15693_Disconnect() {
        // Leaves readerInterfaceZY set, so methods called after disconnect still reach the reader.
        if(readerInterfaceZY==null)
            return -7;//-7 Invalid handle
        return readerInterfaceZY.zyReader.Reader_DisConnect_15693(0);
    }

    @Override
    public int ISO15693_GetSystemInfo(byte[] uid, byte[] dsfid, byte[] afi, long[] blkSize, long[] numOfBloks, byte[] icRef) {
        if(readerInterfaceZY==null)
            return -7;//-7 Invalid handle
        TagInformation tagInformation=new TagInformation();
        // A nonzero reader code is negated, so reader code 3 returns -3, and none of the output
        // arrays are written.
        int ret=readerInterfaceZY.zyReader.Reader_LabelInformation_15693(0,contectModule,tagInformation);
        if(ret!=0)
            return 0-ret;
        // The decoded UID is copied to the front of the caller's array, which must hold at least
        // that many bytes.
        byte[] taguid= Utils.hexStrToBytes(tagInformation.getUid());
        System.arraycopy(taguid,0,uid,0,taguid.length);
        // DSFID and AFI arrive as hex text; "E0" parses to 224 and is stored as byte -32.
        dsfid[0]=(byte)Integer.parseInt(tagInformation.getDSFID(),16);
        afi[0]=(byte)Integer.parseInt(tagInformation.getAFI(),16);
        // One is added to both reported values, so a reported block count of 27 is returned as 28.
        blkSize[0]=(long) (tagInformation.getBlakSizeOfOne()+1);
        numOfBloks[0]=(long) (tagInformation.getBlakUnm()+1);
        // IC reference is parsed as decimal text, so it must be a string in -128..127.
        icRef[0]=Byte.parseByte(tagInformation.getICref());
        return 0;//操作成功
    }

    @Override
    public int ISO15693_GetSystemInfo(byte[] uid, Byte dsfid, Byte afi, Long blkSize, Long numOfBloks, Byte icRef) {
        if(readerInterfaceZY==null)
            return -7;//-7 Invalid handle
        TagInformation tagInformation=new TagInformation();
        int ret=readerInterfaceZY.zyReader.Reader_LabelInformation_15693(0,contectModule,tagInformation);
        if(ret!=0)
            return 0-ret;
        byte[] taguid= Utils.hexStrToBytes(tagInformation.getUid());
        System.arraycopy(taguid,0,uid,0,taguid.length);
        Utils.ByteToByte(dsfid,new Byte((byte)Integer.parseInt(tagInformation.getDSFID(),16)));
        Utils.ByteToByte(afi,new Byte((byte)Integer.parseInt(tagInformation.getAFI(),16)));
        Long BlakUnm= new Long(tagInformation.getBlakUnm()+1);
        Utils.LongToLong(numOfBloks,BlakUnm);
        Long BlakSizeOfOne=new Long(tagInformation.getBlakSizeOfOne()+1);
        Utils.LongToLong(blkSize,BlakSizeOfOne);
        Utils.ByteToByte(icRef,new Byte(Byte.parseByte(tagInformation.getICref())));
        return 0;//操作成功
    }

    @Override
    public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr, int numOfBlksToRead, Integer numOfBlksRead, byte[] bufBlocks, Long bytesBlkDatRead) {
        if(readerInterfaceZY==null)
            return -7;//   -7 Invalid handle
        if(blkAddr < 0 ||  numOfBlksToRead <= 0 ||bufBlocks == null)
            return -5;//-5 Invalid para
        // The buffer must be exactly 5 bytes per block with security status, or 4 without; 3
        // blocks need 15 or 12 bytes.
        if (readSecSta) {
            if(bufBlocks.length!=numOfBlksToRead * 5)
                return -5;//-5 Invalid para
        } else {
            if(bufBlocks.length!=numOfBlksToRead * 4)
                return -5;//-5 Invalid para
        }
        // The reader is always given room for 5 bytes per block, whatever readSecSta says.
        byte[] readdate=new byte[numOfBlksToRead * 5];
        int ret=readerInterfaceZY.zyReader.Reader_ReadData_15693(0,contectModule,blkAddr,numOfBlksToRead,readdate);
        if(ret!=0)
            return 0-ret;
        if (readSecSta) {
            System.arraycopy(readdate,0,bufBlocks,0,readdate.length);
            Utils.LongToLong(bytesBlkDatRead,new Long(readdate.length));
        } else {
            byte[] readdateNoSecSta=new byte[numOfBlksToRead * 4];
            int j=0;
            // The byte at each multiple of 5 is skipped. For 2 blocks (10 bytes), i jumps 0→1 and
            // 5→6, copying indexes 1-4 and 6-9 into 8 output bytes.
            for (int i=0;i<readdate.length;i++) {
                if(i%5==0) i++;//跳过块安全状态字节
                readdateNoSecSta[j]=readdate[i];
                j++;
            }
            System.arraycopy(readdateNoSecSta,0,bufBlocks,0,readdateNoSecSta.length);
            Utils.LongToLong(bytesBlkDatRead,new Long(readdateNoSecSta.length));
        }
        // Reports the requested block count; the reader call gives no separate count.
        Integer item=new Integer(numOfBlksToRead);
        Utils.IntegerToInteger(numOfBlksRead,item);
        return 0;
    }

    @Override
    public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr, int numOfBlksToRead, long[] numOfBlksRead, byte[] bufBlocks, long[] bytesBlkDatRead) {
        if(readerInterfaceZY==null)
            return -7;//   -7 Invalid handle
        if(blkAddr < 0 ||  numOfBlksToRead <= 0 ||bufBlocks == null)
            return -5;//-5 Invalid para
        if (readSecSta) {
            if(bufBlocks.length!=numOfBlksToRead * 5)
                return -5;//-5 Invalid para
        } else {
            if(bufBlocks.length!=numOfBlksToRead * 4)
                return -5;//-5 Invalid para
        }
        byte[] readdate=new byte[numOfBlksToRead * 5];
        int ret=readerInterfaceZY.zyReader.Reader_ReadData_15693(0,contectModule,blkAddr,numOfBlksToRead,readdate);
        if(ret!=0)
            return 0-ret;
        if (readSecSta) {
            System.arraycopy(readdate,0,bufBlocks,0,readdate.length);
            bytesBlkDatRead[0]=(long)readdate.length;
        } else {
            byte[] readdateNoSecSta=new byte[numOfBlksToRead * 4];
            int j=0;
            // With 3 blocks the 15 read bytes give 12: indexes 0, 5 and 10 are skipped.
            for (int i=0;i<readdate.length;i++) {
                if(i%5==0) i++;//跳过块安全状态字节
                readdateNoSecSta[j]=readdate[i];
                j++;
            }
            System.arraycopy(readdateNoSecSta,0,bufBlocks,0,readdateNoSecSta.length);
            bytesBlkDatRead[0]=(long)readdateNoSecSta.length;
        }
        numOfBlksRead[0]=(long)numOfBlksToRead;
        return 0;
    }

    @Override
    public int ISO15693_WriteMultipleBlocks(int blkAddr, int numOfBlks, byte[] newBlksData) {
        if(readerInterfaceZY==null)
            return -7;//   -7 Invalid handle
        if(blkAddr < 0 ||  numOfBlks <= 0 )
            return -5;//-5 Invalid para
        // Data must be exactly 4 bytes per block, so 2 blocks need 8 bytes.
        if(newBlksData.length!=numOfBlks*4)
            return -5;//-5 Invalid para
        int ret=readerInterfaceZY.zyReader.Reader_WriteData_15693(0, contectModule, blkAddr, numOfBlks, newBlksData);
        // Negating maps reader success 0 to 0 and reader code n to -n.
        return 0-ret;
    }

    @Override
    public int ISO15693_LockMultipleBlocks(int blkAddr, int numOfBlks) {
        if(readerInterfaceZY==null)
            return -7;//   -7 Invalid handle
        if(blkAddr < 0 ||  numOfBlks <= 0 )
            return -5;//-5 Invalid para
        int ret=readerInterfaceZY.zyReader.Reader_LockData_15693(0, contectModule, blkAddr, numOfBlks);
        return 0-ret;
    }

    @Override
    public int ISO15693_WriteDSFID(byte dsfid) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        // Masking passes the byte as 0..255, so (byte)0xE0 is sent as 224 instead of -32.
        int ret=readerInterfaceZY.zyReader.Reader_WriteDSFID_15693(0, contectModule, dsfid&0xff);
        return 0-ret;
    }

    @Override
    public int ISO15693_LockDSFID() {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        int ret=readerInterfaceZY.zyReader.Reader_LockDSFID_15693(0, contectModule);
        return 0-ret;
    }

    @Override
    public int ISO15693_WriteAFI(byte afi) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        // Same 0..255 masking as WriteDSFID.
        int ret=readerInterfaceZY.zyReader.Reader_WriteAFI_15693(0, contectModule, afi&0xff);
        return 0-ret;
    }

    @Override
    public int ISO15693_LockAFI() {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        int ret=readerInterfaceZY.zyReader.Reader_LockAFI_15693(0, contectModule);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_EableEAS() {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        int ret=readerInterfaceZY.zyReader.Reader_EnableEAS_15693(0, contectModule);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_DisableEAS() {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        int ret=readerInterfaceZY.zyReader.Reader_UnenableEAS_15693(0, contectModule);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_LockEAS() {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        int ret=readerInterfaceZY.zyReader.Reader_LockEAS_15693(0, contectModule);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_EASCheck(Byte EASFlag) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        StringBuffer state = new StringBuffer();
        // The reader reports the EAS state as text; a nonzero code leaves EASFlag unchanged.
        int ret=readerInterfaceZY.zyReader.Reader_CheckEAS_15693(0, contectModule,state);
        if(ret==0) {
            // Text containing the marker string gives flag 1; any other text gives 0.
            if (state.toString().contains("使能")) {
                Byte s=new Byte((byte)1);
                Utils.ByteToByte(EASFlag,s);
            } else {
                Byte s=new Byte((byte)0);
                Utils.ByteToByte(EASFlag,s);
            }
        }
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_EASCheck(byte[] EASFlag) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        StringBuffer state = new StringBuffer();
        int ret=readerInterfaceZY.zyReader.Reader_CheckEAS_15693(0, contectModule,state);
        if(ret==0) {
            // Same text test as the Byte overload, written to element 0.
            if (state.toString().contains("使能")) {
                EASFlag[0]=1;
            } else {
                EASFlag[0]=0;
            }
        }
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_GetRandomNum(int[] random) {
        // The value is made locally without contacting the tag; Math.random() in [0,1) gives
        // 1..10, for example 0.95 → 10.5 → 10.
        random[0]=(int)(Math.random()*10+1);
        return 0;
    }

    @Override
    public int NXPICODESLI_SetPassword(byte pwdNo, int random, long pwd) {
        return -7;
    }

    @Override
    public int NXPICODESLI_WritePassword(byte pwdNo, long pwd) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        // Only the low 32 bits of pwd are sent, so 0x100000001 becomes 1.
        int ret=readerInterfaceZY.zyReader.Reader_keyReset_15693(0, contectModule,(int)pwd);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_LockPassword(byte pwdNo) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        int ret=readerInterfaceZY.zyReader.Reader_keyLock_15693(0, contectModule);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_PasswordProtect(byte bandType) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        int zybandType=0;
        // Only band types 0 and 1 are accepted, sent to the reader as 14 and 10; anything else
        // returns -5 before any reader call.
        switch (bandType){
            case 0:
                zybandType=14;
                break;
            case 1:
                zybandType=10;
                break;
            default:
              return -5;//-5 Invalid para
        }
        int ret=readerInterfaceZY.zyReader.Reader_keyProtect_15693(0, contectModule,zybandType);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_GetRandomAndSetPassword(byte pwdNo, long pwd) {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        // Authenticates with the low 32 bits of pwd through the reader's key call.
        int ret=readerInterfaceZY.zyReader.Reader_keyAuthentication_15693(0, contectModule,(int)pwd);
        return 0-ret;
    }

    @Override
    public int NXPICODESLI_WriteEASID(int EASID) {
        return -7;
    }

    @Override
    public int NXPICODESLI_ReadSignature(byte[] signature) {
        return -7;
    }

    @Override
    public int NXPICODESLI_Enable64BitPwd() {
        return -7;
    }

    @Override
    public int NXPICODESLI_ProtectPage(byte PPPointer, byte protSta) {
        return -7;
    }

    @Override
    public int NXPICODESLI_LockPageProtection(byte pageAddr) {
        return -7;
    }

    @Override
    public int NXPICODESLI_Destroy(long pwd) {
        return -7;
    }

    @Override
    public int NXPICODESLI_EnblePrivacy(long pwd) {
        return -7;
    }

    @Override
    public int NXPICODESLI_PresetCounter(int initCnt, boolean enReadPwdProtect) {
        return -7;
    }

    @Override
    public int NXPICODESLI_IncrementCounter() {
        return -7;
    }

    @Override
    public int ISO15693_Reset() {
        if(readerInterfaceZY==null)
            return -7;//  -7 Invalid handle
        // Unlike the tag commands, this call does not pass the connect mode.
        int ret=readerInterfaceZY.zyReader.Reader_Reset_15693(0);
        return 0-ret;
    }
}
