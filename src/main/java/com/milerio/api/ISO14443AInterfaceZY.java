/*
 * Adapts ISO14443A operations to the ZY reader. It builds inventory parameter lists, turns TagAll
 * inventory reports into ISO14443ATag objects, and forwards MIFARE Classic, Ultralight and NTAG21x
 * commands to the reader's zyReader. The field readerInterfaceZY is the shared state: a connect
 * method sets it, and every block, value, page and NTAG query method acts on the reader that the
 * latest connect stored. Before a connect has stored a reader, those methods return -7 without
 * calling the reader.
 */
package com.milerio.api;

import com.evvivik.readlib.tag.TagAll;
import com.milerio.util.InvenParamSpec;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ISO14443A 模块
 *
 */
public class ISO14443AInterfaceZY extends ISO14443AInterface{
    /**
     * Assigned only by the connect methods. It is null until a connect runs, and it is reset to
     * null when an Ultralight or NTAG21x connect resolves no reader.
     */
    ReaderInterfaceZY readerInterfaceZY = null;


    /**
     * 【功  能】构造盘点对象，已有的ISO14443A盘点对象会被替换。
     * 【参  数】
     *
     * hInvenParamSpecList				[输入/出]：输入[盘点对象结构]的数组对象:InvenParamSpec对象集合。
     * 【返回值】
     * 更新后的InvenParamSpec对象集合
     * null:hInvenParamSpecList为null
     */
    @Override
    public Object ISO14443A_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID)
    {
        ArrayList<InvenParamSpec> InvenParamSpecList=(ArrayList<InvenParamSpec>) hInvenParamSpecList;
        InvenParamSpec invenParamSpec=new InvenParamSpec();
        invenParamSpec.setAgreementNanme("ISO14443A");
        invenParamSpec.setAntennaID(AntennaID);
        if(hInvenParamSpecList==null){
            return null;
        }
        if(InvenParamSpecList.size()==0){
            InvenParamSpecList.add(invenParamSpec);
            return InvenParamSpecList;
        }
        // Entries are removed through the iterator rather than the list, which avoids a
        // ConcurrentModificationException. Any entry whose protocol name contains "ISO14443A" is
        // dropped, so after the add the list holds exactly one such entry, placed last. For
        // example, [ISO14443B, ISO14443A(ant 1)] becomes [ISO14443B, ISO14443A(AntennaID)].
        Iterator<InvenParamSpec> item = InvenParamSpecList.iterator();
        while(item.hasNext()){
            InvenParamSpec   invenParamSpec1=item.next();
            if(invenParamSpec1.getAgreementNanme().contains("ISO14443A")){
                item.remove();
            }
        }
        InvenParamSpecList.add(invenParamSpec);
        return InvenParamSpecList;
    }

    /**
     * 【功  能】解析盘点标签数据
     * 【参  数】
     *
     * hTagReport			[输入]：标签对象TagAll，为Object。
     * tagData				[输入/出]：[标签数据结构]。
     * 【返回值】
     * 0:成功
     * -4:未知标签类型
     */
    @Override
    public int ISO14443A_ParseTagDataReport(Object hTagReport, ISO14443ATag tagData)
    {
        TagAll tagAll = (TagAll)hTagReport;
        // Returns 0 or -4 from the converter. On -4, tagData's aip_id has already been set to 2,
        // while its other fields keep their earlier values.
        return ISO14443ATag.TagAllGetIso14443AZY(tagData, tagAll);
    }

    /**
     * 【功  能】获取标签名称（不识别时返回"14443A"）
     * 【参  数】
     *
     * picc_tid				[输入]：ISO14443A标签类型（ISO14443ATag.tag_id）。
     * 【返回值】
     * 返回标签名称
     */
    @Override
    public String GetTagNameById(long picc_tid)
    {
        String TagName;
        // The long id is narrowed to int before matching, and unlisted ids fall to the default.
        // For example, 5 gives "NTAG_21x", while 0 and 4 both give "14443A".
        switch ((int)picc_tid)
        {
            case 1:
                TagName = "ULTRALIGHT";
                break;
            case 2:
                TagName = "MIFARE_S50";
                break;
            case 3:
                TagName = "MIFARE_S70";
                break;
            case 5:
                TagName = "NTAG_21x";
                break;
            default:
                TagName = "14443A";
                break;
        }
        return TagName;
    }

    /**
     * 【功  能】连接M卡
     * 【参  数】
     *
     * hr					[输入]：读写器对象。
     * tagType				[输入]：标签类型
     * uid					[输入]：标签UID
     * 【返回值】
     * 读写器返回的结果码
     */
    @Override
    public int MFCL_Connect(ADReaderInterface hr, byte tagType, byte[] uid)
    {
        // Accepts hr itself as the ZY reader, or resolves it through the interface holder like
        // ISO14443A_Connect.
        ReaderInterfaceZY zyInterface = hr instanceof ReaderInterfaceZY ? (ReaderInterfaceZY) hr
                : (ReaderInterfaceZY) hr.getAnInterface().getAdReaderInterface();
        // Stored so that the later MFCL_* calls, which take no reader argument, reach this reader.
        readerInterfaceZY=zyInterface;
        // tagType is not forwarded; only the UID reaches the reader, through the same 1443A
        // connect call that ISO14443A_Connect and ULTRALIGHT_Connect use.
        return zyInterface.zyReader.Reader_Connect_1443A(0,uid);
    }

    @Override
    public int ISO14443A_Connect(ADReaderInterface hr, int tagType, byte[] uidBuff, byte uidLen)
    {
        // Unlike MFCL_Connect, hr is always resolved through its interface holder, so hr itself is
        // never taken as the reader here.
        ReaderInterfaceZY zyInterface = (ReaderInterfaceZY) hr.getAnInterface().getAdReaderInterface();
        readerInterfaceZY=zyInterface;
        // tagType and uidLen are not sent; the reader receives the whole uidBuff.
        return zyInterface.zyReader.Reader_Connect_1443A(0,uidBuff);
    }

    @Override
    public int ISO14443A_Disconnect()
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.Reader_DisConnect_1443A(0);
    }

    @Override
    public int MFCL_Authenticate(byte blkAddr, byte keyType, byte[] key)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }

        // 0x30: A密钥, 0x31: B密钥
        int mode = 0x30;
        // Only keyType 1 selects 0x31; 0 and every other value fall back to 0x30.
        if(keyType==1)
            mode = 0x31;

        return readerInterfaceZY.zyReader.Reader_Authentication_1443A(0,blkAddr,mode,key);
    }

    @Override
    public int MFCL_ReadBlock(byte blkAddr, byte[] blkData)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.Reader_ReadData_1443A(0,blkAddr,blkData);
    }

    @Override
    public int MFCL_WriteBlock(byte blkAddr, byte[] blkData)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.Reader_WriteData_1443A(0,blkAddr,blkData);
    }

	@Override
    public int MFCL_FormatValueBlock(byte blkAddr, long initValue)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.Reader_FormatData_1443A(0,blkAddr,initValue);
    }

	@Override
    public int MFCL_Restore(byte blkAddr)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
			// Restore takes no value from the caller, so 0L is passed as the amount argument.
			return readerInterfaceZY.zyReader.Reader_backupAmount_1443A(0, blkAddr,0L);
    }

    @Override
    public int MFCL_Increment(byte blkAddr, long interValue)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.Reader_Recharge_1443A(0,blkAddr,interValue);
    }

    @Override
    public int MFCL_Decrement(byte blkAddr, long interValue)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.Reader_Impairment_1443A(0,blkAddr,interValue);
    }

    @Override
    public int ULTRALIGHT_Connect(ADReaderInterface hr, byte[] uidBuff)
    {
        // Resolves and stores the reader from hr, like NTAG21x_Connect, and returns -7 if none
        // is found.
        readerInterfaceZY = (ReaderInterfaceZY) hr.getAnInterface().getAdReaderInterface();
        // The field is assigned before this check, so a failed resolution also clears the reader
        // kept by any earlier connect. Later MFCL and NTAG21x calls then return -7 until a connect
        // succeeds.
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.Reader_Connect_1443A(0,uidBuff);
    }

    @Override
    public int NTAG21x_Connect(ADReaderInterface hr, byte[] uidBuff)
    {
        ReaderInterfaceZY zyInterface = (ReaderInterfaceZY) hr.getAnInterface().getAdReaderInterface();
        readerInterfaceZY=zyInterface;
        // As in ULTRALIGHT_Connect, a null result here overwrites the previously stored reader.
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        // NTAG21x tags go through the reader's own NTAG21x connect, not the 1443A connect used for
        // MIFARE and Ultralight.
        return readerInterfaceZY.zyReader.NTAG21x_Connect(0,uidBuff);
    }

    @Override
    public int NTAG21x_ReadMultiplePages(ADReaderInterface hr, int pageStart, int numPages, byte[] databuf)
    {
        // The hr argument of this and the following NTAG21x methods is not read; they act on the
        // reader kept from the last connect.
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.NTAG21x_ReadMultiplePages(0,pageStart,numPages,databuf);
    }

    @Override
    public int NTAG21x_WriteMultiplePages(ADReaderInterface hr, int pageStart, int numPages, byte[] dataBuff, int buffOffset)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.NTAG21x_WriteMultiplePages(0,pageStart,numPages,dataBuff,buffOffset);
    }

    @Override
    public int NTAG21x_Authenticate(ADReaderInterface hr, int pswd, int[] pack)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        // Only pswd reaches the reader; the pack array is not passed on, and this method leaves it
        // untouched.
        return readerInterfaceZY.zyReader.NTAG21x_Authenticate(0,pswd);
    }

    @Override
    public int NTAG21x_GetVersion(ADReaderInterface hr, byte[] version)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.NTAG21x_GetVersion(0,version);
    }

    @Override
    public int NTAG21x_ReadCnt(ADReaderInterface hr, long[] cntValue)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.NTAG21x_ReadCnt(0,cntValue);
    }

    @Override
    public int NTAG21x_ReadSig(ADReaderInterface hr, byte[] ecc_sig)
    {
        if (readerInterfaceZY == null)
        {
            return -7;
        }
        return readerInterfaceZY.zyReader.NTAG21x_ReadSig(0,ecc_sig);
    }
}
