/*
 * Adapts a vendor RFID reader library (OctpDeviceInterface) to the ADReaderInterface API. open()
 * rewrites a semicolon-separated connection string into the library's settings format, opens the
 * port and caches the device identity in myEquipment. Most other methods need that cached
 * identity. Inventory results and alarm records are kept in fields that RDR_GetTagDataReport and
 * RDR_GetTagReportCount read afterwards. Antenna, AFI and slot settings are cached so that they
 * are sent to the device only when they change. Any such change also drops the cached
 * configuration block, and the next block access rebuilds it for the device's equipment code.
 */
package com.milerio.api;

import android.content.Context;
import android.util.Log;

import com.evvivik.readlib.OctpDeviceInterface;
import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.tag.TagList;
import com.evvivik.readlib.util.Equipment;
import com.evvivik.readlib.util.Utils;
import com.milerio.block.Block;
import com.milerio.block.ZYCH960601Block;
import com.milerio.block.ZYRW760101Block;
import com.milerio.block.ZYRW860101Block;
import com.milerio.block.ZYRW860401Block;
import com.milerio.block.ZYRW96XX01Block;
import com.milerio.util.InvenParamSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Methods that pass a library error on usually return it sign-flipped (0 - ret). RDR_TagInventory,
 * RDR_BuffMode_FetchRecords and RDR_SetPassingCounter return the library value unchanged.
 */
public class ReaderInterfaceZY extends ADReaderInterface {

    /**
     * Public and replaceable; intiBlock returns -7 if it has been set to null.
     */
    public OctpDeviceInterface zyReader = new OctpDeviceInterface();

    /**
     * -1 means no antenna chosen yet; the RF open and close methods then fall back to antenna 0
     * for some equipment codes.
     */
    private byte AntennaID = -1;
    /**
     * Bitmask of antennas last sent by RDR_TagInventory, where bit n stands for antenna n+1.
     * Resetting it to 0 makes the next inventory with any antenna resend the configuration.
     */
    private volatile long AntCfg = 0;//最近一次读标签所配置的天线
    /**
     * AFI, useAFI and Slot_type mirror what the device was last told. RDR_LoadFactoryDefault puts
     * them back to these same initial values.
     */
    private int AFI = 0x101;
    private boolean useAFI = false;
    private byte Slot_type = 0x11;
    /**
     * Set only after a successful inventory and cleared when an inventory starts. While non-null,
     * it takes precedence over reportList for report reads.
     */
    private TagList MtagList = null;//存放读标签的句柄
    /**
     * Queue of raw alarm records filled by RDR_BuffMode_FetchRecords; GetDoorReport removes
     * entries from the head.
     */
    private ArrayList<byte[]> reportList = null;

    public Equipment myEquipment = null;
    /**
     * Lazily built configuration-block helper. Nulling it forces a rebuild on the next block
     * access.
     */
    private Block ZYblock = null;

    /**
     * Read cursor into MtagList. RDR_TagInventory resets it to 0.
     */
    private int tagNum = 0;

    /**
     * When true, which is the default, each RDR_ReadCfgBlock rebuilds the block helper before
     * reading.
     */
    private volatile boolean resetZyblock = true;

