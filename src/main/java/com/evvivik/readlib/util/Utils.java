/*
 * Static helpers for reader data: checksums (an XOR BCC and two CRC-16 variants), hex and decimal
 * text forms of byte and int arrays, dotted-quad conversion, block and alarm record formatting,
 * and reflection-based swaps of boxed values. Most methods stand alone. parseAlarmUid chains
 * bytesToInts into intsToString and timeintsToTenString, parseBlackData builds on byteToString,
 * and GetReverseUID round-trips through hexStrToBytes and bytesToHexString. Methods taking offset
 * and len do no bounds checks, so a span past the array end throws ArrayIndexOutOfBoundsException.
 */
package com.evvivik.readlib.util;

import java.lang.reflect.Field;

// 工具类
public class Utils {
    // 十六进制字符
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    /*******************************************************************************
     * 功能描述： 根据数据长度计算数据的校验码</b>
     * @param bytes --数据字节
     * @param offset --起始位置
     * @param len --字节的个数
     * @return BCC校验码
     */
    public static byte bcc(byte[] bytes, int offset, int len) {
        // XOR of every byte in the span; len 0 gives 0. Example: {0x01, 0x03} gives 0x02.
        byte ret = 0;
        for (int index = 0; index < len; index++) {
            ret = (byte)(bytes[offset + index] ^ ret);
        }
        return ret;
    }

    /*******************************************************************************
     * 功能描述： 十六进制字符串转换为字节数组<b>
     * @param hexStr 十六进制字符串
     * @return byte 字节数组
     */
    public static byte[] hexStrToBytes(String hexStr) {
        // Null, empty or odd-length input returns an empty array instead of throwing, but a
        // non-hex pair still throws NumberFormatException. Example: "0AFF" gives {0x0A, (byte)
        // 0xFF}.
        if (hexStr == null || hexStr.isEmpty() || (hexStr.length() % 2) != 0) {
            return new byte[0];
        }

        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i =0; i < hexStr.length() / 2; i++) {
            bytes[i] = (byte)Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }

