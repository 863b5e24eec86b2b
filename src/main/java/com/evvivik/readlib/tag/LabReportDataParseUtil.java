/*
 * Turns raw reader response buffers, read through CacheNode.getBuffer(), into tag types, UIDs and
 * antenna numbers. Each parse method expects its own buffer layout. Some fill caller-supplied
 * parallel arrays at the same index for each tag; others fill a Tag15693, TagList or
 * TagInformation object. Type codes are mapped to the name constants defined here, UIDs become
 * strings through Utils, and some layouts pass the UID through Utils.GetReverseUID. Methods
 * without length checks need the buffer to reach their highest offset, or the array access throws.
 */
package com.evvivik.readlib.tag;

import com.evvivik.readlib.util.CacheNode;
import com.evvivik.readlib.util.Utils;

public class LabReportDataParseUtil {

    public final static String MIFARE_ULTRALIGHT = "Mifare Ultralight";
    public final static String MIFARE_S50 = "Mifare S50";
    public final static String MIFARE_S70 = "Mifare S70";
    public final static String NXP_ICODE_SLI = "NXP ICODE SLI";
    public final static String NXP_ICODE_SLIX = "NXP ICODE SLIX";
    public final static String TI_HF_I_PLUS = "Ti HF-I Plus";
    public final static String NXP_ICODE_SLIX2 = "NXP ICODE SLIX2";
    public final static String ISO_15693_UNKNOWN_TAG = "15693 Unknown Tag";
    public final static String ISO_14434A_UNKNOWN_TAG = "14434A Unknown Tag";
    public final static String INFINEON_SRF55V10P = "INFINEON_SRF55V10P";
    public final static String FUJITSU_MB89R118C = "Fujitsu MB89R118C";
    public final static String NTAG21X = "Ntag21x";

    /**
     * Groups the names by standard; parseTwo2One and parseRW7601 use these lists to choose a
     * record layout.
     */
    public final static String[] labStyle15693 = {NXP_ICODE_SLI, NXP_ICODE_SLIX, TI_HF_I_PLUS, NXP_ICODE_SLIX2, ISO_15693_UNKNOWN_TAG};
    public final static String[] labStyle1443A = {MIFARE_ULTRALIGHT, MIFARE_S50, MIFARE_S70, NTAG21X, ISO_14434A_UNKNOWN_TAG};

    public final static String ISO_14443B_TAG = "身份证";
    public final static String[] labStyle1443B = {ISO_14443B_TAG};

    public static void parseTwoToOne(int tagNum, CacheNode cacheNode, String[] tagTypeList, String[] tagUidList, int[] ANTList) {

        // Fixed 11-byte records: type code at i*11, 8 UID bytes at i*11+3, and one antenna byte at
        // tagNum*11+1 shared by every tag. With tagNum 2 the buffer must hold 24 bytes, and the
        // antenna is byte 23.
        if (tagNum < 0 || tagNum > tagTypeList.length || tagNum > tagUidList.length || tagNum > ANTList.length)
            return;
        if (cacheNode.getBuffer().length < tagNum * 11 + 2)
            return;

        for (int i = 0; i < tagNum; i++) {

            String labStyleStr = "";

            // Unlike getlabStyle, this switch does not recognise code 0x21, so that code and any
            // other unlisted code leave the type as an empty string.
            switch (cacheNode.getBuffer()[i * 11 + 0] & 0xff) {
                // 14443 A
                case 1:
                    labStyleStr = MIFARE_ULTRALIGHT;
                    break;
                case 2:
                    labStyleStr = MIFARE_S50;
                    break;
                case 3:
                    labStyleStr = MIFARE_S70;
                    break;
                case 4:
                    labStyleStr = NTAG21X;
                    break;
                // 15693
                case 0x11:
                    labStyleStr = NXP_ICODE_SLI;
                    break;
                case 0x12:
                    labStyleStr = NXP_ICODE_SLIX;
                    break;
                case 0x13:
                    labStyleStr = TI_HF_I_PLUS;
                    break;
                case 0x14:
                    labStyleStr = NXP_ICODE_SLIX2;
                    break;
                case 0x15:
                    labStyleStr = ISO_15693_UNKNOWN_TAG;
                    break;
                case 0xff:
                    labStyleStr = ISO_14434A_UNKNOWN_TAG;
                    break;
                default:
                    break;
            }

            tagTypeList[i] = labStyleStr;

            String strUid;
            byte[] uidTmp = new byte[8];
            System.arraycopy(cacheNode.getBuffer(), 3 + i * 11, uidTmp, 0, 8);
            strUid = Utils.intsToString(Utils.bytesToInts(uidTmp), uidTmp.length);
            tagUidList[i] = strUid;

            ANTList[i] = cacheNode.getBuffer()[tagNum * 11 + 1];
        }
    }