    /**
     * The first ';' entry is always skipped, and only the value after '=' of each later entry is
     * kept. Every entry used must contain '=', or keyValue[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public int open(String paramsZY) {
        String settings = "";
        String[] settingZ = paramsZY.split(";");
        // For COM the last entry is dropped, and frame formats become codes: 8E1 to 2, 8O1 to 1,
        // 8N1 to 0. Example: "T;a=COM;b=8E1;c=z" gives "COM;2;".
        if (paramsZY.contains("COM")) {
            for (int ik = 1; ik < settingZ.length - 1; ik++) {
                String[] keyValue = settingZ[ik].split("=");
                if (keyValue[1].contains("8E1")) {
                    keyValue[1] = "2";
                }
                if (keyValue[1].contains("8O1")) {
                    keyValue[1] = "1";
                }
                if (keyValue[1].contains("8N1")) {
                    keyValue[1] = "0";
                }
                settings = settings + keyValue[1] + ";";
            }
        }
        // For NET every entry after the first contributes its value followed by ';'.
        if (paramsZY.contains("NET")) {
            for (int ik = 1; ik < settingZ.length; ik++) {
                String[] keyValue = settingZ[ik].split("=");
                settings = settings + keyValue[1] + ";";
            }
        }
        // For USB the middle values are joined with ';', and then everything after the first '='
        // of the last entry is appended with no trailing ';'. The split on '=' would cut any later
        // '=' off that last value.
        if (paramsZY.contains("USB")) {
            for (int ik = 1; ik < settingZ.length - 1; ik++) {
                String[] keyValue = settingZ[ik].split("=");
                settings = settings + keyValue[1] + ";";
            }
            String strUsb = settingZ[settingZ.length - 1];
            strUsb = strUsb.substring(strUsb.indexOf("=") + 1, strUsb.length());
            settings += strUsb;
        }
        int ret = zyReader.Reader_Open(settings);
        if (ret != 0) {
            // The port is closed when open fails. A later failure reading device info also closes
            // the port.
            zyReader.Reader_Close();
            ret = 0 - ret;
            return ret;
        }
        // The device is queried into a scratch object, and its fields are copied into a new
        // myEquipment only after both calls succeed. A failed open therefore leaves any earlier
        // identity untouched.
        Equipment myEqu = new Equipment();
        ret = zyReader.Reader_ReaderInfor(myEqu);
        if (ret != 0) {
            zyReader.Reader_Close();
            ret = 0 - ret;
            return ret;
        }
        myEquipment = new Equipment();
        myEquipment.setSerialNumber(myEqu.getSerialNumber());
        myEquipment.setEquipmentType(myEqu.getEquipmentCode());
        myEquipment.setCreateTime(myEqu.getCreateTime());
        myEquipment.setFirmwareVersion(myEqu.getFirmwareVersion());
        myEquipment.setHardwareVersion(myEqu.getHardwareVersion());
        return 0;
    }

    @Override
    public int RDR_Close() {
        // myEquipment is kept if closing fails, so the device-dependent methods still see the
        // reader as open.
        int ret = zyReader.Reader_Close();
        if (ret != 0) {
            ret = 0 - ret;
            return ret;
        }
        myEquipment = null;

        return 0;
    }

    @Override
    public int RDR_GetReaderInfor(StringBuffer infor) {
        // Requires a successful open(); myEquipment is null before it and after RDR_Close.
        infor.append(myEquipment.toString());
        return 0;
    }

    @Override
    public int RDR_GetReaderDevice(Equipment equipment) {
        // Returns -5 instead of copying when no reader has been opened.
        if (myEquipment == null)
            return -5;
        equipment.setSerialNumber(myEquipment.getSerialNumber());
        equipment.setEquipmentType(myEquipment.getEquipmentCode());
        equipment.setCreateTime(myEquipment.getCreateTime());
        equipment.setFirmwareVersion(myEquipment.getFirmwareVersion());
        equipment.setHardwareVersion(myEquipment.getHardwareVersion());

        return 0;
    }

    @Override
    public int RDR_GetReaderSlot(Byte np) {
        // The library reports the slot through an AtomicInteger. It is narrowed to a byte and
        // handed to Utils.ByteToByte with the caller's Byte.
        AtomicInteger myslot = new AtomicInteger(0);
        int ret = zyReader.Reader_GetSlot(myslot);
        if (ret != 0) {
            ret = 0 - ret;
            return ret;
        }
        byte slot = (byte) myslot.get();

        Utils.ByteToByte(np, new Byte(slot));
        return ret;
    }

    @Override
    public int RDR_SetReaderSlot(byte np) {
        AtomicInteger slot = new AtomicInteger(np);
        int ret = zyReader.Reader_SetSlot(slot);
        return 0 - ret;
    }

    @Override
    public int RDR_GetAntennaInterfaceCount() {
        // Asks the device again instead of using myEquipment. A failure returns the sign-flipped
        // error, and success returns the antenna count.
        Equipment equ = new Equipment();
        int ret = zyReader.Reader_ReaderInfor(equ);
        if (ret != 0) {
            ret = 0 - ret;
            return ret;
        }
        return equ.getAntCount();
    }

    @Override
    public int RDR_SetAcessAntenna(byte ucAntennaID) {
        // Only stores the id locally; nothing reaches the device until the RF field is opened or
        // closed.
        AntennaID = ucAntennaID;
        return 0;
    }

    @Override
    public int RDR_OpenRFTransmitter() {
        // The fallback writes 0 into AntennaID for good, so later calls reuse antenna 0 without
        // checking again. Needs myEquipment to be set.
        if (AntennaID == -1) {//未设置天线时，只有特定型号的设备默认使用天线0，其余设备不允许操作
            if ((myEquipment.getEquipmentCode() == 0x03) || (myEquipment.getEquipmentCode() == 0x04) ||
                    myEquipment.getEquipmentCode() == 0x05) {
                AntennaID = 0;
            } else
                return -5;
        }

        int ret = zyReader.Reader_OpenRFField(AntennaID);
        return 0 - ret;
    }

    @Override
    public int RDR_CloseRFTransmitter() {
        if (AntennaID == -1) {//未设置天线时，只有特定型号的设备默认使用天线0，其余设备不允许操作
            if ((myEquipment.getEquipmentCode() == 0x03) || (myEquipment.getEquipmentCode() == 0x04) ||
                    myEquipment.getEquipmentCode() == 0x05) {
                AntennaID = 0;
            } else
                return -5;
        }
        int ret = zyReader.Reader_CloseRFField(AntennaID);
        return 0 - ret;
    }

    @Override
    public int RDR_SetRFPower(byte np) {
        AtomicInteger power = new AtomicInteger(np);
        int ret = zyReader.Reader_SetTransmittingPower(power);
        return 0 - ret;
    }

    @Override
    public int RDR_GetRFPower(Byte np) {

        AtomicInteger myPower = new AtomicInteger();
        int ret = zyReader.Reader_GetTransmittingPower(myPower);
        if (ret != 0) {
            ret = 0 - ret;
            return ret;
        }
        byte power = (byte) myPower.get();

        Utils.ByteToByte(np, new Byte(power));
        return ret;
    }

    @Override
    public int RDR_LoadFactoryDefault() {
        // Clears the cached device settings so they match the device after its factory reset.
        // AntennaID and the report buffers are left as they are.
        ZYblock = null;
        AntCfg = 0;
        AFI = 0x101;
        useAFI = false;
        Slot_type = 0x11;
        int ret = zyReader.Reader_ResetFactory();
        return 0 - ret;
    }

    @Override
    public int RDR_ResetCommuImmeTimeout() {
        int ret = zyReader.Reader_ResetCommuImmeTimeout();
        return 0 - ret;
    }

    @Override
    public int RDR_SetCommuImmeTimeout() {
        int ret = zyReader.Reader_SetCommuImmeTimeout();
        return 0 - ret;
    }

    @Override
    public Object RDR_CreateInvenParamSpecList() {
        ArrayList<InvenParamSpec> InvenParamSpecList = new ArrayList<InvenParamSpec>();
        return InvenParamSpecList;
    }

    @Override
    public synchronized int RDR_TagInventory(byte ucAntennaID, byte[] pucAntennaIDs, int ucAntennaIDsLen,
                                             Object InvenParamSpecList) {
        MtagList = null;
        // Builds the antenna bitmask: ids 1 and 3 give 0b101 = 5. Ids of zero or below are
        // ignored, and a null array gives mask 0.
        long tmpCfg = 0;
        if ((pucAntennaIDs != null)) {
            for (byte t : pucAntennaIDs) {
                if (t > 0) {
                    tmpCfg |= (1 << (t - 1));
                }
            }
        }
        // A nonzero ucAntennaIDsLen is passed to Reader_SetCommuImmeTimeout, and the matching
        // reset runs only after a successful inventory.
        if (ucAntennaIDsLen != 0)
            zyReader.Reader_SetCommuImmeTimeout(ucAntennaIDsLen);

        // Antennas are configured before the parameter list is checked, so a call with a null or
        // empty list still changes the device's antennas.
        if (AntCfg != tmpCfg) {
            int ret = zyReader.Reader_SetAcessAntenna(tmpCfg, false);
            if (ret != 0) {
                return ret;
            }
            AntCfg = tmpCfg;
            ZYblock = null;
        }
        @SuppressWarnings("unchecked")
        ArrayList<InvenParamSpec> Mlst = (ArrayList<InvenParamSpec>) InvenParamSpecList;
        if ((InvenParamSpecList == null) || (Mlst.size() <= 0)) {
            return -5;
        }

        TagList mTaglist = new TagList();
        // flag is a protocol mask: ISO15693 adds 1, ISO14443A adds 2 and ISO14443B adds 4. A 15693
        // item plus a 14443B item gives 5. Values are added, not OR-ed, so a repeated protocol
        // adds twice.
        int flag = 0;
        // Slot settings are shared across protocols. mFlag lets at most one slot command reach the
        // device per call, and later items are not compared against the new value.
        boolean mFlag = true;
        for (InvenParamSpec item : Mlst) {
            if (item.getAgreementNanme().contains("ISO15693")) {

                flag += 1;
                // The AFI command is sent only when the requested AFI or its enable flag differs
                // from the cached pair. A failure returns early and leaves the cache unchanged.
                if ((AFI != item.getAfi()) || (useAFI != item.getEn_afi())) {
                    int ret = zyReader.Reader_SetAfiStatus(item.getEn_afi(), item.getAfi());
                    if (ret != 0) {
                        return ret;
                    }
                    AFI = item.getAfi();
                    useAFI = item.getEn_afi();
                    ZYblock = null;
                }

                if ((mFlag == true) && (item.getSlot_type() != 0)) {//时隙设置是几个协议共享的
                    if (Slot_type != item.getSlot_type()) {
                        // The device accepts only 1 or 0: slot type 0x01 maps to 1 and any other
                        // nonzero type maps to 0. Slot_type still caches the raw requested value.
                        int setS = 0;
                        if (item.getSlot_type() == 0x01)
                            setS = 0x01;
                        else
                            setS = 0x00;
                        int ret = zyReader.Reader_SetSlot(new AtomicInteger(setS));
                        if (ret != 0) {
                            return ret;
                        }
                        Slot_type = item.getSlot_type();
                        mFlag = false;//一次该函数调用，只设置时隙一次。
                        ZYblock = null;
                    }
                }
            }//15693结束
            if (item.getAgreementNanme().contains("ISO14443A")) {

                flag = flag + 2;

            }
            if (item.getAgreementNanme().contains("ISO14443B")) {

                flag = flag + 4;
                if ((mFlag == true) && (item.getSlot_type() != 0)) {//时隙设置是几个协议共享的
                    if (Slot_type != item.getSlot_type()) {
                        int setS = 0;
                        if (item.getSlot_type() == 0x01)
                            setS = 0x01;
                        else
                            setS = 0x00;
                        int ret = zyReader.Reader_SetSlot(new AtomicInteger(setS));
                        if (ret != 0) {
                            return ret;
                        }
                        Slot_type = item.getSlot_type();
                        mFlag = false;//一次该函数调用，只设置时隙一次。
                        ZYblock = null;
                    }
                }
            }
        }

        int ret = zyReader.Reader_Inventory(flag, 0x00, mTaglist);
        if (ret != 0) {
            // A failed inventory clears the antenna cache so the next call resends the antenna
            // configuration. MtagList stays null.
            AntCfg = 0;
            return ret;
        }
        if (ucAntennaIDsLen != 0)
            zyReader.Reader_ResetCommuImmeTimeout();
        // Publishes the new results and rewinds the cursor for RDR_GetTagDataReport.
        MtagList = mTaglist;
        tagNum = 0;

        return ret;
    }

    @Override
    public Object RDR_GetTagDataReport(byte seek) {

        // Inventory results win over alarm records whenever both exist. The other source is only
        // reachable after MtagList is nulled, which happens at the start of each inventory.
        if ((MtagList == null) && (reportList == null)) {
            return null;
        }
        if (MtagList != null) {
            return GetReaderReport(seek);
        } else if (reportList != null) {
            return GetDoorReport(seek);
        }
        return null;
    }

    /**
     * seek 0x01 returns the first tag and 0x03 the last tag, and neither moves the cursor. 0x02
     * and any other value advance the cursor before reading. Just after an inventory (tagNum 0),
     * the first 0x02 therefore returns index 1, and index 0 comes only from 0x01.
     */
    private Object GetReaderReport(byte seek) {
        if (MtagList.getTagNum() <= 0) {
            return null;
        }
        TagAll mTagAll;
        switch (seek) {
            case 0x01:
                mTagAll = (TagAll) MtagList.getTagArrayList().get(0);
                break;
            case 0x02:
                tagNum += 1;
                // Once the cursor passes the end, each further advance keeps returning null until
                // the next inventory resets tagNum.
                if (tagNum >= MtagList.getTagNum()) {
                    return null;
                }
                mTagAll = (TagAll) MtagList.getTagArrayList().get(tagNum);
                break;
            case 0x03:
                mTagAll = (TagAll) MtagList.getTagArrayList().get(MtagList.getTagNum() - 1);
                break;
            default:
                tagNum += 1;
                if (tagNum >= MtagList.getTagNum()) {
                    return null;
                }
                mTagAll = (TagAll) MtagList.getTagArrayList().get(tagNum);

        }
        return mTagAll;
    }

