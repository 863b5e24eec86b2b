/*
 * Builds pipe-delimited SIP2-style request strings and exchanges them with a server whose address
 * comes from stored settings. Each public builder runs the same sequence over the shared msgBuild
 * and noFixed state: creNewMessage sets the command code, addFixedOption appends fixed-width
 * fields, addVarOption appends coded fields, and returnMessage adds the sequence number, checksum
 * and terminator. The finished string goes to get_message, which opens a fresh socket and sends it
 * as GBK text. It then reads one reply line and closes the socket. A message must be finished by
 * returnMessage before the next creNewMessage starts, because all builders write into the same
 * buffer.
 */
package com.elvitia.machine.sip;

import android.util.Log;

import com.elvitia.machine.MyApp;
import com.elvitia.machine.bean.CMD;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Sip2JavaUtil {
    private static final String LANGUAGE = "001";
    private static final String TAG = Sip2JavaUtil.class.getName();
    /**
     * Message under construction. creNewMessage replaces it with the command code and
     * returnMessage returns it as complete.
     */
    private String msgBuild = "";
    private boolean noFixed = false; // 已添加可变字段后不再允许添加固定字段
    private String fldTerminator = "|";   // 字段终止符
    private String msgTerminator = "\r";  // 消息终止符
    /**
     * Starts at -1 so the first message of this instance gets sequence 0.
     */
    private int seq = -1; // 序号

    /**
     * Decodes the JSON stored under key "cmd" on every call, so changed settings take effect on
     * the next message or connection.
     */
    public CMD getCmd() {
        String kv = MyApp.getMmkv().decodeString("cmd");
        Gson gson = new Gson();
        return gson.fromJson(kv, CMD.class);
    }

    private Socket socket;
    private BufferedReader reader;
    private BufferedWriter writer;
    private InputStreamReader in;

    /**
     * 连接远程主机
     */
    public boolean connect() {
        try {
            // The Socket constructor connects before returning, so a failure arrives as an
            // IOException and leaves socket unchanged.
            socket = new Socket(getCmd().getIP(), Integer.parseInt(getCmd().getPort()));
            boolean isConnect = socket.isConnected();
            if (isConnect) {
                Log.e("SIP2", "Socket 已连接");
            } else {
                Log.e("SIP2", "Socket 连接失败");
            }
            return isConnect;
        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
    }

    public boolean isConnect() {
        if (socket == null) {
            return false;
        }
        return socket.isConnected();

    }

    /**
     * A null socket reports false here and false from isConnect, so neither method alone shows
     * whether a connection exists.
     */
    public boolean isClose() {
        if (socket == null) {
            return false;
        }
        return socket.isClosed();
    }

    /**
     * Clearing in as well as socket makes the next get_message build its reader on the new
     * socket's stream.
     */
    public void disConnect() {
        if (socket != null) {
            try {
                socket.close();
                socket = null;
                // 输入流属于已关闭的连接，下次需重新创建
                in = null;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Synchronized so one request and its reply share a socket without interleaving with another
     * caller.
     */
    public synchronized String get_message(String message) {
        // Keeps calling connect, with no limit or delay, until a socket object exists.
        while (socket == null) {
            connect();
        }
        Log.e(TAG, "isConnected: " + socket.isConnected());
        Log.e(TAG, "isClosed: " + socket.isClosed());
        try {
            if (in == null) {
                in = new InputStreamReader(socket.getInputStream(), "GBK");
            }
            reader = new BufferedReader(in);
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK"));
            writer.write(message);
            writer.flush();
            // readLine stops at \r, \n or \r\n and drops the terminator. It returns null if the
            // server closes the stream before sending a line.
            return reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so every request uses its own connection. Exceptions
            // are printed and the method returns null.
            disConnect();
        }
        return null;
    }


    /**
     * 读者认证
     *
     * @param readerNumber
     * @param readerPwd
     * @param idNumber
     */
    public String verifyReaders(String readerNumber, String readerPwd, String idNumber) {
        String msg;
        // Fixed part: code 63, the three-character LANGUAGE value, an 18-character timestamp and
        // ten spaces. Empty variable fields are still sent as a code followed by the terminator.
        creNewMessage("63");
        addFixedOption(LANGUAGE, 3);
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addFixedOption("", 10);
        addVarOption("AO", getCmd().getAccount(), false);
        addVarOption("AA", readerNumber, false);
        addVarOption("AX", "", false);
        addVarOption("AC", "", false);
        addVarOption("AD", readerPwd, false);
        addVarOption("XO", idNumber, false);
        addVarOption("BP", "", false);
        addVarOption("BQ", "", false);
        msg = returnMessage(true, true);
        return msg;
    }

    /**
     * 添加读者
     *
     * @param AA 读者证号
     * @param AX 读者姓名
     * @param XO 读者身份证
     * @param readerPwd 读者密码
     * @param readerName
     * @param XM
     * @param BD 读者地址
     * @param phone 联系电话
     * @param XT 读者类型
     */

    public String addReaders(String AA, String AX, String XO, String readerPwd, String readerName, String XM, String BD, String phone, String XT) {
        String msg;
        // Both BP and MP carry the phone value, and XB gets today's date in yyyyMMdd form.
        creNewMessage("81");
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addVarOption("AO", getCmd().getAccount(), false);
        addVarOption("AA", AA, false);
        addVarOption("AD", readerPwd, false);
        addVarOption("AE", readerName, false);
        addVarOption("AM", "", false);
        addVarOption("AX", AX, false);//姓名
        addVarOption("BP", phone, false); // 电话
        addVarOption("MP", phone, false); // 电话
        addVarOption("BE", "", false); //email
        addVarOption("BD", BD, false); // 地址
        addVarOption("XO", XO, false); // 身份证
        addVarOption("XT", XT, false); // 读者类型
        addVarOption("BV", "", false); // 罚款额
        addVarOption("XB", convertTimeToyyyyMMdd(), false); // 申请时间
        addVarOption("XH", "", false); // 有效期
        addVarOption("XN", "", false); // 成效
        addVarOption("XP", "", false); // 证件类型
        addVarOption("AG", "", false); //部门
        addVarOption("XD", "", false); // 职称
        addVarOption("XE", "", false); //性别
        addVarOption("XM", XM, false); //出生年月
        addVarOption("XA", "", false); // 备注
        addVarOption("XX", "", false); //登陆密码
        addVarOption("XK", "01", false);  // 状态
        msg = returnMessage(true, true);
        return msg;
    }

    /**
     * 构建 83 号请求消息
     */
    public String buildMessage83() {
        String msg;
        // Produces, for example, "83", the timestamp, "AO" plus the account and "|", then "AY0AZ",
        // four hex digits and "\r".
        creNewMessage("83");
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addVarOption("AO", getCmd().getAccount(), false);
        msg = returnMessage(true, true);
        return msg;
    }

    /**
     * 图书检索
     *
     * @param bookNumber
     */
    public String bookSearch(String bookNumber) {
        String msg;
        creNewMessage("17");
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addVarOption("AO", getCmd().getAccount(), false);
        addVarOption("AB", bookNumber, false);
        addVarOption("AC", getCmd().getPassword(), false);
        msg = returnMessage(true, true);
        return msg;
    }

    /**
     * 读者借书
     *
     * @param readerNumber 用户证号
     * @param bookNumber   图书条码
     * @param readerPwd    用户密码
     */
    public String borrowBooks(String readerNumber, String bookNumber, String readerPwd) {
        String msg;
        // Two one-character "Y" flags precede two identical timestamps, which are generated back
        // to back.
        creNewMessage("11");
        addFixedOption("Y", 1);
        addFixedOption("Y", 1);
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addVarOption("AO", getCmd().getAccount(), false);
        addVarOption("AA", readerNumber, false);
        addVarOption("AB", bookNumber, false);
        addVarOption("AC", getCmd().getPassword(), false);
        addVarOption("AD", readerPwd, false);
        msg = returnMessage(true, true);
        return msg;
    }

    /**
     * 图书归还
     *
     * @param bookNumber
     */
    public String returnBooks(String bookNumber) {
        String msg;
        // AP is sent empty, ahead of AO.
        creNewMessage("09");
        addFixedOption("Y", 1);
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addVarOption("AP", "", false);
        addVarOption("AO", getCmd().getAccount(), false);
        addVarOption("AB", bookNumber, false);
        addVarOption("AC", getCmd().getPassword(), false);
        msg = returnMessage(true, true);
        return msg;
    }

    /**
     * 续借
     *
     * @param readerNumber
     * @param bookNumber
     * @param readerPwd
     * @param bookName
     */
    public String renew(String readerNumber, String bookNumber, String readerPwd, String bookName) {
        String msg;
        // Same fixed layout as borrowBooks, adding the reader password and the book name value in
        // AJ.
        creNewMessage("29");
        addFixedOption("Y", 1);
        addFixedOption("Y", 1);
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addFixedOption(convertTimeToYYYYMMDDHHMMSSSSS(), 18);
        addVarOption("AO", getCmd().getAccount(), false);
        addVarOption("AA", readerNumber, false);
        addVarOption("AD", readerPwd, false);
        addVarOption("AB", bookNumber, false);
        addVarOption("AJ", bookName, false);
        addVarOption("AC", getCmd().getPassword(), false);
        msg = returnMessage(true, true);
        return msg;
    }


    /**
     * Only "02" gives the first label; every other code gives the second.
     */
    public static String getStatus(String status) {
        switch (status) {
            case "02":
                return "在馆";
            default:
                return "不可借\n移除书单";
        }
    }

    /**
     * Only "01" gives the first label; any other code, including "02", gives "在馆".
     */
    public static String getStatus2(String status) {
        switch (status) {
            case "01":
                return "在借";
            default:
                return "在馆";
        }
    }

    /**
     * 返回当前日期，格式为 yyyyMMdd
     */
    public static String convertTimeToyyyyMMdd() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * 返回 GMT+8 时间的特殊格式：yyyyMMdd 后接四个空格及 HHmmss，共 18 位
     */
    public static String convertTimeToYYYYMMDDHHMMSSSSS() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = dateFormat.format(date);
        // The 15-character formatted time is split after the date. Three spaces plus the existing
        // space give yyyyMMdd, four spaces, then HHmmss.
        return time.substring(0, 8) + "   " + time.substring(8);
    }

    /**
     * Re-enables fixed fields for the new message but leaves seq running.
     */
    private void creNewMessage(String code) {
        noFixed = false;
        msgBuild = code;
    }

    /**
     * Returns false without appending once a variable field has been added. The builders ignore
     * that result, so field order in each builder must stay fixed-then-variable.
     */
    private boolean addFixedOption(String value, int len) {
        if (noFixed) {
            return false;
        }
        // %Ns left-pads with spaces up to len, and substring keeps the first len characters of
        // longer values. "" with 10 becomes ten spaces. A null value becomes "null" through
        // String.valueOf.
        String f = "%" + len + "s";
        String crcs = String.format(f, String.valueOf(value));
        msgBuild += crcs.substring(0, len);
        return true;
    }

    private boolean addVarOption(String field, String value, boolean optional) {
        // Only an empty optional field is skipped. Every builder here passes false, so empty
        // fields are still written.
        if (optional && "".equals(value)) {
            Log.e(TAG, "SIP2: Skipping optional field {$field}");
        } else {
            // Any written variable field, even an empty one, blocks later fixed fields.
            noFixed = true;
            msgBuild += field + stripDelimiters(value) + fldTerminator;
        }
        return true;
    }

    private String stripDelimiters(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Removing CR, LF and both terminators keeps user input from ending a field or the
            // whole message early.
            if (c == '\r' || c == '\n' || fldTerminator.indexOf(c) >= 0 || msgTerminator.indexOf(c) >= 0) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public String returnMessage(boolean withSeq, boolean withCrc) {
        if (withSeq) {
            // The sequence number is added before AZ so the checksum covers it.
            msgBuild += "AY" + getseqnum();
        }
        if (withCrc) {
            msgBuild += "AZ";
            // The checksum is computed over everything so far, including the "AZ" characters. The
            // terminator added afterward is excluded.
            msgBuild += crc(msgBuild);
        }
        msgBuild += msgTerminator;
        return msgBuild;
    }

    private int getseqnum() {
        // Cycles 0 to 9, giving a single digit. After 9 it wraps to 0.
        if (++seq > 9) {
            seq = 0;
        }
        return seq;
    }

    private String crc(String buf) {
        int sum = 0;
        int len = buf.length();
        for (int n = 0; n < len; n++) {
            sum = sum + (int) (buf.substring(n, n + 1).charAt(0));
        }
        // The character sum is masked to 16 bits, then negated. For the characters "AZ" the sum is
        // 155 (0x9B), so crc is -155.
        int crc = (0xffff & sum) * -1;
        // %X prints the negative int as 32-bit two's complement, for example FFFFFF65. Keeping the
        // last four characters gives FF65, which is 0x10000 minus 0x9B.
        String crcs = String.format("%4X", crc);
        crcs = crcs.substring(crcs.length() - 4);
        return crcs;
    }
}