    public static void parseTwo2One(int tagNum, CacheNode cacheNode, String[] tagTypeList, String[] tagUidList, int[] ANTList) {

        // Variable-length records begin at byte 3, and every tag reports the antenna from byte 1.
        // Parsing stops quietly once an output array is full or the buffer runs short, keeping the
        // entries already written.
        int pos = 3;
        for (int i = 0; i < tagNum; i++) {

            if (i >= tagTypeList.length || i >= tagUidList.length || i >= ANTList.length)
                return;
            if (cacheNode.getBuffer().length < pos + 2)
                return;

            String labStyleStr;

            labStyleStr = getlabStyle(cacheNode.getBuffer()[pos++] & 0xff);
            tagTypeList[i] = labStyleStr;

            int uidSize = cacheNode.getBuffer()[pos++] & 0xff;
            // Between the size byte and the UID, one byte is skipped unless StringsHaveString
            // finds the type in labStyle1443A, and another unless it finds it in labStyle1443B.
            if (!Utils.StringsHaveString(labStyle1443A, tagTypeList[i])) {
                pos++;
            }

            if (!Utils.StringsHaveString(labStyle1443B, tagTypeList[i])) {
                pos++;
            }

            if (cacheNode.getBuffer().length < pos + uidSize)
                return;

            String strUid;
            byte[] uidTmp = new byte[uidSize];
            System.arraycopy(cacheNode.getBuffer(), pos, uidTmp, 0, uidSize);
            strUid = Utils.intsToString(Utils.bytesToInts(uidTmp), uidTmp.length);
            tagUidList[i] = strUid;

            ANTList[i] = cacheNode.getBuffer()[1];

            // pos now points at the next record's type byte.
            pos += uidSize;
        }
    }


    public static void parseRW7601(CacheNode cacheNode, TagList tagList) {
        // Byte 1 gives the tag count and records start at byte 2; every tag takes its antenna from
        // byte 0.
        if (cacheNode.getBufferSize() < 3) return;
        tagList.setTagNum(cacheNode.getBuffer()[LabData_TagNum]);
        int pos = 2;
        for (int i = 0; i < tagList.getTagNum(); i++) {

            if (cacheNode.getBuffer().length < pos + 2)
                return;

            String labStyleStr;

            // pos stays on the type byte; each pre-increment below moves to the next field, and
            // after the UID pos lands on the following record's type byte.
            labStyleStr = getlabStyle(cacheNode.getBuffer()[pos] & 0xff);

            // A 14443A/B record holds type, UID size, then UID. With a 4-byte UID starting at pos
            // 2, the size is byte 3, the UID is bytes 4 to 7, and the next record starts at 8.
            if (Utils.StringsHaveString(labStyle1443A, labStyleStr) || Utils.StringsHaveString(labStyle1443B, labStyleStr)) {
                Tag1443x tag1443x = new Tag1443x();
                tag1443x.setTagAnt(cacheNode.getBuffer()[0]);
                tag1443x.setTagType(labStyleStr);
                tag1443x.setTagUidSize(cacheNode.getBuffer()[++pos] & 0xff);

                String strUid;
                byte[] uidTmp = new byte[tag1443x.getTagUidSize()];
                if (cacheNode.getBuffer().length < uidTmp.length + pos + 1)
                    return;
                System.arraycopy(cacheNode.getBuffer(), ++pos, uidTmp, 0, uidTmp.length);
                strUid = Utils.intsToString(Utils.bytesToInts(uidTmp), uidTmp.length);
                tag1443x.setTagUid(strUid);
                pos += uidTmp.length;
                tagList.getTagArrayList().add(tag1443x);
            } else {
                // A 15693 or unrecognised record holds type, UID size, DSFID, then UID, so an
                // 8-byte UID at pos 2 occupies bytes 5 to 12 and the next record starts at 13. A
                // zero UID size ends parsing.
                Tag15693 tag15693 = new Tag15693();
                tag15693.setTagAnt(cacheNode.getBuffer()[0]);
                tag15693.setTagType(labStyleStr);
                tag15693.setTagUidSize(cacheNode.getBuffer()[++pos] & 0xff);
                if (tag15693.getTagUidSize() == 0) {
                    return;
                }
                if (cacheNode.getBuffer().length < pos + 2)
                    return;
                tag15693.setDSFID(cacheNode.getBuffer()[++pos] & 0xff);

                String strUid;
                byte[] uidTmp = new byte[tag15693.getTagUidSize()];
                if (cacheNode.getBuffer().length < uidTmp.length + pos + 1)
                    return;
                System.arraycopy(cacheNode.getBuffer(), ++pos, uidTmp, 0, uidTmp.length);
                strUid = Utils.intsToString(Utils.bytesToInts(uidTmp), uidTmp.length);
                tag15693.setTagUid(strUid);
                pos += uidTmp.length;
                // Only this branch passes the UID through Utils.GetReverseUID; the 14443 branch
                // keeps buffer order.
                strUid = Utils.GetReverseUID(tag15693.getTagUid());
                tag15693.setTagUid(strUid);
                tagList.getTagArrayList().add(tag15693);
            }
        }
    }