    /**
     * seek is ignored here. Each call removes and returns the oldest record, so a record can be
     * read only once.
     */
    private Object GetDoorReport(byte seek) {
        if (reportList.size() <= 0) {
            return null;
        }
        byte[] datas = reportList.get(0);
        reportList.remove(0);
        return datas;
    }

    @Override
    public int RDR_GetTagReportCount() {

        // The count follows the same precedence as RDR_GetTagDataReport, except that an empty tag
        // list falls through to the alarm records.
        if ((MtagList != null) && (MtagList.getTagNum() > 0)) {
            return MtagList.getTagNum();
        } else if ((reportList != null) && (reportList.size() > 0)) {
            return reportList.size();
        } else
            return 0;

    }

    /**
     * Chooses the block helper class by equipment code, and several codes share one class. The
     * config count from the device sizes the helper. An unknown code returns -5.
     */
    private int intiBlock(Equipment equipment) {
        if (zyReader == null) {
            return -7;
        }
        if (equipment == null) {
            return -5;
        }
        switch (equipment.getEquipmentCode()) {
            case 0x01:
                ZYblock = new ZYCH960601Block(equipment.getConfigCount());
                break;
            case 0x03:
                ZYblock = new ZYRW860101Block(equipment.getConfigCount());
                break;
            case 0x04:
                ZYblock = new ZYRW860101Block(equipment.getConfigCount());
                break;
            case 0x05:
                ZYblock = new ZYRW760101Block(equipment.getConfigCount());
                break;
            case 0x06:
                ZYblock = new ZYRW860401Block(equipment.getConfigCount());
                break;
            case 0x07:
                ZYblock = new ZYRW96XX01Block(equipment.getConfigCount());
                break;
            case 0x08:
                ZYblock = new ZYRW96XX01Block(equipment.getConfigCount());
                break;
            case 0x09:
                ZYblock = new ZYRW96XX01Block(equipment.getConfigCount());
                break;
            case 0x0A:
                ZYblock = new ZYRW96XX01Block(equipment.getConfigCount());
                break;
            case 0x0B:
                ZYblock = new ZYRW96XX01Block(equipment.getConfigCount());
                break;
            case 0x14:
                ZYblock = new ZYCH960601Block(equipment.getConfigCount());
                break;
            case 0x15:
                ZYblock = new ZYCH960601Block(equipment.getConfigCount());
                break;
            default:
                break;
        }

        if (ZYblock == null)
            return -5;
        int ret = ZYblock.InitBlock(zyReader);

        // A failed InitBlock discards the helper so the next block access tries again instead of
        // using a half-built one.
        if (ret != 0) {
            ZYblock = null;
        }
        return ret;
    }

