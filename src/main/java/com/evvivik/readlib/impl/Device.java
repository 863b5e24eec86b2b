/*
 * Drives a reader through a pluggable Reader transport (serial, TCP, USB, Bluetooth or UDP
 * multicast) with a request/response protocol. Each public command builds its parameter bytes and
 * calls exec, which binds a requestor and a response utilizer to the command's CmdActor and runs
 * doRequest. doRequest claims waitCmd, writes the framed request, and blocks on the semaphore
 * until ParseThread hands over the matching response or the timeout ends. ReadThread collects
 * bytes, cuts them into CRC-checked frames with frameAt and queues them. ParseThread routes each
 * frame by its command byte, either to the waiting caller or, for the UDP search, to a bounded
 * report list. A successful Open, OpenBle or Open_UDP must come before any command, and close
 * stops both threads and returns pooled nodes.
 */
package com.evvivik.readlib.impl;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.evvivik.readlib.tag.LabReportDataParseUtil;
import com.evvivik.readlib.tag.TagInformation;
import com.evvivik.readlib.tag.TagList;
import com.evvivik.readlib.util.CacheNode;
import com.evvivik.readlib.util.CachePool;
import com.evvivik.readlib.util.Equipment;
import com.evvivik.readlib.util.ReadX;
import com.evvivik.readlib.util.ReadXList;
import com.evvivik.readlib.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Device：读写器（ZY 协议）通信逻辑。发送指令后同步等待响应或超时，
 * 后台读线程负责读取并切分数据帧，解析线程负责分发上报与响应。
 *
 * 帧格式（由 Utils.cal_crc16、CmdActor.ResponseValidatorCurrency 与 LabReportDataParseUtil 的偏移确定）：
 * <pre>
 *  请求（主机 -> 读写器）: A5  LEN  CMD   PARAM...      CRCL CRCH
 *  响应（读写器 -> 主机）: 5A  LEN  STAT  CMD  DATA...   CRCL CRCH
 * </pre>
 *  - LEN = 帧总长 - 1（帧头之后的字节数，即 cal_crc16 写入 [1] 的值），帧总长不超过 256 字节；
 *  - CRC = CRC-16，反射多项式 0x8408，初值 0xFFFF，不取反，覆盖 [1 .. 总长-3]，低字节在前；
 *  - STAT = 0 成功，其它为读写器返回的错误码（原样返回给调用者）；
 *  - 读写器主动上报（UDP 搜索应答）与响应同格式。两个方向帧头不同，收到自己发出的帧（UDP 回环）会被忽略。
 *
 * 指令（PARAM → DATA，多字节整数高字节在前）：
 * <pre>
 *  01 上电搜索          -              → -
 *  02 设备信息          -              → 型号(1) 序列号(4) 硬件版本(2) 固件版本(2) 生产日期 年月日(3) 支持协议位(1)
 *  03 读配置            块号 长度        → 配置数据（每块 8 字节，从 块号*8 起）
 *  04 写配置            块号 长度 数据    → -
 *  05 保存配置 / 06 恢复出厂            → -
 *  07 射频场            天线 开(1)/关(0) → -
 *  08/09 读/写发射功率   - / 功率         → 功率 / -
 *  0A/0B 读/写时隙       - / 时隙         → 时隙 / -
 *  0C/0D 读/写天线配置   - / 掩码(4) 立即生效 → 掩码(4) / -
 *  0E AFI 过滤          使能 AFI        → -
 *  10 盘点              协议位(1=15693,2=14443A,4=14443B,0=全部) 天线
 *                       → 天线 个数 {类型 UID长度 [DSFID，仅15693] UID(15693 低字节在前)}...
 *  20 连接15693 天线 UID(8，低字节在前) / 21 断开 天线 / 22 复位 天线
 *  23 读块   天线 模式 起始块 块数 → 每块 5 字节：锁定状态(1) 数据(4)
 *  24 写块   天线 模式 起始块 块数 数据(块数*4)     25 锁块 天线 模式 起始块 块数
 *  26 系统信息 天线 模式 → 天线 标志 UID(8) DSFID AFI 块数-1 块大小-1 IC参考
 *  27 写DSFID / 29 写AFI  天线 模式 值；28 锁DSFID / 2A 锁AFI / 2B EAS使能 / 2C EAS关闭 / 2E EAS锁定 / 32 密钥锁定 天线 模式
 *  2D EAS状态 天线 模式 → 状态(1)；2F 密钥保护 天线 模式 类型；30 密钥验证 / 31 密钥重设 天线 模式 密钥(4)
 *     模式：161 (0xA1) 地址模式（用连接的UID）, 162 (0xA2) 非地址模式, 163 (0xA3) 选择模式
 *  40 连接14443A 天线 UID / 41 断开 天线 / 42 认证 天线 块 密钥类型 密钥(6) / 43 读块 天线 块 → 16 字节
 *  44 写块 天线 块 数据(16) / 45 格式化 46 充值 47 减值 48 备份  天线 块 值(4)
 *  50 NTAG连接 天线 → UID / 51 读页 天线 起始页 页数 → 页数*4 / 52 写页 天线 起始页 页数 数据
 *  53 NTAG认证 天线 密码(4) / 54 版本 → 8 / 55 计数器 → 3(低字节在前) / 56 签名 → 32
 *  60 客流 → 进(4) 出(4) / 61 双通道客流 → 4 个(4) / 62 设置双通道客流 4 个(4) / 63 清零 / 64 进出反向
 *  65/66 读/写系统时间 年月日时分秒(6) / 67 报警UID → UID(8) 天线(1) 时间(6) 方向(1) 保留(1)
 *  68 切换协议 类型 / 69 输入口状态 → 状态 / 6A 输出口 值 / 6B 噪声测试 等级 → 噪声数据
 *  70 UDP 搜索（各读写器以上报应答）→ 型号(1) 设备编码(10) IP(4) 掩码(4) 网关(4)
 *  71 UDP 修改IP 设备编码(10) IP(4) 掩码(4) 网关(4)
 * </pre>
 * 主机侧错误码：2 无传输通道，4 I/O 或未连接，5 参数错误，6 忙，7 超时，8 中断，9 未知指令，
 * 12 超时前只收到校验错误的帧。
 */
public class Device {
    private static final String TAG = "Device";

