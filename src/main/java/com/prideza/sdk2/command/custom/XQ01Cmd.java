/*
 * Builds command bytes for a printer and parses its replies, extending Tspl and queuing outgoing
 * commands through the inherited addData overloads, while getHandshakeCmd only returns its bytes.
 * Two command styles are used: CRLF-wrapped text queries, and binary frames made of an order head
 * from getOrderHead, a payload, and a four-byte checksum that flash_crc32_ret computes over the
 * bytes getCrcData assembles. Several setters send prebuilt hex strings with the same frame prefix
 * instead of computing one. The analyzeResp, parse and recognize methods turn raw reply bytes into
 * beans, enums, arrays, strings or flags. The checksum keeps its running value in the crc_flash
 * field, which each flash_crc32_ret call resets and then reads within that same call.
 */
package com.prideza.sdk2.command.custom;

import android.graphics.Bitmap;
import android.util.Log;

import com.prideza.sdk2.command.Tspl;
import com.prideza.sdk2.command.custom.bean.xq01.DeviceInfo;
import com.prideza.sdk2.command.custom.bean.xq01.PrintState;
import com.prideza.sdk2.command.custom.bean.xq01.RespKeyAction;
import com.prideza.sdk2.util.BitmapUtil;
import com.prideza.sdk2.util.HexUtil;
import com.prideza.sdk2.util.KLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class XQ01Cmd extends Tspl {
    public final String TAG = "XQ01Cmd";
    /**
     * Lookup table for the checksum, indexed by a 4-bit value, so it must keep exactly 16 entries.
     */
    public final long[] blue_crc_tb1 = new long[]{3988292384L, 4027552580L, 3604390888L, 3412177804L, 0L, 498536548L, 997073096L,
            651767980L, 1994146192L, 1802195444L, 1303535960L, 1342533948L, 2607071920L, 2262029012L, 2685067896L,
            3183342108L};
    /**
     * Running checksum register; flash_crc32_ret overwrites it at the start of every call, so its
     * value between calls is only the last frame's result.
     */
    public long crc_flash = 0xffffffffL;

    /***************************************************************************************
     APP获取XQ01的基本信息
     ************************************ APP发送 *****************************************/
    public void queryDeviceInfo() {
        // The leading and trailing CRLF frame the text query; the other text queries wrap their
        // keywords the same way.
        String infoQueryCmdStr = "\r\nVERSION\r\n";
        addData(infoQueryCmdStr.getBytes(StandardCharsets.UTF_8));
    }

    public DeviceInfo analyzeRespDeviceInfo(byte[] rawData){
        return new DeviceInfo(rawData);
    }

    public RespKeyAction analyzeRespKeyAction(byte[] rawData){
        return new RespKeyAction(rawData);
    }
    /*****************************************************************************
     APP 获取XQ01的打印状态
     ************************************ APP发送 *****************************************/
    public void queryPrintState() {
        // Reuses the status request bytes provided by Tspl instead of building a frame of its own.
        addData(Tspl.getPrinterStatusBytes());
    }

    public PrintState analyzeRespPrintState(byte[] rawData){
        return new PrintState(rawData);
    }
    /*****************************************************************************
     APP获取XQ01电量与充电状态
     ************************************ APP发送 *****************************************/
    public void queryBatteryState() {
        // A fixed byte sequence parsed from hex text; no checksum is computed here, so the string
        // is sent exactly as written.
        String batteryQueryCmdStr = "1f 1b 1f a8 10 11 12 13 14 15 77";
        byte [] batteryState = HexUtil.bytes(batteryQueryCmdStr);
        addData(batteryState);
    }
    /****************************************************************************
     切换机型：2、3 选择对应机型，其他值选择默认机型
     * */
    public void useModel(int type){
        // Frame prefix for command 0x0A with a length field of 6, that is one data byte plus 5;
        // the switch appends the mode byte and four fixed trailing bytes.
        String modelSelectStr = "0D 0A 1F 55 01 00 06 0A";
        // Any value other than 2 or 3, including 1, 0 and negatives, falls to the default mode
        // byte 01.
        switch (type){
            case 2:
                modelSelectStr = modelSelectStr + " " +"02 B9 CD ED AA";
                break;
            case 3:
                modelSelectStr = modelSelectStr + " " +"03 55 AE 1F 8C";
                break;
            default:
                modelSelectStr = modelSelectStr + " " +"01 CD 7C 3F 30";
                break;
        }
        modelSelectStr = modelSelectStr + " " +"0D 0A";
        byte [] modelSelect = HexUtil.bytes(modelSelectStr);
        addData(modelSelect);
    }
    /****************************************************************************
     解析打印记录，每行为“序号:时间戳 xx:xx”，遇到 SEND_END 结束
     * */
    public List<PrintRecord> analyzeRespPrintMemory(byte[] rawData){
        // Decoded with the platform default charset, then split into CRLF-terminated lines.
        String response = new String(rawData);
        String[] lines = response.split("\r\n");
        List<PrintRecord> result = new ArrayList<>();
        for (String line : lines){
            if (line.isEmpty()){
                continue;
            }
            // Lines after the end marker are ignored even if they look like records.
            if (line.equals("SEND_END")){
                break;
            }
            // Example: "5:1000 08:30" yields index 5 and a Date 1000 ms after the epoch; the token
            // after the space must contain a colon or the line throws.
            try {
                String[] splits = line.split(" ");
                int index = Integer.parseInt(splits[0].split(":")[0]);
                long time = Long.parseLong(splits[0].split(":")[1]);
                // 第二段必须存在，否则该行无效
                String suffix = splits[1].split(":")[1];
                PrintRecord record = new PrintRecord(index, new Date(time));
                result.add(record);
            }catch (Exception e){
                // A malformed line is only logged and skipped, so the list holds every line that
                // parsed.
                e.printStackTrace();
            }
        }
        return result;
    }

    /****************************************************************************
     APP获取XQ01的打印记录
     ************************************ APP发送 *****************************************/
    public void queryPrintMemory(int printindex) {
        String printCountCmdStr = "\r\nPRINT_MEMORY_NUM ";
        // Indexes 1 to 700 are zero-padded to three digits, e.g. 7 becomes "007"; 0, negatives and
        // values above 700 request ALL.
        if ((printindex>0)&&(printindex<=700))
        {
            printCountCmdStr = "\r\nPRINT_MEMORY_NUM ";
            String printindexstr = String.format("%03d",printindex);
            printCountCmdStr = printCountCmdStr +printindexstr+"\r\n";
        }
        else printCountCmdStr = printCountCmdStr+"ALL\r\n";
        addData(printCountCmdStr);
    }

    /*****************************************************************************
     APP查询打印记录存储状态
     ************************************ APP发送 *****************************************/
    public void queryPrintMemoryState() {
        String printerFlahCmdStr = "\r\nGET_MEMORY_STATE\r\n";
        addData(printerFlahCmdStr);
    }

    /*****************************************************************************
     APP设置按键功能
     ************************************ APP发送 *****************************************/
    public void addSetKeyCmd(int keyFunction,int keyNumber,int keyDelay,int keyFunctionmode) {
        // For 4 data bytes the head is 0D 0A 1F 55 01 00 09 03, since the length field is data
        // length plus 5.
        byte [] orderhead = getOrderHead(4,(byte) 0x03);
        byte [] data =new byte[4];
        // Packs the low nibbles of function and key number into one byte: function 2 and key 3
        // give 0x23.
        int index =keyFunction&0xf;
        index = index<<4;
        index +=keyNumber&0xf;
        data[0] =(byte)index;
        // Delay goes out big-endian in two bytes, e.g. 500 gives 01 F4; bits above 16 are dropped.
        data[1] =(byte)((keyDelay>>8)&0xff);
        data[2] =(byte)(keyDelay&0xff);
        data[3] =(byte)keyFunctionmode;

        // The checksum covers 01, the two length bytes, the command and the data, so it must be
        // built with the same command byte as the head.
        byte[] crc = flash_crc32_ret(getCrcData((byte)0x03,data));
        addData(orderhead);
        addData(data);
        addData(crc);
    }

    /*****************************************************************************
     APP获取XQ01硬件按键所执行的动作
     ************************************ APP发送 *****************************************/
    public void queryKeyAction(int keyNumber) {
        // The key number is sent as decimal text, not as a byte.
        String keyActionCmdStr = "\r\nKEYWHAT "+keyNumber+"\r\n";
        addData(keyActionCmdStr);
    }

    /**
     * Sends command 0x02 with one data byte, keeping only the low 8 bits of timeFormatNumber.
     */
    public void addSetTimeFormatCmd(int timeFormatNumber) {
        byte [] orderhead = getOrderHead(1,(byte) 0x02);
        byte [] data =new byte[1];
        data[0] =(byte)timeFormatNumber;
        byte[] crc = flash_crc32_ret(getCrcData((byte)0x02,data));
        addData(orderhead);
        addData(data[0]);
        addData(crc);
    }
    /*****************************************************************************
     APP查询时间格式
     ************************************ APP发送 *****************************************/
    public void queryTimeFormat(SetType setType) {
        String ret="";
        // Only print selects the print-time query; screen and both query the screen setting.
        if(setType == SetType.print) {
            ret = "\r\nGET_PRINTTIME_STATE\r\n";
        }
        else ret = "\r\nGET_OLED_TIME_STATE\r\n";
        addData(ret);
    }

    public DateFormat analyzeRespTimeFormat(byte[] rawData){
        if (rawData == null) {
            return null;
        }
        String str = new String(rawData);
        // Checks run in this order and the first match wins, so a reply containing both DAY and
        // HOUR yields YMD.
        if (str.contains("MINUTE")) {
            return DateFormat.YMDHm;
        }
        if (str.contains("DAY")) {
            return DateFormat.YMD;
        }
        if (str.contains("MON")) {
            return DateFormat.YM;
        }
        if (str.contains("YEAR")) {
            return DateFormat.Y;
        }
        if (str.contains("HOUR")) {
            return DateFormat.YMDH;
        }
        return null;
    }

    public void setTimeFormat(DateFormat dateFormat, SetType setType){
        String setScreentime = "1F 55 01 00 06 12 ";
        String setPrinttime = "1F 55 01 00 06 13 ";
        String ret="";
        // Each format appends a mode byte plus four fixed trailing bytes, one set for the screen
        // command 0x12 and one for the print command 0x13.
        switch (dateFormat){
            case YMDHm:
                setScreentime += "00 BF 6F 59 E9";
                setPrinttime += "00 12 E4 B2 5D";
                break;
            case YMDH:
                setScreentime += "04 B1 B4 D1 DB";
                setPrinttime += "04 1C 3F 3A 6F";
                break;
            case YMD:
                setScreentime += "01 53 0C AB CF";
                setPrinttime += "01 FE 87 40 7B";
                break;
            case YM:
                setScreentime += "02 27 BD 79 55";
                setPrinttime += "02 8A 36 92 E1";
                break;
            case Y:
                setScreentime += "03 CB DE 8B 73";
                setPrinttime += "03 66 55 60 C7";
                break;
        }
        switch (setType) {
            case screen:
                ret = String.format("0D 0A %s 0D 0A", setScreentime);
                break;
            case print:
                ret = String.format("0D 0A %s 0D 0A", setPrinttime);
                break;
            // Both frames go in one buffer, the screen frame first, sharing the middle CRLF.
            case both:
                ret = String.format("0D 0A %s 0D 0A %s 0D 0A", setScreentime, setPrinttime);
                break;
        }

        byte[] setTimeFormat = HexUtil.bytes(ret);
        addData(setTimeFormat);
    }

    /*****************************************************************************
     APP查询关机时间
     ************************************ APP发送 *****************************************/
    public void queryShutdownTime() {
        // Sent through the two-argument addData, the same way setShutdownTime sends its frame.
        byte[] flashQueryTimeCmd = HexUtil.bytes("1f 1b 1f 2e 11 12 13 ef");
        addData(flashQueryTimeCmd,true);
    }

    /**************************************解析 **************************************************
     返回关机时间{时, 分}：EE EE 表示永不关机（0, 0），FF FF 按 0 时 30 分处理，
     无法识别时返回{-1, -1}
     * */
    public int[] analyzeRespShutdownTime(byte[] response) {
        // Five-byte marker that precedes the hour and minute bytes in the reply.
        byte[] respHeader = {0x54,0x69,0x6D,0x65,0x3A};
        boolean recognized = false;
        int index = 0;
        if(response!=null && response.length>0){
            int i = 0;
            // i counts consecutive marker bytes matched so far and a mismatch resets it; on a full
            // match the loop breaks with index on the last marker byte.
            for (; index < response.length; index++) {
                if (response[index] == respHeader[i]) {
                    i++;
                    if (i == respHeader.length) {
                        recognized = true;
                        break;
                    }
                }else {
                    i = 0;
                }
            }
        }
        byte hour,minute;
        // Reading index+1 and index+2 needs index+2 inside the array; if the marker was never
        // found, index equals the length and this fails too.
        if(recognized && index+2<response.length){
            //recognized
            hour = response[++index];
            minute = response[++index];
            // -1 and -18 are the signed byte values of FF and EE.
            if (hour == -1 && minute == -1){
                hour = (byte) 0;
                minute = (byte) 30;
            }else if (hour == -18 && minute == -18) {
                hour = (byte) 0;
                minute = (byte) 0;
            }
        }else {
            //unrecognized
            hour = (byte) -1;
            minute = (byte) -1;
        }
        // Bytes widen with sign extension, so 0x0C 0x1E returns {12, 30}.
        return new int[]{hour, minute};
    }

    /****************************************************************************
     APP打开或关闭打印记录存储
     ************************************ APP发送 *****************************************/
    public void switchPrintMemory(boolean open) {
        // Command 0x15 with one data byte: 00 opens storage, 01 closes it.
        String switchBtPrintCmdStr = "1F 55 01 00 06 15 ";
        if (open){
            switchBtPrintCmdStr+="00 16 A9 9D E0";
        }else {
            switchBtPrintCmdStr+="01 FA CA 6F C6";
        }
        switchBtPrintCmdStr = String.format("0D 0A %s 0D 0A", switchBtPrintCmdStr);
        byte [] data1=HexUtil.bytes(switchBtPrintCmdStr);
        addData(data1);
    }

    public void addSignOrRemarkCmd(Bitmap bitmap) {
        // Only the exact default size is accepted; any other size is logged with a stack trace and
        // nothing is queued.
        if (bitmap.getWidth() != DEFAULT_BITMAP_WIDTH || bitmap.getHeight() != DEFAULT_BITMAP_HEIGHT) {
            Log.e(TAG, "Printer firmware does not support images other than 208 * 24", new IllegalStateException());
            return;
        }
        addBitmapData((byte) 0x01, bitmap);
    }

    public void restoreDefaultMode() {
        // A new bitmap of the default size with every pixel zero, sent through the same signature
        // layout 0x01.
        addSignOrRemarkCmd(Bitmap.createBitmap(DEFAULT_BITMAP_WIDTH, DEFAULT_BITMAP_HEIGHT, Bitmap.Config.ARGB_8888));
    }

    public void addDeadlineCmd(Bitmap bitmap) {
        // Null, recycled or any size other than 120 by 40 is logged and nothing is queued.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != 120 || bitmap.getHeight() != 40) {
            Log.e(TAG, "Printer firmware does not support images other than 120 * 40", new IllegalStateException());
            return;
        }
        addBitmapData((byte) 0x0B, bitmap);
    }

    public void addStartTimeCmd(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != 208 || bitmap.getHeight() != 24) {
            Log.e(TAG, "Printer firmware does not support images other than 208 * 24", new IllegalStateException());
            return;
        }
        // Layouts 0x0B, 0x0C and 0x0D carry deadline, start and end images; this path uses the
        // same 208 by 24 size as the constants.
        addBitmapData((byte) 0x0C, bitmap);
    }

    public void addEndTimeCmd(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != 208 || bitmap.getHeight() != 24) {
            Log.e(TAG, "Printer firmware does not support images other than 208 * 24", new IllegalStateException());
            return;
        }
        addBitmapData((byte) 0x0D, bitmap);
    }

    public void restoreDefaultDeadline() {
        // The prefix matches what getOrderHead(0, (byte) 0x0E) builds, a data-less command; the
        // start and end restores use 0x0F and 0x10.
        String str = "0D 0A 1F 55 01 00 05 0E B2 21 24 DB 0D 0A";
        byte[] data = HexUtil.bytes(str);
        addData(data);
    }

    public void restoreDefaultStartTime() {
        String str = "0D 0A 1F 55 01 00 05 0F 5E 42 D6 FD 0D 0A";
        byte[] data = HexUtil.bytes(str);
        addData(data);
    }

    private static final int DEFAULT_BITMAP_WIDTH = 208;
    private static final int DEFAULT_BITMAP_HEIGHT = 24;

    public void restoreDefaultEndTime() {
        String str = "0D 0A 1F 55 01 00 05 10 30 29 D0 1A 0D 0A";
        byte[] data = HexUtil.bytes(str);
        addData(data);
    }

    private byte[] getOrderHead(int type, byte cmd) {
        // type is the payload length; the length field adds 5, so 6 data bytes give 00 0B.
        int leng = type + 5;
        return new byte[]{0x0d, 0x0a, (byte) 0x1f, (byte) 0x55, 0x01,
                (byte) ((leng >> 8) & 0xff), (byte) (leng & 0xff), cmd};
    }

    /**
     * Builds the checksum input: 01, the two length bytes and the command, followed by the data.
     */
    private byte[] getCrcData(byte cmd, byte[] data) {
        int length = 0;
        //head在CRC的前4位
        byte[] head = new byte[]{0x01, 0, 0, cmd};
        if (data != null) length = data.length;
        //长度字段为数据长度加5
        head[1] = (byte) ((length + 5) >> 8 & 0xff);
        head[2] = (byte) ((length + 5) & 0xff);

        // With null data the array holds only the 4 head bytes.
        byte[] crcData = new byte[4 + length];

        //字节拷贝
        int i = 0;
        for (byte b : head) {
            crcData[i++] = b;
        }

        if (data != null) {
            for (byte b : data) {
                crcData[i++] = b;
            }
        }
        return crcData;
    }


    //获取CRC校验码
    public byte[] flash_crc32_ret(byte[] Buf)
    {
        // Reset first so each frame's checksum starts from the same initial value.
        crc_flash = 0xffffffffl;
        for (byte b : Buf) {
            flash_crc32_step(b);
        }

        // The final register is emitted as is, most significant byte first.
        byte[] result = new byte[4];
        long temp = crc_flash;
        result[0] = (byte) (temp >> 24);
        result[1] = (byte) ((temp >> 16) & 0xff);
        result[2] = (byte) ((temp >> 8) & 0xff);
        result[3] = (byte) (temp & 0xff);
        return result;
    }

    private void flash_crc32_step(int ch)
    {
        long temp;

        // Each byte is consumed as two nibbles, low then high: byte 0xA5 feeds 5, then 0xA;
        // masking undoes sign extension of negative bytes.
        temp = (crc_flash>>4)^blue_crc_tb1[(int)((crc_flash&0xf)^(ch & 0xf))];
        crc_flash = (temp>>4)^blue_crc_tb1[(int)((temp&0xf)^(ch>>4 & 0xf))];
    }
    /****************************************************************************************************/
    //******************* 时间写到打印机的过程
    public void addCalibrationTimeCmd(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar months start at 0, hence the +1; only the last two decimal digits of the year
        // are sent.
        int year = cal.get(Calendar.YEAR) % 100;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        byte[] data = new byte[6];
        //先发送Order Head
        byte[] head = getOrderHead(data.length, (byte) 0x04);

        data[0] = (byte) year;
        data[1] = (byte) month;
        data[2] = (byte) day;
        data[3] = (byte) hour;
        data[4] = (byte) minute;
        data[5] = (byte) second;

        byte[] crc = flash_crc32_ret(getCrcData((byte)0x04,data));

        addData(head);
        addData(data);
        addData(crc);
    }
    public void confirmCalibrationTimeCmd(boolean success){
        byte[] data = new byte[1];
        byte[] head = getOrderHead(data.length, (byte) 0x05);
        // 0x01 reports success and 0x02 failure, under command 0x05.
        data[0] = success? (byte) 0x01 : (byte) 0x02;

        byte[] crc = flash_crc32_ret(getCrcData((byte)0x05,data));

        addData(head);
        addData(data[0]);
        addData(crc);
    }
    private void addBitmapData(byte layoutId, Bitmap bitmap) {
        // The length field comes from the dot-matrix byte count, so a 624-byte payload gives 629,
        // sent as 02 75.
        byte[] bitmapDot = BitmapUtil.getDotMatrixOfBitmapForPrint(bitmap, false, true);
        byte[] orderHead = getOrderHead(bitmapDot.length, layoutId);
        byte[] crcData = getCrcData(layoutId, bitmapDot);
        byte[] crc = flash_crc32_ret(crcData);
        addData(orderHead);
        addData(bitmapDot);
        addData(crc);
    }

    public byte[] getHandshakeCmd() {
        // Returns the frame instead of queuing it, so the caller sends it.
        return HexUtil.bytes("1F 55 01 00 05 09 C8 4B 7E 73");
    }

    public byte[] parseRespCmd(byte[] data){
        byte[] head = new byte[]{0x1F, 0x55, 0x03,0x00,0x08};
        byte[] head_cmd = null;
        byte res_cmd = 0;
        byte res_state = 0;
        byte flag = 0;

        // Only the first five bytes are compared; later code reads data[5] to data[8] and the last
        // four bytes, so replies need at least 9 bytes.
        for (int i = 0; i < data.length; i++) {
            if(i < 5) {
                if (head[i] == data[i]) {
                    continue;
                } else {
                    System.out.println("验证头指令失败");
                    return new byte[]{(byte) 0xFF, (byte) 0xFF};
                }
            }
        }
        // Checksum input mirrors getCrcData: the reply's 03 and length bytes followed by the four
        // bytes at 5 to 8.
        head_cmd = new byte[]{0x03, 0x00, 0x08, data[5], data[6], data[7], data[8]};

        byte[] data_crc = flash_crc32_ret(head_cmd);

        int test = 0;

        flag = 0x01;
        // The last four bytes of the reply must equal the computed checksum, most significant
        // first.
        for (int i = data.length - 4; i < data.length; i++) {
            if(data_crc[test++] == data[i]) {
                continue;
            } else {
                flag = 0x00;
                System.out.println("验证校验和失败");
                break;
            }
        }

        if(flag == 1){
            // Returns {command, state} taken from bytes 8 and 5; {FF, FF} marks a header or
            // checksum failure.
            res_cmd = data[8];
            res_state = data[5];
        }else {
            return new byte[]{(byte) 0xFF, (byte) 0xFF};
        }

        return new byte[]{res_cmd, res_state};
    }

    public void deletePrintMemory() {
        // Command 0x14 with no data, given as a fixed hex frame.
        String printerFlahCmdStr = "0D 0A 1F 55 01 00 05 14 3E F2 58 28 0D 0A";
        byte[] data = HexUtil.bytes(printerFlahCmdStr);
        addData(data);
    }

    public void restoreKeyCmd(){
        // Zero data bytes give length 5, and the checksum covers only 01 00 05 07.
        addData(getOrderHead(0, (byte) 0x07));
        addData(flash_crc32_ret(getCrcData((byte)0x07,null)));
    }
    public boolean analyzeRespPrintMemoryState(byte [] rawData){
        String str = new String(rawData);
        // True when OPEN appears anywhere in the decoded reply.
        return str.indexOf("OPEN") > -1;
    }
    public void queryTimeSeparator(){
        String timeSeparatorCmdStr = "\r\nTIMESEPAROR\r\n";
        addData(timeSeparatorCmdStr.getBytes(StandardCharsets.UTF_8));
    }
    public String analyzeRespTimeSeparator(byte [] rawData){
        String str = new String(rawData);
        // Returns the text between the first colon and the first CRLF; with no colon start is 0,
        // and with no CRLF, or a CRLF before the colon, substring throws.
        int start = str.indexOf(":") + 1;
        int end = str.indexOf("\r\n");
        return str.substring(start,end);
    }

    public boolean recognizePrinter(byte[] rawData) {
        if (rawData != null && rawData.length > 0) {
            // Exact match of the whole reply; parseRespCmd would read command 0x09 and state 0x00
            // from this frame.
            return HexUtil.compareHexStrIgnoreSpace(HexUtil.hex(rawData), "1F 55 03 00 08 00 00 00 09 BA 74 CC 22");
        }
        return false;
    }

    /**
     * Date-time granularity shared by analyzeRespTimeFormat and setTimeFormat.
     */
    public enum DateFormat {
        YMDHm,
        YMDH,
        YMD,
        YM,
        Y
    }
    /**
     * Target of a time-format setting; setTimeFormat handles all three, queryTimeFormat treats
     * only print specially.
     */
    public enum SetType {
        screen,
        print,
        both
    }

    public void setNeverShutdown() {
        // The pair (0, 0) is what setShutdownTime turns into ee ee.
        setShutdownTime(0, 0);
    }

    public void setShutdownTime(int hour,int minu) {
        byte[] set;
        String timestr;
        // The (0, 0) case is checked first so it bypasses both the range check and the 0:05
        // minimum.
        if ((hour==0)&&(minu==0))
        {
            timestr = "ee ee";
        }
        else if ((hour<0) || (hour>23) || (minu<0) || (minu>59)){
            KLog.e("hour or minute is illegal");
            return;
        }else {
            // Times from 0:00 to 0:04 are rejected, so the shortest shutdown delay is 0:05.
            if((hour==0)&&(minu<5)){
                KLog.e("hour or minute is illegal");
                return;
            }
            // Each value is converted as one byte by HexUtil.hex and appended after the fixed
            // prefix.
            timestr = HexUtil.hex((byte)(hour)) + HexUtil.hex((byte)(minu));
        }
        String head = "1f 1b 1f 2e 11 12 13 14 ";
        set = HexUtil.bytes(head + timestr);
        addData(set,true);
    }

    /**
     * One parsed print-memory line: its index and timestamp, set only in the constructor.
     */
    public static class PrintRecord {
        private int index;
        private Date time;

        public PrintRecord(int index, Date time) {
            this.index = index;
            this.time = time;
        }

        public int getIndex() {
            return index;
        }

        public Date getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "PrintRecord{index=" + index + ", time=" + time + "}";
        }
    }
}