    @Override
    public int RDR_SaveConfigBlock(int bloaAddr) {
        if (myEquipment == null) {
            return -5;
        }

        // Unlike RDR_ReadCfgBlock, saving ignores resetZyblock and reuses any existing helper.
        if (ZYblock == null) {
            int ret = intiBlock(myEquipment);
            if (ret != 0) {
                return 0 - ret;
            }
        }
        return ZYblock.SaveBlcak();
    }

    @Override
    public int RDR_RestBolckInit(boolean isRese) {

        // Only sets the flag; whether the helper is rebuilt is decided later, on each
        // RDR_ReadCfgBlock.
        resetZyblock = isRese;

        return 0;
    }

    @Override
    public int RDR_ReadCfgBlock(int blockAddr, byte[] outbuf) {
        if (myEquipment == null) {
            return -5;
        }
        // With the default resetZyblock of true, every read rebuilds the helper, so it re-runs
        // InitBlock against the device.
        if (resetZyblock)
            ZYblock = null;
        if (ZYblock == null) {
            int ret = intiBlock(myEquipment);
            if (ret != 0) {
                return 0 - ret;
            }
        }
        return ZYblock.readBlack(blockAddr, outbuf);
    }

    @Override
    public int RDR_WriteConfigBlock(int blockAddr, byte[] writeData, int dataLen, int len) {
        if (myEquipment == null) {
            return -5;
        }

        if (ZYblock == null) {
            int ret = intiBlock(myEquipment);
            if (ret != 0) {
                return 0 - ret;
            }
        }
        // dataLen and len are not passed on; the helper receives only the address and the whole
        // writeData array.
        return ZYblock.writeBlack(blockAddr, writeData);
    }