    static final byte HEAD_REQUEST = (byte) 0xA5;
    static final byte HEAD_RESPONSE = (byte) 0x5A;
    /**
     * Largest frame in bytes. The parameter limits below subtract the fixed bytes around the data;
     * for example, a response carries head, LEN, STAT, CMD and two CRC bytes, which leaves 250 for
     * data.
     */
    private static final int MAX_FRAME = 256;
    /**
     * Milliseconds that doRequest waits for a response. SetCommuImmeTimeout switches to
     * QUICK_TIMEOUT or to any positive value.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int QUICK_TIMEOUT = 1000;

    static final int CMD_POWER_ON_SEARCH = 0x01, CMD_READER_INFO = 0x02, CMD_READ_CONFIG = 0x03,
            CMD_WRITE_CONFIG = 0x04, CMD_SAVE_CONFIG = 0x05, CMD_RESET_FACTORY = 0x06, CMD_RF_FIELD = 0x07,
            CMD_GET_POWER = 0x08, CMD_SET_POWER = 0x09, CMD_GET_SLOT = 0x0A, CMD_SET_SLOT = 0x0B,
            CMD_GET_ANTENNA = 0x0C, CMD_SET_ANTENNA = 0x0D, CMD_AFI_STATUS = 0x0E, CMD_INVENTORY = 0x10,
            CMD_UDP_SEARCH = 0x70, CMD_UDP_REVISE_IP = 0x71, CMD_SET_FLOWRATE_TWO = 0x62, CMD_ALARM_UID = 0x67;

    /**
     * The first two characters of each entry are parsed as the hex command code, and the rest
     * becomes the CmdActor's name; for example, "0A读时隙" gives code 10. A code missing from this
     * table has no CmdActor, so exec answers 9 for it.
     */
    private static final String[] CMD_NAMES = {
            "01上电搜索", "02设备信息", "03读配置", "04写配置", "05保存配置", "06恢复出厂", "07射频场", "08读功率",
            "09写功率", "0A读时隙", "0B写时隙", "0C读天线", "0D写天线", "0E AFI过滤", "10盘点",
            "20连接15693", "21断开15693", "22复位15693", "23读块", "24写块", "25锁块", "26系统信息", "27写DSFID",
            "28锁DSFID", "29写AFI", "2A锁AFI", "2B EAS使能", "2C EAS关闭", "2D EAS状态", "2E EAS锁定", "2F密钥保护",
            "30密钥验证", "31密钥重设", "32密钥锁定",
            "40连接14443A", "41断开14443A", "42认证14443A", "43读14443A", "44写14443A", "45格式化", "46充值",
            "47减值", "48备份", "50连接NTAG", "51读NTAG页", "52写NTAG页", "53认证NTAG", "54NTAG版本",
            "55NTAG计数", "56NTAG签名",
            "60客流", "61双通道客流", "62设置双通道客流", "63客流清零", "64进出反向", "65读系统时间", "66写系统时间",
            "67报警UID", "68切换协议", "69输入口", "6A输出口", "6B噪声测试", "70UDP搜索", "71UDP修改IP"};

    /**
     * One Device per connection string, each with its own threads and transport. The instance from
     * getInstance is separate and is never put here.
     */
    public static Map<String, Device> stringDeviceMap = Collections.synchronizedMap(new HashMap<String, Device>());

    /**
     * Static, so one Context serves all instances. USB and Bluetooth opening read it, and
     * SetBluetoothDevice, init and enumerateUsb replace it.
     */
    private static Context appContext;

    /**
     * Filled once in the constructor. exec later changes only the requestor and utilizer held by
     * each actor.
     */
    private final Hashtable<Integer, CmdActor> cmdActors = new Hashtable<>();

    private volatile Reader reader = null;
    public volatile boolean readerIsOpen = false;

    /**
     * Starts with no permits. ParseThread releases one per matching response, and doRequest drains
     * leftovers before each request, so a stale permit cannot complete a new wait.
     */
    private final Semaphore semaphore = new Semaphore(0);
    /**
     * Code of the command now waiting for its response, or 0 when none is waiting. 0 is not a code
     * in CMD_NAMES, so it can mark the idle state.
     */
    private final AtomicInteger waitCmd = new AtomicInteger(0);
    /**
     * Holds at most one response per command code. Compound updates are made while holding its
     * lock.
     */
    private final Hashtable<Integer, CacheNode> responseCache = new Hashtable<>();

    private volatile boolean running = false;
    private Thread readThread;
    private Thread parseThread;

    /**
     * Carries checked frames from ReadThread to ParseThread.
     */
    private final LinkedBlockingDeque<CacheNode> reportQueue = new LinkedBlockingDeque<>();
    /**
     * Answers to the UDP search. The report utilizer set in the constructor fills it, and
     * GetReadXReportList drains it.
     */
    private final LinkedBlockingDeque<CacheNode> reportReadXList = new LinkedBlockingDeque<>();

    private final CachePool cachePool = CachePool.getInstance();

    /**
     * Applies to every later command on this Device until it is changed again.
     */
    private volatile int timeout = DEFAULT_TIMEOUT;
    /**
     * Written only when a response arrived and was validated, so a timeout or busy result leaves
     * the previous value.
     */
    private volatile int lastError = 0;
    /**
     * Cleared before each request and set by ReadThread on a CRC mismatch, so a timeout that
     * follows a corrupt frame reports 12 instead of 7.
     */
    private volatile boolean badFrameSeen = false;
    private volatile boolean logEnabled = false;
    private BluetoothDevice bluetoothDevice;

    private Device() {
        for (String name : CMD_NAMES) {
            int code = Integer.parseInt(name.substring(0, 2), 16);
            CmdActor cmdActor = new CmdActor(code, name.substring(2).trim());
            // Every command starts out waiting for its response and validated by
            // ResponseValidatorCurrency. Only the UDP search is changed below.
            cmdActor.setNeedNotifyRequestor(true);
            cmdActor.setResponseValidator(new CmdActor.ResponseValidatorCurrency());
            cmdActors.put(code, cmdActor);
        }
        // 搜索应答可能来自多台读写器，按上报处理
        CmdActor search = cmdActors.get(CMD_UDP_SEARCH);
        // With notification off, doRequest returns as soon as the search is sent. Every answer,
        // from any number of readers, then goes to the report utilizer instead of a waiting
        // caller.
        search.setNeedNotifyRequestor(false);
        search.setReportUtilizer(report -> {
            // Keeps at most 2048 answers by dropping the oldest one at the head and returning it
            // to the pool.
            if (reportReadXList.size() >= 2048) {
                cachePool.release(reportReadXList.poll());
            }
            reportReadXList.add(report);
        });
    }

    /**
     * Initialized lazily through the holder class on the first call.
     */
    public static Device getInstance() {
        return SingletonClassInstance.instance;
    }

    public static void addDevice(String connectString) {
        // Locking the map makes the check and the put one step, so a second call with the same
        // string keeps the existing Device.
        synchronized (stringDeviceMap) {
            if (stringDeviceMap.get(connectString) == null) {
                stringDeviceMap.put(connectString, new Device());
            }
        }
    }

    public static Device getDevice(String connectString) {
        return stringDeviceMap.get(connectString);
    }

    public static void deleteDevice(String connectString) {
        // Removing does not call close, so an open Device keeps its threads and transport until
        // close is called on it.
        stringDeviceMap.remove(connectString);
    }

    // ******************** 打开 / 关闭 ********************