    /**
     * Shared code-to-name mapping: 0x21 maps to the 14443B name, and any unlisted code maps to an
     * empty string.
     */
    private static String getlabStyle(int sc) {
        String labStyleStr = "";
        switch (sc) {
            // 14443 A
            case 1:
                labStyleStr = MIFARE_ULTRALIGHT;
                break;
            case 2:
                labStyleStr = MIFARE_S50;
                break;
            case 3:
                labStyleStr = MIFARE_S70;
                break;
            case 4:
                labStyleStr = NTAG21X;
                break;
            // 15693
            case 0x11:
                labStyleStr = NXP_ICODE_SLI;
                break;
            case 0x12:
                labStyleStr = NXP_ICODE_SLIX;
                break;
            case 0x13:
                labStyleStr = TI_HF_I_PLUS;
                break;
            case 0x14:
                labStyleStr = NXP_ICODE_SLIX2;
                break;
            case 0x15:
                labStyleStr = ISO_15693_UNKNOWN_TAG;
                break;
            case 0xff:
                labStyleStr = ISO_14434A_UNKNOWN_TAG;
                break;
            default:
                break;
        }
        // 14443B
        if (sc == 0x21) {
            labStyleStr = labStyle1443B[0];
        }
        return labStyleStr;
    }

    public static void parseMultichannel(CacheNode cacheNode, String[] tagTypeList, String[] tagUidList, int[] ANTList) {

        // Single 15693 tag: antenna at byte 0, UID at bytes 2 to 9 kept in buffer order, and type
        // from bits 3 and 4 of byte 6, so the buffer needs at least 10 bytes.
        byte tagINFO = cacheNode.getBuffer()[6];
        String tagtype;
        // Both bits clear gives SLI, bit 4 alone gives SLIX, bit 3 alone gives SLIX2, and both set
        // gives the unknown 15693 name; for example, 0x10 gives SLIX.
        int bit36 = (tagINFO >> 3) & 0x01;
        int bit37 = (tagINFO >> 4) & 0x01;
        if (bit36 == 0 && bit37 == 0) {
            tagtype = NXP_ICODE_SLI;
        } else if (bit36 == 0 && bit37 == 1) {
            tagtype = NXP_ICODE_SLIX;
        } else if (bit36 == 1 && bit37 == 0) {
            tagtype = NXP_ICODE_SLIX2;
        } else {
            tagtype = ISO_15693_UNKNOWN_TAG;
        }
        tagTypeList[0] = tagtype;

        String strUid;
        byte[] uidTmp = new byte[8];
        System.arraycopy(cacheNode.getBuffer(), 2, uidTmp, 0, 8);
        strUid = Utils.intsToString(Utils.bytesToInts(uidTmp), uidTmp.length);
        tagUidList[0] = strUid;

        ANTList[0] = cacheNode.getBuffer()[0];
    }

    /**
     * Byte offsets into a response buffer; parseRW7601 uses LabData_TagNum for the tag count, and
     * parseUnRW7601 uses the rest.
     */
    final static int LabData_RSSI = 0;
    final static int LabData_ANT = 1;
    final static int LabData_DSFID = 2;
    final static int LabData_LabStyle = 9;
    final static int LabData_UID = 3;
    final static int LabData_TagNum = 1;