    @Override
    public int RDR_GetReaderLastReturnError() {
        return zyReader.Reader_GetReaderLastReturnError();
    }

    @Override
    public boolean RDR_IsAirProtocolSupport(long aicode) {
        return zyReader.RDR_IsAirProtocolSupport(aicode);
    }

    @Override
    public int RDR_ParseTagDataReportRaw(Object hTagReport, byte[] byteSerialNumber, int[] iSerialNumberLen) {
        if (hTagReport == null) {
            return -5;
        }
        // hTagReport must be a byte[] such as a record from GetDoorReport, and a TagAll here
        // throws ClassCastException. byteSerialNumber needs room for the whole record, which is 17
        // bytes for records from RDR_BuffMode_FetchRecords.
        byte[] datas = (byte[]) hTagReport;

        System.arraycopy(datas, 0, byteSerialNumber, 0, datas.length);
        iSerialNumberLen[0] = datas.length;

        return 0;
    }

    @Override
    public int RDR_BuffMode_FetchRecords(byte isDIsplay) {
        // The old queue is dropped first, so after a failed fetch there are no alarm records left
        // to report.
        reportList = null;
        // The library fills a fixed 17-byte buffer, and that buffer becomes the only queued
        // record.
        byte[] dataSer = new byte[17];
        int ret = zyReader.Reader_GetAlarmUidAd(dataSer);
        if (ret != 0) {
            return ret;
        }
        reportList = new ArrayList<byte[]>();
        reportList.add(dataSer);

        return 0;
    }