    /**
     * @param connectString COM;路径;波特率;校验(0=N,1=O,2=E); 或 NET;IP;端口; 或 USB;...;USB设备名
     */
    public int Open(String connectString) {
        // The current transport is closed before the new string is parsed, so a rejected string
        // still leaves this Device closed.
        if (reader != null) {
            close();
        }
        // Example: "COM;/dev/ttyS1;115200;0" gives path /dev/ttyS1, baud 115200 and parity 0. A
        // COM string with fewer than four items or a non-numeric number gives 5, and an unknown
        // first item gives 2.
        String[] cfgItems = connectString.split(";");
        Reader newReader;
        try {
            if (cfgItems[0].equals("COM")) {
                if (cfgItems.length < 4) {
                    return 5;
                }
                newReader = new SerialPortReader(cfgItems[1], Integer.parseInt(cfgItems[2]), Integer.parseInt(cfgItems[3]));
            } else if (cfgItems[0].equals("NET")) {
                if (cfgItems.length < 3) {
                    return 5;
                }
                newReader = new NetworkReader(cfgItems[1], Integer.parseInt(cfgItems[2]));
            } else if (cfgItems[0].equals("USB")) {
                // The last item is taken as the USB device name, and a bare "USB" passes an empty
                // name.
                newReader = new UsbTransport(appContext, cfgItems.length > 1 ? cfgItems[cfgItems.length - 1] : "");
            } else {
                return 2;
            }
        } catch (NumberFormatException e) {
            return 5;
        }
        return start(newReader);
    }

    // 以组播方式打开（局域网搜索、修改IP用）
    public int Open_UDP() {
        if (reader != null) {
            close();
        }
        return start(new UdpNetworkReader());
    }

    public int SetBluetoothDevice(Context context, BluetoothDevice device) {
        if (context == null || device == null) {
            return 5;
        }
        // Stored statically, so this Context is shared by every Device.
        appContext = context;
        bluetoothDevice = device;
        return 0;
    }

    public void init(Application application) {
        appContext = application;
    }

    public int OpenBle() {
        // Needs SetBluetoothDevice first. Otherwise it returns 5 and the current connection stays
        // open.
        if (bluetoothDevice == null || appContext == null) {
            return 5;
        }
        if (reader != null) {
            close();
        }
        return start(new BuleToothReader(bluetoothDevice, appContext));
    }

    /**
     * Threads start only after the transport has opened. On failure the transport's error code is
     * returned and reader stays null. reader is assigned before the threads start because
     * ReadThread exits when it finds null. The queues are cleared so that frames from an earlier
     * session are not delivered.
     */
    private int start(Reader newReader) {
        int ret = newReader.open();
        if (ret != 0) {
            return ret;
        }
        reader = newReader;
        clearQueues();
        running = true;
        readThread = new ReadThread();
        parseThread = new ParseThread();
        readThread.start();
        parseThread.start();
        readerIsOpen = true;
        return 0;
    }