    public static void parseUnRW7601(CacheNode cacheNode, Tag15693 tag15693) {

        // The buffer must hold at least 11 bytes, since the UID copy reads bytes 3 to 10. RSSI and
        // DSFID are masked to 0..255, while the antenna keeps the signed byte value.
        tag15693.setRSSI(cacheNode.getBuffer()[LabData_RSSI] & 0xff);
        tag15693.setTagAnt(cacheNode.getBuffer()[LabData_ANT]);
        tag15693.setDSFID(cacheNode.getBuffer()[LabData_DSFID] & 0xff);

        String tagtype;

        // The switch compares the signed byte, so any code not listed, including negative ones,
        // falls to the unknown 15693 name. Code 0x04 refines the type from bits 3 and 4 of byte 7,
        // using the same rule as parseMultichannel.
        switch (cacheNode.getBuffer()[LabData_LabStyle]) {
            case 0x02:
                tagtype = TI_HF_I_PLUS;
                break;
            case 0x04:
                int tagINFO = cacheNode.getBuffer()[7] & 0xff;
                int bit36 = (tagINFO >> 3) & 0x01;
                int bit37 = (tagINFO >> 4) & 0x01;
                if (bit36 == 0 && bit37 == 0) {
                    tagtype = NXP_ICODE_SLI;
                } else if (bit36 == 0 && bit37 == 1) {
                    tagtype = NXP_ICODE_SLIX;
                } else if (bit36 == 1 && bit37 == 0) {
                    tagtype = NXP_ICODE_SLIX2;
                } else {
                    tagtype = ISO_15693_UNKNOWN_TAG;
                }
                break;
            case 0x05:
                tagtype = INFINEON_SRF55V10P;
                break;
            case 0x07:
                tagtype = TI_HF_I_PLUS;
                break;
            case 0x08:
                tagtype = FUJITSU_MB89R118C;
                break;
            default:
                tagtype = ISO_15693_UNKNOWN_TAG;
                break;
        }
        tag15693.setTagType(tagtype);

        String strUid;
        byte[] uidTmp = new byte[8];
        System.arraycopy(cacheNode.getBuffer(), LabData_UID, uidTmp, 0, 8);
        strUid = Utils.intsToString(Utils.bytesToInts(uidTmp), uidTmp.length);
        tag15693.setTagUid(strUid);
        // Reversed by Utils.GetReverseUID; the size is always set to 8, matching the fixed copy.
        strUid = Utils.GetReverseUID(tag15693.getTagUid());
        tag15693.setTagUid(strUid);
        tag15693.setTagUidSize(8);
    }

    public static void parseAlarmUid(CacheNode cacheNode, String[] alarmUID, String[] Time) {
        // Reads the UID from bytes 2 to 9 in buffer order and 6 time bytes from 11 to 16, which
        // Utils.intsToTenString formats. Byte 10 is not read, and the buffer needs at least 17
        // bytes.
        String strUid;
        byte[] uidTmp = new byte[8];
        System.arraycopy(cacheNode.getBuffer(), 2, uidTmp, 0, 8);
        strUid = Utils.intsToString(Utils.bytesToInts(uidTmp), uidTmp.length);
        alarmUID[0] = strUid;

        String strTime;
        byte[] timeTmp = new byte[6];
        System.arraycopy(cacheNode.getBuffer(), 11, timeTmp, 0, 6);
        strTime = Utils.intsToTenString(Utils.bytesToInts(timeTmp), 6);
        Time[0] = strTime;
    }

    public static void parseTagInformation(CacheNode cacheNode, TagInformation tagInformation) {
        // Fixed layout needing at least 15 bytes. Antenna is byte 0 and flag is byte 1. The UID is
        // bytes 2 to 9, uppercased then reversed. DSFID (byte 10) and AFI (byte 11) are stored as
        // uppercased text. Bytes 12 and 13 go into blakUnm and blakSizeOfOne, and byte 14 becomes
        // text without uppercasing.
        tagInformation.setAnt(cacheNode.getBuffer()[0]);
        tagInformation.setFlg(cacheNode.getBuffer()[1]);

        String strData;
        byte[] temp = new byte[8];
        System.arraycopy(cacheNode.getBuffer(), 2, temp, 0, 8);
        strData = Utils.intsToString(Utils.bytesToInts(temp), temp.length).toUpperCase();
        tagInformation.setUid(strData);
        strData = Utils.GetReverseUID(tagInformation.getUid());
        tagInformation.setUid(strData);

        strData = Utils.byteToString(cacheNode.getBuffer()[10]).toUpperCase();
        tagInformation.setDSFID(strData);
        strData = Utils.byteToString(cacheNode.getBuffer()[11]).toUpperCase();
        tagInformation.setAFI(strData);
        // These two keep the signed byte value, so a byte of 0x80 or above is stored as a negative
        // number.
        tagInformation.setBlakUnm(cacheNode.getBuffer()[12]);
        tagInformation.setBlakSizeOfOne(cacheNode.getBuffer()[13]);
        tagInformation.setICref(Utils.byteToString(cacheNode.getBuffer()[14]));
    }
}