    @Override
    public int RDR_ReverseInOutDirection() {
        int ret = zyReader.Reader_ReverseInAndOut();
        return 0 - ret;
    }

    @Override
    public int RDR_SetSysTime(int year, int month, int day, int hours, int minutes, int seconds) {

        byte[] systime = new byte[6];

        // Only the last two decimal digits of the year are sent; the other fields are narrowed to
        // a byte each.
        systime[0] = (byte) ((year) % 100);
        systime[1] = (byte) month;
        systime[2] = (byte) day;
        systime[3] = (byte) hours;
        systime[4] = (byte) minutes;
        systime[5] = (byte) seconds;

        Log.d("设置系统时间", Arrays.toString(systime));

        int ret = zyReader.Reader_SetSystemTime(systime);
        return 0 - ret;
    }

    @Override
    public int RDR_GetSysTime(StringBuffer strTime) {
        byte[] sysTime = new byte[6];
        int ret = zyReader.Reader_GetSystemTime(sysTime);
        if (ret != 0) {
            ret = 0 - ret;
            return ret;
        }
        // Rebuilds the text by prefixing "20" to the two-digit year. Each field is printed as a
        // plain decimal with no zero padding, so month 3 appears as "3".
        strTime.append("20" + (int) (sysTime[0]) + "-");
        strTime.append((int) (sysTime[1]) + "-");
        strTime.append((int) (sysTime[2]) + " ");
        strTime.append((int) (sysTime[3]) + ":");
        strTime.append((int) (sysTime[4]) + ":");
        strTime.append((sysTime[5]));

        return 0;
    }