    public int close() {
        // running is cleared first so both loops stop. reader is then nulled before the old
        // transport closes, so writeRequest returns 4 and ReadThread exits instead of reading a
        // closed transport.
        running = false;
        Reader old = reader;
        reader = null;
        if (old != null) {
            old.close();
        }
        for (Thread t : new Thread[]{readThread, parseThread}) {
            // A thread never joins itself, so close called from either worker does not wait on its
            // own thread. Each join waits at most 1.5 seconds.
            if (t != null && t != Thread.currentThread()) {
                try {
                    t.join(1500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, which is cleared when join throws.
                    Thread.currentThread().interrupt();
                }
            }
        }
        readThread = null;
        parseThread = null;
        clearQueues();
        readerIsOpen = false;
        return 0;
    }

    private void clearQueues() {
        CacheNode node;
        while ((node = reportQueue.poll()) != null) cachePool.release(node);
        while ((node = reportReadXList.poll()) != null) cachePool.release(node);
        clearResponses();
    }

    private void clearResponses() {
        // The lock stops ParseThread from putting a new response between the release and the
        // clear.
        synchronized (responseCache) {
            for (CacheNode node : responseCache.values()) cachePool.release(node);
            responseCache.clear();
        }
    }

    // ******************** 读写器设置 ********************

    public int PowerOnSearch() {
        // An empty parameter gives a 5-byte frame: head, LEN, CMD and two CRC bytes.
        return exec(CMD_POWER_ON_SEARCH, new byte[0], null);
    }

    public int ResetFactory() {
        return exec(CMD_RESET_FACTORY, new byte[0], null);
    }

    public int SaveConfig() {
        return exec(CMD_SAVE_CONFIG, new byte[0], null);
    }

    public int ReadConfig(byte[] value) {
        return ReadConfig(0, value);
    }

    public int ReadConfig(int startAddr, final byte[] value) {
        // value.length is the byte count asked for, and it must fit in a response: 256 minus 6
        // framing bytes leaves at most 250. The reply is copied into value, which keeps its old
        // content past what was returned.
        if (value == null || value.length == 0 || value.length > MAX_FRAME - 6 || startAddr < 0 || startAddr > 255) {
            return 5;
        }
        return exec(CMD_READ_CONFIG, new byte[]{(byte) startAddr, (byte) value.length}, copyTo(value));
    }

    public int WriteConfig(byte[] value) {
        return WriteConfig(0, value);
    }

    public int WriteConfig(int startAddr, byte[] value) {
        // The limit is 249 because a request also holds head, LEN, CMD, the block and length bytes
        // and two CRC bytes, 7 in all.
        if (value == null || value.length == 0 || value.length > MAX_FRAME - 7 || startAddr < 0 || startAddr > 255) {
            return 5;
        }
        return exec(CMD_WRITE_CONFIG, concat(new byte[]{(byte) startAddr, (byte) value.length}, value), null);
    }

    public int ReaderInfor(final Equipment equipment) {
        if (equipment == null) {
            return 5;
        }
        return exec(CMD_READER_INFO, new byte[0], response -> {
            byte[] d = data(response);
            // A response with fewer than 12 data bytes still returns 0 but leaves equipment
            // unchanged.
            if (d.length < 12) {
                return;
            }
            equipment.setEquipmentType(d[0] & 0xff);
            equipment.setSerialNumber(toLong(d, 1, 4));
            equipment.setHardwareVersion((d[5] & 0xff) + "." + (d[6] & 0xff));
            equipment.setFirmwareVersion((d[7] & 0xff) + "." + (d[8] & 0xff));
            // Versions print as major.minor; for example, bytes 1 and 2 give "1.2". Each date byte
            // prints as two decimal digits after "20".
            equipment.setCreateTime(String.format("20%02d-%02d-%02d", d[9] & 0xff, d[10] & 0xff, d[11] & 0xff));
        });
    }

    public boolean IsAirProtocolSupport(long protocol) {
        final long[] mask = {0};
        int ret = exec(CMD_READER_INFO, new byte[0], response -> {
            byte[] d = data(response);
            // The protocol byte is the thirteenth data byte, and a shorter response counts as
            // supporting no protocols.
            mask[0] = d.length > 12 ? d[12] & 0xff : 0;
        });
        // Every requested bit must be set. With a mask of 3, protocol 2 gives true and 6 gives
        // false; protocol 0 always gives false.
        return ret == 0 && protocol != 0 && (mask[0] & protocol) == protocol;
    }

    public int ControlRFField(byte[] setParam) {
        if (setParam == null || setParam.length != 2) {
            return 5;
        }
        return exec(CMD_RF_FIELD, setParam, null);
    }

    public int GetTransmittingPower(AtomicInteger power) {
        return exec(CMD_GET_POWER, new byte[0], intTo(power));
    }

    public int SetTransmittingPower(AtomicInteger power) {
        // Only the low 8 bits are sent; for example, 300 goes out as 44. SetSlot works the same
        // way.
        return exec(CMD_SET_POWER, new byte[]{(byte) power.get()}, null);
    }

    public int GetSlot(AtomicInteger slot) {
        return exec(CMD_GET_SLOT, new byte[0], intTo(slot));
    }

    public int SetSlot(AtomicInteger slot) {
        return exec(CMD_SET_SLOT, new byte[]{(byte) slot.get()}, null);
    }

    public int GetAcessAntenna(final AtomicLong antCfg) {
        return exec(CMD_GET_ANTENNA, new byte[0], response -> {
            antCfg.set(toLong(data(response), 0, 4));
        });
    }

    public int SetAcessAntenna(long antCfg, boolean isEffectiveNow) {
        // The mask goes out as four big-endian bytes followed by the flag; for example, 5 with
        // isEffectiveNow true gives 00 00 00 05 01.
        return exec(CMD_SET_ANTENNA, concat(toBytes(antCfg, 4), new byte[]{(byte) (isEffectiveNow ? 1 : 0)}), null);
    }

    public int SetAfiStatus(boolean enable, byte afi) {
        return exec(CMD_AFI_STATUS, new byte[]{(byte) (enable ? 1 : 0), afi}, null);
    }

    public int SetCommuImmeTimeout() {
        // Stays in effect for all later commands until ResetCommuImmeTimeout is called.
        timeout = QUICK_TIMEOUT;
        return 0;
    }

    public int SetCommuImmeTimeout(int timeoutMs) {
        if (timeoutMs <= 0) {
            return 5;
        }
        timeout = timeoutMs;
        return 0;
    }

    public int ResetCommuImmeTimeout() {
        timeout = DEFAULT_TIMEOUT;
        return 0;
    }

    public int Inventory(int type, int ant, final TagList tagList) {
        if (tagList == null) {
            return 5;
        }
        return exec(CMD_INVENTORY, new byte[]{(byte) type, (byte) ant}, response -> {
            // The data part is copied into its own node so the parser reads it from offset 0.
            LabReportDataParseUtil.parseRW7601(payload(response), tagList);
        });
    }

    // ******************** ISO15693 ********************

    public int Connect15693(int ant, byte[] uid) {
        if (uid == null || uid.length != 8) {
            return 5;
        }
        // The 8 UID bytes are sent as given, so the caller supplies them in the low-byte-first
        // order the reader expects.
        return exec(0x20, concat(new byte[]{(byte) ant}, uid), null);
    }

    public int DisConnect_15693(int ant) {
        return exec(0x21, new byte[]{(byte) ant}, null);
    }

    public int Reset_15693(int ant) {
        return exec(0x22, new byte[]{(byte) ant}, null);
    }

    public int ReadData_15693New(int ant, int model, int startAddr, int blockNum, byte[] data) {
        // Each block comes back as 5 bytes, so at most 50 blocks fit in the 250 data bytes. data
        // receives the raw lock and data bytes, cut to its own length.
        if (data == null || blockNum <= 0 || blockNum * 5 > MAX_FRAME - 6 || startAddr < 0 || startAddr > 255) {
            return 5;
        }
        return exec(0x23, new byte[]{(byte) ant, (byte) model, (byte) startAddr, (byte) blockNum}, copyTo(data));
    }

    public int WriteData_15693New(int ant, int model, int startAddr, int blockNum, byte[] data) {
        // Each block is 4 bytes and the request has 9 fixed bytes, so at most 61 blocks (244
        // bytes) fit. Bytes of data past blockNum*4 are not sent.
        if (data == null || blockNum <= 0 || data.length < blockNum * 4 || blockNum * 4 > MAX_FRAME - 9
                || startAddr < 0 || startAddr > 255) {
            return 5;
        }
        return exec(0x24, concat(new byte[]{(byte) ant, (byte) model, (byte) startAddr, (byte) blockNum},
                Arrays.copyOf(data, blockNum * 4)), null);
    }

    public int LockData_15693New(int ant, int model, int startAddr, int blockNum) {
        if (blockNum <= 0 || startAddr < 0 || startAddr > 255) {
            return 5;
        }
        return exec(0x25, new byte[]{(byte) ant, (byte) model, (byte) startAddr, (byte) blockNum}, null);
    }

    public int LabelInformation_15693New(int ant, int model, final TagInformation tagInformation) {
        if (tagInformation == null) {
            return 5;
        }
        return exec(0x26, new byte[]{(byte) ant, (byte) model}, response -> {
            // 21 is the 6 framing bytes plus the 15 bytes of the system-info layout. A shorter
            // response returns 0 without filling tagInformation.
            if (response.getBufferSize() >= 6 + 15) {
                LabReportDataParseUtil.parseTagInformation(payload(response), tagInformation);
            }
        });
    }

    public int WriteDSFID_15693New(int ant, int model, int dsfid) {
        return exec(0x27, new byte[]{(byte) ant, (byte) model, (byte) dsfid}, null);
    }

    public int LockDSFID_15693New(int ant, int model) {
        return exec(0x28, new byte[]{(byte) ant, (byte) model}, null);
    }

    public int WriteAFI_15693New(int ant, int model, int afi) {
        return exec(0x29, new byte[]{(byte) ant, (byte) model, (byte) afi}, null);
    }

    public int LockAFI_15693New(int ant, int model) {
        return exec(0x2A, new byte[]{(byte) ant, (byte) model}, null);
    }

    public int enableEAS_15693New(int ant, int model) {
        return exec(0x2B, new byte[]{(byte) ant, (byte) model}, null);
    }

    public int unenableEAS_15693New(int ant, int model) {
        return exec(0x2C, new byte[]{(byte) ant, (byte) model}, null);
    }

    public int testEAS_15693New(int ant, int model, final StringBuffer state) {
        return exec(0x2D, new byte[]{(byte) ant, (byte) model}, response -> {
            byte[] d = data(response);
            state.setLength(0);
            // The StringBuffer is cleared and then set from the first data byte, where non-zero
            // means enabled.
            state.append(d.length > 0 && d[0] != 0 ? "EAS已使能" : "EAS已关闭");
        });
    }

    public int lockEAS_15693New(int ant, int model) {
        return exec(0x2E, new byte[]{(byte) ant, (byte) model}, null);
    }

    public int keyProtect_15693(int ant, int model, int type) {
        return exec(0x2F, new byte[]{(byte) ant, (byte) model, (byte) type}, null);
    }

    public int keyAuthentication_15693(int ant, int model, int key) {
        // The key goes out as four big-endian bytes after the antenna and mode.
        return exec(0x30, concat(new byte[]{(byte) ant, (byte) model}, toBytes(key, 4)), null);
    }

    public int keyReset_15693(int ant, int model, int key) {
        return exec(0x31, concat(new byte[]{(byte) ant, (byte) model}, toBytes(key, 4)), null);
    }

    public int keyLock_15693(int ant, int model) {
        return exec(0x32, new byte[]{(byte) ant, (byte) model}, null);
    }

    // ******************** ISO14443A / NTAG21x ********************

    public int Connect_1443A(int ant, byte[] uid) {
        // A 14443A UID may be 1 to 10 bytes long.
        if (uid == null || uid.length == 0 || uid.length > 10) {
            return 5;
        }
        return exec(0x40, concat(new byte[]{(byte) ant}, uid), null);
    }

    public int disConnect_1443A(int ant) {
        return exec(0x41, new byte[]{(byte) ant}, null);
    }

    public int authentication_1443A(int ant, int blockAddr, int keyType, byte[] key) {
        if (key == null || key.length < 6) {
            return 5;
        }
        // Only the first 6 key bytes are sent.
        return exec(0x42, concat(new byte[]{(byte) ant, (byte) blockAddr, (byte) keyType}, Arrays.copyOf(key, 6)), null);
    }

    public int readData_1443A(int ant, int blockAddr, byte[] data) {
        if (data == null) {
            return 5;
        }
        // There is no length check: data gets at most its own length of the reply, and keeps its
        // old content beyond what arrived.
        return exec(0x43, new byte[]{(byte) ant, (byte) blockAddr}, copyTo(data));
    }

    public int writeData_1443A(int ant, int blockAddr, byte[] data) {
        if (data == null || data.length < 16) {
            return 5;
        }
        return exec(0x44, concat(new byte[]{(byte) ant, (byte) blockAddr}, Arrays.copyOf(data, 16)), null);
    }

    public int formatData_1443A(int ant, int blockAddr, long value) {
        // Only the low 32 bits of value are sent, big-endian; for example, 0x100000001 goes out as
        // 00 00 00 01.
        return exec(0x45, concat(new byte[]{(byte) ant, (byte) blockAddr}, toBytes(value, 4)), null);
    }

    public int recharge_1443A(int ant, int blockAddr, long value) {
        return exec(0x46, concat(new byte[]{(byte) ant, (byte) blockAddr}, toBytes(value, 4)), null);
    }

    public int impairment_1443A(int ant, int blockAddr, long value) {
        return exec(0x47, concat(new byte[]{(byte) ant, (byte) blockAddr}, toBytes(value, 4)), null);
    }

    public int backupAmount_1443A(int ant, int blockAddr, long value) {
        return exec(0x48, concat(new byte[]{(byte) ant, (byte) blockAddr}, toBytes(value, 4)), null);
    }

    public int NTAG21x_Connect(int ant, byte[] uid) {
        // A null uid is allowed, and the response data is then discarded.
        return exec(0x50, new byte[]{(byte) ant}, uid == null ? null : copyTo(uid));
    }

    public int NTAG21x_ReadMultiplePages(int ant, int startPage, int pageNum, byte[] data) {
        // At 4 bytes per page, 250 data bytes allow at most 62 pages.
        if (data == null || pageNum <= 0 || pageNum * 4 > MAX_FRAME - 6) {
            return 5;
        }
        return exec(0x51, new byte[]{(byte) ant, (byte) startPage, (byte) pageNum}, copyTo(data));
    }

    /**
     * @param slen 待写入的字节数；0 或超出 页数*4 时按 页数*4 写入
     */
    public int NTAG21x_WriteMultiplePages(int ant, int startPage, int pageNum, byte[] data, int slen) {
        // Example: with 2 pages, slen 5 sends 5 bytes, while slen 0 or 12 sends 8. The limit of
        // 248 leaves room for the 8 fixed bytes of the request.
        int len = pageNum * 4;
        if (slen > 0 && slen < len) {
            len = slen;
        }
        if (data == null || pageNum <= 0 || data.length < len || len > MAX_FRAME - 8) {
            return 5;
        }
        return exec(0x52, concat(new byte[]{(byte) ant, (byte) startPage, (byte) pageNum}, Arrays.copyOf(data, len)), null);
    }

    public int NTAG21x_Authenticate(int ant, int pwd) {
        return exec(0x53, concat(new byte[]{(byte) ant}, toBytes(pwd, 4)), null);
    }

    public int NTAG21x_GetVersion(int ant, byte[] version) {
        if (version == null) {
            return 5;
        }
        return exec(0x54, new byte[]{(byte) ant}, copyTo(version));
    }

    public int NTAG21x_ReadCnt(int ant, final long[] cnt) {
        if (cnt == null || cnt.length == 0) {
            return 5;
        }
        return exec(0x55, new byte[]{(byte) ant}, response -> {
            byte[] d = data(response);
            long v = 0;
            // The counter comes low byte first, so the loop starts at the highest index: 01 02 03
            // gives 0x030201, which is 197121.
            for (int i = Math.min(d.length, 3) - 1; i >= 0; i--) {
                v = (v << 8) | (d[i] & 0xff);
            }
            cnt[0] = v;
        });
    }

    public int NTAG21x_ReadSig(int ant, byte[] signature) {
        if (signature == null) {
            return 5;
        }
        return exec(0x56, new byte[]{(byte) ant}, copyTo(signature));
    }

    // ******************** 安全门 / 客流 ********************

    public int getVisitorsFlowrate(final AtomicLong inNum, final AtomicLong outNum) {
        return exec(0x60, new byte[0], response -> {
            byte[] d = data(response);
            // toLong stops at the end of the data, so a short response yields partial or zero
            // counts instead of an exception.
            inNum.set(toLong(d, 0, 4));
            outNum.set(toLong(d, 4, 4));
        });
    }

    public int getVisitorsFlowrateTwo(final AtomicLong inNum1, final AtomicLong outNum1, final AtomicLong inNum2,
                                      final AtomicLong outNum2) {
        return exec(0x61, new byte[0], response -> {
            byte[] d = data(response);
            inNum1.set(toLong(d, 0, 4));
            outNum1.set(toLong(d, 4, 4));
            inNum2.set(toLong(d, 8, 4));
            outNum2.set(toLong(d, 12, 4));
        });
    }

    public int setVisitorsFlowrateTwo(long inNum1, long outNum1, long inNum2, long outNum2) {
        return exec(CMD_SET_FLOWRATE_TWO, flowrate(inNum1, outNum1, inNum2, outNum2), null);
    }

    private static byte[] flowrate(long inNum1, long outNum1, long inNum2, long outNum2) {
        // 16 bytes in the order in1, out1, in2, out2, each as four big-endian bytes.
        // UDPSetVisitorsFlowrate uses the same layout.
        return concat(concat(toBytes(inNum1, 4), toBytes(outNum1, 4)), concat(toBytes(inNum2, 4), toBytes(outNum2, 4)));
    }

    public int cleanVisitorsFlowrate() {
        return exec(0x63, new byte[0], null);
    }

    public int reverseInAndOut() {
        return exec(0x64, new byte[0], null);
    }

    public int getSystemTime(byte[] value) {
        if (value == null) {
            return 5;
        }
        return exec(0x65, new byte[0], copyTo(value));
    }

    public int setSystemTime(byte[] value) {
        if (value == null || value.length < 6) {
            return 5;
        }
        return exec(0x66, Arrays.copyOf(value, 6), null);
    }

    public int getAlarmUid(final StringBuffer uid, final StringBuffer time) {
        return exec(CMD_ALARM_UID, new byte[0], response -> {
            // Needs at least 15 data bytes, enough for the UID, antenna and time. Otherwise uid
            // and time are left as they are.
            if (response.getBufferSize() >= 6 + 15) {
                Utils.parseAlarmUid(payload(response), uid, time);
            }
        });
    }

    public int getAlarmUidAd(byte[] value) {
        if (value == null) {
            return 5;
        }
        return exec(CMD_ALARM_UID, new byte[0], copyTo(value));
    }

    public int changeAgreement(byte type) {
        return exec(0x68, new byte[]{type}, null);
    }

    public int getInPortState(final StringBuffer state) {
        return exec(0x69, new byte[0], response -> {
            byte[] d = data(response);
            state.setLength(0);
            // The buffer is cleared, and then every data byte is appended as hex.
            state.append(Utils.bytesToHexString(d, 0, d.length));
        });
    }

    public int setOutPortState(int execute) {
        return exec(0x6A, new byte[]{(byte) execute}, null);
    }

    public int NoiseTest(byte noiseGrade, byte[] noiseData) {
        if (noiseData == null) {
            return 5;
        }
        return exec(0x6B, new byte[]{noiseGrade}, copyTo(noiseData));
    }

    public int EndaleLog(Context context) {
        // The Context is not used, and nothing in this class sets logging back off.
        logEnabled = true;
        return 0;
    }

    public int GetReaderLastReturnError() {
        return lastError;
    }

    // ******************** 局域网搜索 ********************

    // 发出搜索指令，各读写器的应答由解析线程收集，再由 GetReadXReportList 取出
    public int UDPPowerOnSearch() {
        CacheNode node;
        while ((node = reportReadXList.poll()) != null) cachePool.release(node);
        // Previous answers are returned to the pool just above, so the list holds only this
        // search's answers. The call returns once the request is sent.
        return exec(CMD_UDP_SEARCH, new byte[0], null);
    }

    public int GetReadXReportList(ReadXList readXList) {
        int num = readXList.getReadXNum();
        // Collects until no answer arrives for 300 ms, so it returns 300 ms after the last answer.
        // It returns 0 even when no answer came.
        while (true) {
            CacheNode cacheNode;
            try {
                cacheNode = reportReadXList.poll(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return 8;
            }
            if (cacheNode == null) {
                return 0;
            }
            byte[] d = data(cacheNode);
            cachePool.release(cacheNode);
            // 23 data bytes are needed: 1 for the model, 10 for the device code, and 4 each for
            // the IP, mask and gateway. Shorter answers are skipped.
            if (d.length < 23) {
                continue;
            }
            Equipment equipment = new Equipment();
            equipment.setEquipmentType(d[0] & 0xff);
            ReadX readX = new ReadX();
            readX.setEquipmentType(equipment.getEquipmentType());
            // The 10 code bytes become the text that UDPReviseIP later checks for 20 characters
            // and converts back.
            readX.setEquipmentCode(Utils.bytesToHexString(d, 1, 10));
            readX.setIpAddress(Utils.fourBytesToString(d, 11));
            readX.setSubnetMask(Utils.fourBytesToString(d, 15));
            readX.setGateWay(Utils.fourBytesToString(d, 19));
            readXList.getReadXArrayList().add(readX);
            // Counting continues from the list's existing number, so entries from earlier calls
            // stay counted.
            num = num + 1;
            readXList.setReadXNum(num);
        }
    }

    public int UDPReviseIP(ReadX readX) {
        if (readX == null || readX.getEquipmentCode() == null || readX.getEquipmentCode().length() != 20
                || !Utils.isIp(readX.getIpAddress()) || !Utils.isIp(readX.getSubnetMask()) || !Utils.isIp(readX.getGateWay())) {
            return 5;
        }
        byte[] param;
        try {
            // The parameter is 22 bytes: the 10 code bytes, then the IP, mask and gateway at 4
            // bytes each. A NumberFormatException during conversion gives 5.
            param = concat(concat(Utils.hexStrToBytes(readX.getEquipmentCode()), Utils.stringToFourBytes(readX.getIpAddress())),
                    concat(Utils.stringToFourBytes(readX.getSubnetMask()), Utils.stringToFourBytes(readX.getGateWay())));
        } catch (NumberFormatException e) {
            return 5;
        }
        return exec(CMD_UDP_REVISE_IP, param, null);
    }

    /**
     * 按 IP、端口直接设置安全门的双通道客流（UDP 单播，不需要先打开设备）
     */
    public static int UDPSetVisitorsFlowrate(String ip, int port, long inNum1, long outNum1, long inNum2, long outNum2) {
        // Uses its own unicast UDP transport and reads on the calling thread, without the worker
        // threads or waitCmd of an opened Device.
        AdUdpNetWorkReader udp = new AdUdpNetWorkReader(ip, port);
        int ret = udp.open();
        if (ret != 0) {
            return ret;
        }
        try {
            byte[] request = frame(CMD_SET_FLOWRATE_TWO, flowrate(inNum1, outNum1, inNum2, outNum2));
            ret = udp.write(request, 0, request.length);
            if (ret != 0) {
                return ret;
            }
            byte[] buf = new byte[2048];
            AtomicInteger len = new AtomicInteger(0);
            long end = System.currentTimeMillis() + DEFAULT_TIMEOUT;
            while (System.currentTimeMillis() < end) {
                // At least 1300 bytes are kept free before each read, so once more than 748 bytes
                // are held, the buffer starts over from 0.
                if (len.get() > buf.length - 1300) {
                    len.set(0);
                }
                // Any non-zero read result is retried until the 3000 ms deadline.
                if (udp.read(buf, len, buf.length - len.get()) != 0) {
                    continue;
                }
                for (int i = 0; i < len.get(); i++) {
                    int total = frameAt(buf, i, len.get());
                    // The whole buffer is rescanned on each pass. frameAt returns a length only
                    // for a complete 5A frame with a matching CRC, and the first such frame for
                    // command 0x62 returns its STAT byte, so 0 means success.
                    if (total > 0 && (buf[i + 3] & 0xff) == CMD_SET_FLOWRATE_TWO) {
                        return buf[i + 2] & 0xff;
                    }
                }
            }
            // Returns 7 when no matching response came before the deadline.
            return 7;
        } finally {
            udp.close();
        }
    }

    // ******************** 串口 / USB ********************

    public String[] GetSerialPortName() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                // Matches names such as ttyS0, ttyUSB1 or ttyACM0 under /dev.
                if (f.getName().matches("tty(S|USB|ACM|MT|HS|GS|AMA)\\d+")) {
                    names.add(f.getAbsolutePath());
                }
            }
        }
        // Sorted as text, so /dev/ttyS10 comes before /dev/ttyS2.
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    public static int enumerateUsb(Context context) {
        if (context != null) {
            // A null context does not clear the stored one, although it is still passed on.
            appContext = context;
        }
        return UsbTransport.getSysUsbDeviceList(context);
    }