        return bytes;
    }

    /*******************************************************************************
     * 功能描述： 字节数组转化为十六进制字符串<b>
     * @param bytes -字节数组
     * @param offset -起始位置
     * @param len -字节的个数
     * @return String 十六进制字符串
     */
    public static String bytesToHexString(byte[] bytes, int offset, int len) {
        if (len <= 0) {
            return "";
        }
        final StringBuilder result = new StringBuilder(len * 2);
        for (int index = 0; index < len; index++) {
            // Shifting a negative byte sign-extends it, so the 0x0f mask is what keeps just the
            // high nibble. Example: 0xAB gives 'A' then 'B'.
            result.append(hexCode[(bytes[offset + index] >> 4) & 0x0f]);
            result.append(hexCode[(bytes[offset + index]) & 0x0f]);
        }
        return result.toString();
    }
    /**
     * Each byte is written with no padding, so 0x0A becomes "A" while 0xFF becomes "FF" and the
     * output length varies. Both bytesToHexString overloads always write two digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++){
            sb.append(Integer.toHexString(bytes[i]&0xFF).toUpperCase());
        }
        return sb.toString();
    }

    /*******************************************************************************
     * 功能描述： 计算EPC数据CRC16校验码（CCITT标准）<b>
     *
     * @param bytes - 需要计算CRC校验码的字节数组
     * @param offset -起始位置
     * @param len -字节的个数
     * @return short CRC错误检验码
     */
    public static short calcEPCCRC(byte[] bytes, int offset, int len) {
        boolean bit;
        boolean c15;
        // Starts from 0xFFFF, feeds bits most significant first, uses polynomial 0x1021 and
        // applies no final inversion.
        int crc = 0xffff;
        byte b;
        for (int index = 0; index < len; index++) {
            b = bytes[offset + index];
            for (int i = 0; i < 8; i++) {
                bit = (((b >> (7 - i) & 1) == 1) ? true : false);
                // Bit 15 is read before the shift. The feedback is applied when it differs from
                // the incoming data bit.
                c15 = (((crc >> 15 & 1) == 1) ? true : false);
                crc = crc << 1;
                if ((c15 ^ bit)) {
                    crc = crc ^ 0x1021;
                }
            }
        }
        // Drops the higher bits that the left shifts piled up above bit 15.
        crc = crc & 0xffff;
        return (short)crc;
    }


    /*******************************************************************************
     * 功能描述： 计算数据的16位crc校验码<b>
     * @param bytes -需要计算CRC校验码的字节数组
     * @param len -字节的个数
     * @return byte数组 CRC错误检验码
     */
    public static byte[] cal_crc16(byte[] bytes, int len){
        // Only bytes 1 to len-1 are covered, so byte 0 never affects the CRC. The reflected
        // polynomial 0x8408 with right shifts processes bits least significant first.
        int crc = 0xffff;
        byte[] dataBuf;
        // Overwrites the caller's byte 1 before hashing, so the stored value is included in the
        // CRC. It counts bytes 1 to len-1 plus the two CRC bytes: len 5 stores 6.
        bytes[1] = (byte)(len - 1 + 2);
        for (int i=1; i < len; i++) {
            crc = ((crc ^ (bytes[i] & 0xff)) & 0xffff);
            for (int j=0; j < 8; ++j) {
                if ((crc & 1) > 0)
                    crc = ((crc >> 1) ^ 0x8408) & 0xffff;
                else
                    crc = crc >> 1;
            }
        }

        dataBuf = new byte[(len + 2)];//返回长度 原长度加上两字节crc校验
        for (int j= 0;j<len;j++)
            dataBuf[j] = bytes[j];
        // The CRC is appended low byte first.
        dataBuf[len] = (byte)(crc&0xff);
        dataBuf[len + 1] = (byte)((crc&0xff00)>>8);
        return dataBuf;
    }

    //整型转字符字符串
    public static String intsToString(int[] ints,int leng){
        int i=0;
        String str = "";
        for(i=0;i<leng;i++){
            if(ints[i]<16)
                str+="0"+Integer.toHexString(ints[i]);
            else
                str+=Integer.toHexString(ints[i]);
        }
        return str.toUpperCase();
    }

    /**
     * Decimal output, zero-padded to two digits below 10. Example: {5, 12} gives "0512".
     */
    public static String intsToTenString(int[] ints,int length){
        int i=0;
        String str = "";
        for(i=0;i<length;i++){
            if(ints[i]<10)
                str+= "0"+ints[i];
            else
                str+=ints[i];
        }
        return str;
    }

    /**
     * Null input gives a single space. Bytes are read as signed values, not masked to 0 to 255.
     */
    public static String bytesToTenString(byte[] bs){
        int i=0;
        String str = "";
        if(bs == null)
            return " ";
        for(i=0;i<bs.length;i++){
            if(bs[i]<10)
                str+= "0"+bs[i];
            else
                str+=bs[i];
        }
        return str;
    }
    /**
     * Only the first six values are written: two ending in "/", one ending in three spaces, two
     * ending in ":" and a bare last one. Example: {24, 5, 9, 13, 7, 2} gives "24/05/09
     * 13:07:02".
     */
    public static String timeintsToTenString(int[] ints,int length){
        int i=0;
        String str = "";
        for(i=0;i<length;i++){
            if(i<2){
                if(ints[i]<10)
                    str+= "0"+ints[i]+"/";
                else
                    str+=ints[i]+"/";
            }
            if(i==2){
                if(ints[i]<10)
                    str+= "0"+ints[i]+"   ";
                else
                    str+=ints[i]+"   ";
            }
            if(i>2 && i<5){
                if(ints[i]<10)
                    str+= "0"+ints[i]+":";
                else
                    str+=ints[i]+":";
            }
            if(i==5){
                if(ints[i]<10)
                    str+= "0"+ints[i];
                else
                    str+=ints[i];
            }
        }
        return str;
    }

    //byte数组转整型
    public static int[] bytesToInts (byte[] buf){

        int[] ints = new int[buf.length];

        for(int i=0;i<buf.length;i++){
            // Masking maps signed bytes to 0 to 255, so 0xFF becomes 255 rather than -1.
            ints[i] = buf[i]&0xff;

        }
        return ints;
    }

    /**
     * Always two lowercase hex digits. Example: 0x0A gives "0a".
     */
    public static String byteToString(byte b){
        int i=0;
        String str = "";
        i=b&0xff;
        if(i<16)
            str+="0"+Integer.toHexString(i);
        else
            str+=Integer.toHexString(i);
        return str;
    }
    /**
     * Two uppercase digits per byte, the same text as the three-argument overload gives over the
     * whole array.
     */
    public static String bytesToHexString(byte[] bs){
        int i=0;
        String str = "";
        for(byte b : bs){
            i=b&0xff;
            if(i<16)
                str+="0"+Integer.toHexString(i).toUpperCase();
            else
                str+=Integer.toHexString(i).toUpperCase();
        }
        return str;
    }
    public static String intToString(int i){
        String str = "";
        if(i<16)
            str+="0"+Integer.toHexString(i);
        else
            str+=Integer.toHexString(i);
        return str;
    }

    /**
     * Compares with equals on each item, so a null item throws NullPointerException, while a null
     * target just never matches.
     */
    public static Boolean StringsHaveString(String[] strings,String target){
        for(String item:strings){
            if(item.equals(target))
                return true;
        }
        return false;
    }

    /**
     * Treats the data as 5-byte groups: the first byte of each group is skipped and replaced by
     * two spaces, and the other four are printed as hex. Example: 10 bytes give two space-led runs
     * of four byte pairs each.
     */
    public static String parseBlackData(byte[] balckdata) {
        int i =0;
        String data = "";
        for(i =0;i<balckdata.length;i++){
            if(i%5 == 0) {
                data += "  ";
                i++;
            }
            data += byteToString(balckdata[i]);
        }
        return data;
    }
    /**
     * A group's first byte equal to 1 marks that block as locked, and the block number counts up
     * from addr by one per group.
     */
    public static String parseBlackData(int addr, byte[] balckdata,StringBuffer sb) {
        int i =0;
        int blockAddr = addr;
        String data = "";
        for(i =0;i<balckdata.length;i++){
            if(i%5 == 0) {
                if(balckdata[i] == 1){
                    sb.append("块"+ blockAddr +"已锁 ");
                }
                blockAddr++;
                data += "  ";
                i++;
            }
            data += byteToString(balckdata[i]);
        }
        return data;
    }
    /**
     * Expects at least 15 bytes: bytes 0 to 7 form the UID, byte 8 is skipped and bytes 9 to 14
     * hold the six time fields.
     */
    public static void parseAlarmUid(CacheNode data, StringBuffer getuid, StringBuffer opreTime) {
        byte[] uid_buf = new byte[8];
        System.arraycopy(data.getBuffer(),0,uid_buf,0,8);
        getuid.setLength(0);
        getuid.append(intsToString(bytesToInts(uid_buf),8).toUpperCase());
        byte[] time_buf = new byte[6];
        System.arraycopy(data.getBuffer(),9,time_buf,0,6);
        opreTime.setLength(0);
        opreTime.append(timeintsToTenString(bytesToInts(time_buf),6).toUpperCase());
    }
    public static String fourBytesToString(byte[] bytes,int i){
        String str ="";
        if(bytes.length < i+4)
            return "0.0.0.0";
        str += (bytes[i] & 0xff) + ".";
        str += (bytes[i+1] & 0xff) + ".";
        str += (bytes[i+2] & 0xff) + ".";
        str += (bytes[i+2+1] & 0xff) ;
        return str;
    }
    /**
     * Anything other than four dot-separated parts gives four zeros. Non-numeric parts throw
     * NumberFormatException, and the byte cast wraps values above 255, so 256 becomes 0.
     */
    public static byte[] stringToFourBytes(String str){
        String[] parts = str.split("\\.");
        if(parts.length != 4)
            return new byte[] {0,0,0,0};
        byte[] result = new byte[4];
        for(int i = 0;i<parts.length;i++){
            result[i] = (byte)Integer.parseInt(parts[i]);
        }
        return result;
    }
    /** True for a dotted-quad address string such as "192.168.1.100"; null gives false. */
    public static boolean isIp(String s) {
        return s != null && s.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
    //通过反射交换两个Byte对象的值
    public static void ByteToByte(Byte target, Byte source) {
        try {

            Field field = Byte.class.getDeclaredField("value");
            field.setAccessible(true);//设置可访问，修改原值。
            // A separate copy is taken because target is overwritten first, and source must still
            // receive target's earlier value.
            Byte old=new Byte(target.byteValue());

            try {
                field.set(target, source);//更改值
                field.set(source, old);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
            field.setAccessible(false);
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }
    }
    //通过反射交换两个Long对象的值
    public static void LongToLong(Long target, Long source) {
        try {

            Field field = Long.class.getDeclaredField("value");
            field.setAccessible(true);//设置可访问，修改原值。
            Long old=new Long(target.longValue());
            try {
                field.set(target, source);//更改值
                field.set(source, old);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
            field.setAccessible(false);
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }
    }
    //通过反射交换两个Integer对象的值
    public static void IntegerToInteger(Integer target, Integer source) {
        try {

            Field field = Integer.class.getDeclaredField("value");
            field.setAccessible(true);//设置可访问，修改原值。
            Integer old=new Integer(target.intValue());
            try {
                field.set(target, source);//更改值
                field.set(source, old);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
            field.setAccessible(false);
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }
    }
    //Long 类型 转字节数组
    public static void LongTobytes(Long antLong, byte[] ants) {
        int j =0;
        if(ants == null)
            return;
        // For each set bit i below ants.length, writes i+1 into the next free slot and leaves the
        // remaining slots untouched. Example: antLong 0b101 with a 4-slot array gives {1, 3, x,
        // x}.
        for(int i = 0 ;i<ants.length;i++){
            if((antLong & (1L<<i)) > 0){
                ants[j] = (byte)(i+1);
                j++;
            }
        }
    }

    /**
     * 将16进制UID字符串按字节反序
     * @param myuid  16进制UID字符串
     * @return 反序后的UID，长度不足16或解析失败时返回原值
     */
    public static String GetReverseUID(String myuid)
    {
        // Example: "0102030405060708" gives "0807060504030201". Non-hex input throws
        // NumberFormatException, which is caught, and the input is returned unchanged.
        String revereUid = "";
        try {
            if(myuid.length() < 16)
                return myuid;
            byte[] uids = hexStrToBytes(myuid);
            int byteleng = uids.length;
            byte[] reverseUids =  new byte[byteleng];
            for(int i = 0;i<=byteleng - 1;i++){
                reverseUids[i] = uids[byteleng - 1 - i];
            }
            revereUid = bytesToHexString(reverseUids);
        } catch (Exception e) {
            return myuid;
        }
        return revereUid;
    }
}