    @Override
    public int RDR_ResetPassingCounter(int isRadio) {

        // isRadio is not used; both counter directions are cleared in a single library call.
        int ret = zyReader.Reader_CleanVisitorsFlowrate();
        return 0 - ret;
    }

    @Override
    public int RDR_GetPassingCounter(long[] viralWaysIn, long[] viralWaysOut) {
        AtomicLong inNum1 = new AtomicLong(0);
        AtomicLong outNum1 = new AtomicLong(0);
        AtomicLong InValid1 = new AtomicLong(0);
        AtomicLong outValid1 = new AtomicLong(0);

        int ret = zyReader.Reader_GetVisitorsFlowrate(inNum1, outNum1, InValid1, outValid1);
        if (ret != 0) {
            ret = 0 - ret;
            return ret;
        }
        viralWaysIn[0] = inNum1.get();
        viralWaysOut[0] = outNum1.get();

        return 0;
    }

    @Override
    public int RDR_GetPassingCounter(long[] ptotalIn, long[] ptotalOut, long[] pvalidIn, long[] pvalidOut) {
        AtomicLong inNum1 = new AtomicLong(0);
        AtomicLong outNum1 = new AtomicLong(0);
        AtomicLong InValid1 = new AtomicLong(0);
        AtomicLong outValid1 = new AtomicLong(0);

        int ret = zyReader.Reader_GetVisitorsFlowrate(inNum1, outNum1, InValid1, outValid1);
        if (ret != 0) {
            return 0 - ret;
        }
        ptotalIn[0] = inNum1.get();
        ptotalOut[0] = outNum1.get();
        pvalidIn[0] = InValid1.get();
        pvalidOut[0] = outValid1.get();

        return 0;
    }

    @Override
    public int RDR_SetPassingCounter(long totalIn, long totalOut, long validIn, long validOut) {

        // Returns the library result as-is, without the sign flip used elsewhere.
        return zyReader.Reader_SetVisitorsFlowrate(totalIn, totalOut, validIn, validOut);
    }

    /**
     * These output, noise and operation methods do nothing with the device and always return -7.
     * RDR_CreateSetOutputOperations returns it as a boxed Integer.
     */
    @Override
    public Object RDR_CreateSetOutputOperations() {

        return -7;
    }

    @Override
    public int RDR_AddOneOutputOperation(Object hOperas, byte byteOutput, byte byteOutputType, int iPulseWidthMS,
                                         int iOnIntervalMs, int iOnTimeCounter) {

        return -7;
    }

    @Override
    public int RDR_SetOutput(Object hOperas) {
        return -7;
    }

    @Override
    public int RDR_DetectNoise(int[] np, int[] nn) {
        return -7;
    }

    //只有USB连接才有的
    /**
     * 枚举USB，并返回设备的个数
     *
     * @param context 上下文
     * @return 返回设备的个数
     */
    public static int EnumerateUsb(Context context) {
        // Static helpers that delegate to the library and need no opened reader.
        return OctpDeviceInterface.enumerateUsb(context);
    }

    /**
     * 操作USB的供电（此实现不做任何操作）
     */
    public static void ControlHongDianuSBPower(String vendorId, String productId) {

    }

    /**
     * 获取Reader（读写器或门禁主机）描述信息
     *
     * @param index 读写器枚举索引
     * @return 返回Reader（读写器或门禁主机）描述信息
     */
    public static String GetUsbDescription(int index) {
        return OctpDeviceInterface.getUsbDescription(index);
    }

    /**
     * 检查当前APP是否有操作某个USB的权限
     *
     * @param deviceFileName USB设备描述
     * @return true表示有权限，false表示没有权限，需要请求获取权限
     */
    public static boolean HasUsbPermission(String deviceFileName) {
        return OctpDeviceInterface.hasUsbPermission(deviceFileName);
    }

    /**
     * 请求获取某个USB的操作权限
     *
     * @param deviceFileName USB设备描述
     * @return 请求结果
     */
    public static boolean RequestUsbPermission(String deviceFileName) {
        return OctpDeviceInterface.requestUsbPermission(deviceFileName);
    }


}