    public static String getUsbDescription(int idx) {
        return UsbTransport.getUsbDescription(idx);
    }

    public static boolean hasUsbPermission(String devName) {
        return UsbTransport.hasUsbPermission(devName);
    }

    public static boolean requestUsbPermission(String devName) {
        return UsbTransport.requestUsbPermission(devName);
    }

    // ******************** 指令收发 ********************

    private int exec(final int cmdCode, final byte[] param, CmdActor.ResponseUtilizer utilizer) {
        CmdActor cmdActor = cmdActors.get(cmdCode);
        if (cmdActor == null) {
            return 9;
        }
        // Locking the actor keeps two callers of the same command from overwriting each other's
        // requestor and utilizer mid-request. Different commands are not serialized here; waitCmd
        // makes a second waiting command return 6.
        synchronized (cmdActor) {
            cmdActor.setRequestor(() -> writeRequest(cmdCode, param));
            cmdActor.setResponseUtilizer(utilizer);
            return doRequest(cmdCode);
        }
    }

    private int writeRequest(int cmdCode, byte[] param) {
        // Read once into a local, because close can null the field at any moment.
        Reader reader = this.reader;
        if (reader == null) {
            return 4;
        }
        byte[] request = frame(cmdCode, param);
        if (request == null) {
            return 5;
        }
        log(">> " + Utils.bytesToHexString(request, 0, request.length));
        return reader.write(request, 0, request.length);
    }

    static byte[] frame(int cmdCode, byte[] param) {
        // len counts head, LEN, CMD and parameters, and cal_crc16 fills the LEN byte and appends
        // the two CRC bytes. For example, no parameters give a 3-byte body and a 5-byte frame with
        // LEN 4. Parameters over 251 bytes give null.
        int len = 3 + param.length;
        if (len + 2 > MAX_FRAME) {
            return null;
        }
        byte[] request = new byte[len];
        request[0] = HEAD_REQUEST;
        request[2] = (byte) cmdCode;
        System.arraycopy(param, 0, request, 3, param.length);
        return Utils.cal_crc16(request, len);
    }

    private int doRequest(int cmdCode) {
        CmdActor cmdActor = cmdActors.get(cmdCode);
        if (cmdActor == null) {
            return 9;
        }
        CmdActor.RequestValidator requestValidator = cmdActor.getRequestValidator();
        if (requestValidator != null && !requestValidator.validate()) {
            return 5;
        }
        boolean notify = cmdActor.isNeedNotifyRequestor();
        // Only one notifying command per Device can wait, and any other returns 6 at once instead
        // of queuing. Commands that do not wait, such as the UDP search, skip this check.
        if (notify && !waitCmd.compareAndSet(0, cmdCode)) {
            // 已有指令在等待响应
            return 6;
        }
        CacheNode cacheNode = null;
        int ret;
        try {
            // Old permits and responses are cleared before writing, not after. A late answer to an
            // earlier timed-out command then cannot satisfy this one, and a quick answer to this
            // one is not wiped.
            semaphore.drainPermits();
            clearResponses();
            badFrameSeen = false;
            ret = cmdActor.getRequestor().request();
            if (ret == 0 && notify) {
                if (!semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
                    // Returns 12 when only frames with a bad CRC arrived during the wait, and 7
                    // otherwise.
                    ret = badFrameSeen ? 12 : 7;
                } else {
                    cacheNode = responseCache.remove(cmdCode);
                    if (cacheNode == null) {
                        // A permit without a stored response also counts as 12.
                        ret = 12;
                    } else {
                        CmdActor.ResponseValidator responseValidator = cmdActor.getResponseValidator();
                        // The validator's result, which by the frame format is the STAT byte, is
                        // both returned and kept in lastError.
                        ret = responseValidator == null ? 0 : responseValidator.validate(cacheNode);
                        lastError = ret;
                        CmdActor.ResponseUtilizer responseUtilizer = cmdActor.getResponseUtilizer();
                        if (ret == 0 && responseUtilizer != null) {
                            // The utilizer runs on the calling thread while the node is still
                            // held. The node goes back to the pool in the finally block, so
                            // utilizers copy what they need, as data and payload do.
                            responseUtilizer.utilize(cacheNode);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ret = 8;
        } finally {
            // 不管出错与否，都要清除等待命令的属性
            if (notify) {
                waitCmd.set(0);
                cachePool.release(cacheNode);
            }
        }
        return ret;
    }

    /**
     * 检查 buf[i] 起是否为一个完整的响应帧
     * @return 帧长；0 数据还不完整；-1 不是帧头；-2 校验错误
     */
    static int frameAt(byte[] buf, int i, int n) {
        if (buf[i] != HEAD_RESPONSE) {
            return -1;
        }
        // Two bytes are needed before LEN can give the frame length.
        if (n - i < 2) {
            return 0;
        }
        int total = (buf[i + 1] & 0xff) + 1;
        // A total under 6 cannot hold head, LEN, STAT, CMD and CRC, so the byte is treated as not
        // a frame head and scanning moves on. For example, LEN 5 gives a total of 6, a frame with
        // no data.
        if (total < 6) {
            return -1;
        }
        if (n - i < total) {
            return 0;
        }
        byte[] body = Arrays.copyOfRange(buf, i, i + total - 2);
        // The CRC is recomputed over a copy of everything before the last two bytes and compared
        // with the two received bytes. The copy keeps buf unchanged, since cal_crc16 writes the
        // LEN byte into its input.
        byte[] withCrc = Utils.cal_crc16(body, body.length);
        if (withCrc[total - 2] != buf[i + total - 2] || withCrc[total - 1] != buf[i + total - 1]) {
            return -2;
        }
        return total;
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    // ******************** 数据辅助 ********************

    // 响应帧中的数据部分（STAT、CMD 之后，CRC 之前）
    private static byte[] data(CacheNode response) {
        int size = response.getBufferSize();
        // Data sits between byte 4 and the CRC; for example, an 8-byte frame has 2 data bytes, at
        // positions 4 and 5. Frames under 6 bytes give an empty array.
        return size < 6 ? new byte[0] : Arrays.copyOfRange(response.getBuffer(), 4, size - 2);
    }

    // 数据部分单独放入一个节点，供 LabReportDataParseUtil 按偏移解析
    private static CacheNode payload(CacheNode response) {
        byte[] d = data(response);
        // The array is padded with zeros to at least 64 bytes, while the buffer size records the
        // real data length.
        CacheNode node = new CacheNode(Arrays.copyOf(d, Math.max(d.length, 64)));
        node.setBufferSize(d.length);
        return node;
    }

    private static CmdActor.ResponseUtilizer copyTo(final byte[] out) {
        return response -> {
            byte[] d = data(response);
            // Copies at most out.length bytes, and out keeps its old content past the copied data.
            System.arraycopy(d, 0, out, 0, Math.min(d.length, out.length));
        };
    }

    private static CmdActor.ResponseUtilizer intTo(final AtomicInteger out) {
        return response -> {
            byte[] d = data(response);
            if (d.length > 0) {
                // Takes the first data byte as unsigned. An empty reply leaves out unchanged.
                out.set(d[0] & 0xff);
            }
        };
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] toBytes(long v, int n) {
        byte[] r = new byte[n];
        // Big-endian with an unsigned shift: 0x12345678 with n 4 gives 12 34 56 78, and a smaller
        // n drops the high bytes.
        for (int i = n - 1; i >= 0; i--, v >>>= 8) {
            r[i] = (byte) v;
        }
        return r;
    }

    private static long toLong(byte[] d, int off, int n) {
        long v = 0;
        // Big-endian, and it stops at the end of the array, so {01, 02} read as 4 bytes gives
        // 0x0102, which is 258.
        for (int i = 0; i < n && off + i < d.length; i++) {
            v = (v << 8) | (d[off + i] & 0xff);
        }
        return v;
    }

    // 读线程：读取数据并切分成帧，放入解析队列
    class ReadThread extends Thread {
        ReadThread() {
            super("Device-read");
            // As daemon threads, they do not keep the process alive on their own.
            setDaemon(true);
        }

        @Override
        public void run() {
            // Unsplit bytes, such as the start of a frame whose rest has not arrived, stay at the
            // front between reads.
            byte[] localBuf = new byte[8192];
            AtomicInteger localLen = new AtomicInteger(0);
            while (running) {
                Reader r = reader;
                if (r == null) {
                    break;
                }
                int before = localLen.get();
                // read appends after localLen and advances it. Frames are split only when it
                // returned 0 and the count grew.
                int res = r.read(localBuf, localLen, localBuf.length - localLen.get());
                if (res == 0 && localLen.get() > before) {
                    splitFrames(localBuf, localLen);
                    continue;
                }
                if (res == 4 && running) {
                    // 连接中断，尝试重新打开
                    boolean reopened = false;
                    // Code 4 from the transport means the link dropped, and up to three reopen
                    // attempts are made on the same transport. If all fail, the thread ends and no
                    // more frames are read until the Device is opened again.
                    for (int i = 0; i < 3 && !reopened && running; i++) {
                        reopened = r.open() == 0;
                    }
                    if (!reopened) {
                        log("连接中断");
                        break;
                    }
                }
                try {
                    // Pauses 5 ms when nothing new was split, so the loop does not spin.
                    sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        private void splitFrames(byte[] buf, AtomicInteger len) {
            int n = len.get();
            int index = 0;
            while (index < n) {
                int total = frameAt(buf, index, n);
                if (total == 0) {
                    break;  // 剩余数据不足一帧，下次再解析
                }
                if (total < 0) {
                    if (total == -2) {
                        badFrameSeen = true;
                        log("校验错误 " + Utils.bytesToHexString(buf, index, Math.min(n - index, 32)));
                    }
                    // On a non-head byte or a bad CRC, the scan moves one byte forward to look for
                    // the next frame head.
                    index++;
                    continue;
                }
                log("<< " + Utils.bytesToHexString(buf, index, total));
                // Each complete frame is copied into a pooled node sized to the frame and queued
                // for ParseThread.
                CacheNode cacheNode = cachePool.obtain(total);
                System.arraycopy(buf, index, cacheNode.getBuffer(), 0, total);
                cacheNode.setBufferSize(total);
                reportQueue.add(cacheNode);
                index += total;
            }
            if (index > 0) {
                // The remaining partial bytes move to the front so that the next read appends to
                // them.
                System.arraycopy(buf, index, buf, 0, n - index);
                len.set(n - index);
            }
            if (len.get() >= buf.length) {
                len.set(0);  // 缓冲区满且无完整帧，丢弃
            }
        }
    }

    // 解析线程：响应交给等待的指令，上报交给上报处理器
    class ParseThread extends Thread {
        ParseThread() {
            super("Device-parse");
            setDaemon(true);
        }

        @Override
        public void run() {
            while (running) {
                CacheNode cacheNode;
                try {
                    // The 100 ms poll lets the loop see running turn false.
                    cacheNode = reportQueue.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (cacheNode == null) {
                    continue;
                }
                // Byte 3 is CMD. frameAt only passes frames of at least 6 bytes, so the index
                // exists.
                int cmdCode = cacheNode.getBuffer()[3] & 0xff;
                CmdActor cmdActor = cmdActors.get(cmdCode);
                if (cmdActor == null) {
                    cachePool.release(cacheNode);
                    continue;
                }
                if (cmdActor.isNeedNotifyRequestor()) {
                    // A response is kept only when its code is the one being waited for. Late or
                    // unrequested responses are returned to the pool.
                    if (waitCmd.get() == cmdCode) {
                        CacheNode old;
                        synchronized (responseCache) {
                            // A second answer for the same wait replaces the first, which goes
                            // back to the pool. Its extra permit is drained by the next request.
                            old = responseCache.put(cmdCode, cacheNode);
                        }
                        cachePool.release(old);
                        semaphore.release();
                    } else {
                        cachePool.release(cacheNode);
                    }
                    continue;
                }
                CmdActor.ResponseValidator responseValidator = cmdActor.getResponseValidator();
                CmdActor.ReportUtilizer reportUtilizer = cmdActor.getReportUtilizer();
                // Report actors pass the frame on only if the validator gives 0, and the report
                // utilizer then owns the node. Otherwise the node goes back to the pool.
                if (reportUtilizer != null && (responseValidator == null || responseValidator.validate(cacheNode) == 0)) {
                    reportUtilizer.utilize(cacheNode);
                } else {
                    cachePool.release(cacheNode);
                }
            }
        }
    }

    // 内部单例实现类
    private static class SingletonClassInstance {
        /**
         * Created by class initialization on the first getInstance call, which the JVM makes
         * thread-safe.
         */
        private static final Device instance = new Device();
    }
}
