/*
 * Drives one link to broadcast boards over serial, TCP, UDP or UBC transport, sending request
 * frames and collecting replies. A read thread cuts frames that start with 0x67, whose length
 * depends on byte 11, and queues them. A parse thread routes each frame by the code in bytes 10–11
 * to a CmdActor. When an actor notifies its requestor, doRequest blocks on a semaphore until the
 * parse thread stores the reply in responseCache; otherwise the actor's report handler gets the
 * frames. Open must succeed before the threads do any work, and close only pauses them.
 */
package com.evvivik.readlib.ad;

import com.evvivik.readlib.impl.CmdActor;
import com.evvivik.readlib.impl.NetworkReader;
import com.evvivik.readlib.impl.Reader;
import com.evvivik.readlib.impl.SerialPortReader;
import com.evvivik.readlib.impl.UbcNetworkReader;
import com.evvivik.readlib.impl.UdpNetworkReader;
import com.evvivik.readlib.util.CacheNode;
import com.evvivik.readlib.util.CachePool;
import com.evvivik.readlib.util.ReadX;
import com.evvivik.readlib.util.ReadXList;
import com.evvivik.readlib.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AdMain：广播板通信逻辑。发送指令后同步等待响应或超时，
 * 后台读线程负责读取数据，解析线程负责分发上报与响应。
 */
public class AdMain {
    /**
     * Codes in this set skip the currentCmd update before a write.
     */
    private static HashSet<Integer> NoResponseCmds = new HashSet<>();
    /**
     * Maps a frame's 16-bit command code to its actor; both doRequest and the parse thread look
     * actors up here, and Hashtable synchronizes each access.
     */
    private Hashtable<Integer, CmdActor> cmdActors = new Hashtable<>();

    /**
     * Instances created by addAdMain, keyed by connection string.
     */
    public static Map<String, AdMain> stringDeviceMap = new HashMap<>();

    private AtomicInteger currentCmd = new AtomicInteger(0);

    private Reader reader = null;
    public boolean readerIsOpen = false;

    /**
     * Starts with no permits; the parse thread adds one per accepted reply, and doRequest drains
     * stale permits before each new wait.
     */
    private Semaphore semaphore = new Semaphore(0);
    /**
     * Code of the one request now waiting for a reply, or 0 when none; claiming it with
     * compareAndSet from 0 keeps waits exclusive.
     */
    private AtomicInteger waitCmd = new AtomicInteger(0);
    /**
     * Holds a reply frame between the parse thread's put and doRequest's remove.
     */
    private Hashtable<Integer, CacheNode> responseCache = new Hashtable<>();


    private volatile boolean readThreadRunning = false;  // 代表读线程的标志
    private volatile boolean parseThreadRuning = false;
    /**
     * Once true, both thread loops end; close alone only clears the two running flags, so the
     * threads keep spinning idle.
     */
    private volatile boolean released = false;  // 实例被删除后结束线程

    /**
     * Frames cut by the read thread wait here for the parse thread.
     */
    private LinkedBlockingDeque<CacheNode> reportQueue = new LinkedBlockingDeque<>();  // 生产者和消费者缓冲队列
    /**
     * Search results from UBCPowerOnSearch, capped at 2048 nodes and drained by
     * GetReadXReportList.
     */
    private LinkedBlockingDeque<CacheNode> reportEpcList = new LinkedBlockingDeque<>();


    private AdCachePool cachePool = new AdCachePool();

    /**
     * Each instance starts its read and parse threads at once, and they idle until Open sets the
     * running flags. Actors 2 and 4 get only their code and name here; the public command methods
     * attach requestors and handlers before each use.
     */
    private AdMain() {
        // 初始化线程
        Thread readThread = new ReadThread();
        readThread.start();

        Thread parseThread = new ParseThread();
        parseThread.start();

        CmdActor cmdActor = new CmdActor(2, "GET_UDP_POWER_ON_SEARCH");
        cmdActor.setNeedNotifyRequestor(true);
        cmdActors.put(2, cmdActor);

        cmdActor = new CmdActor(4, "GET_UDP_REVISE_IP");
        cmdActor.setNeedNotifyRequestor(true);
        cmdActors.put(4, cmdActor);

    }

    /**
     * The holder class creates this instance, and so starts its two threads, on the first call.
     */
    public static AdMain getInstance() {
        return SingletonClassInstance.instance;
    }

    /**
     * Only the first call for a given string creates an instance and its two threads; later calls
     * keep the existing one.
     */
    public static void addAdMain(String connectString) {
        if (stringDeviceMap.get(connectString) == null) {
            stringDeviceMap.put(connectString, new AdMain());
        }
    }

    /**
     * close runs before released is set, so the reader is shut and the queues cleared before the
     * threads leave their loops.
     */
    public static void deleteAdMain(String connectString) {
        if (stringDeviceMap.get(connectString) != null) {
            AdMain adMain = stringDeviceMap.remove(connectString);
            adMain.close();
            adMain.released = true;
        }
    }

    public static AdMain getAdMain(String connectString) {
        return stringDeviceMap.get(connectString);
    }

    /**
     * Splits the string on ';' as COM;path;baud;parity, NET;ip;port, UDP;ip;port or UBC. Too few
     * fields return 5, and a transport's nonzero open code is passed through. parseInt throws
     * NumberFormatException on non-numeric fields.
     */
    public int Open(String connectString) {
        int result = 0;
        // Closing first also clears both queues and pauses the threads until the flags are set
        // again below.
        if (reader != null) {
            close();
        }
        String[] cfgItems = connectString.split(";");
        if (cfgItems[0].equals("COM")) {
            if (cfgItems.length < 4) {
                return 5;
            }
            String comPath = cfgItems[1];
            int baudrate = Integer.parseInt(cfgItems[2]);
            int parity = Integer.parseInt(cfgItems[3]);
            SerialPortReader serialPortReader = new SerialPortReader(comPath, baudrate, parity);
            int ret = serialPortReader.open();
            if (ret != 0) {
                return ret;
            }
            reader = serialPortReader;

        } else if (cfgItems[0].equals("NET")) {
            if (cfgItems.length < 3) {
                return 5;
            }
            String ip = cfgItems[1];
            int port = Integer.parseInt(cfgItems[2]);
            NetworkReader networkReader = new NetworkReader(ip, port);
            int ret = networkReader.open();
            if (ret != 0) {
                return ret;
            }
            reader = networkReader;

        } else if (cfgItems[0].equals("UDP")) {
            if (cfgItems.length < 3) {
                return 5;
            }
            String ip = cfgItems[1];
            int port = Integer.parseInt(cfgItems[2]);
            UdpNetworkReader udpNetworkReader = new UdpNetworkReader(ip, port);
            int ret = udpNetworkReader.open();
            if (ret != 0) {
                return ret;
            }
            reader = udpNetworkReader;
        } else if (cfgItems[0].equals("UBC")) {
            UbcNetworkReader ubcNetworkReader = new UbcNetworkReader();
            int ret = ubcNetworkReader.open();
            if (ret != 0) {
                return ret;
            }
            reader = ubcNetworkReader;
        }
        // Reached with null when the scheme matches none of the four; any earlier reader was
        // already closed and cleared above.
        if (reader == null) {
            return 2;
        }


        // 开始读写操作
        readThreadRunning = true;
        // Both threads poll these flags, so setting them here resumes reading and routing with the
        // new reader.
        parseThreadRuning = true;
        result = 0;

        readerIsOpen = true;

        return result;
    }

    /**
     * Same path as Open with a UBC string, without parsing.
     */
    public int Open_UBC() {
        int result = 0;
        if (reader != null) {
            close();
        }
        UbcNetworkReader ubcNetworkReader = new UbcNetworkReader();
        int ret = ubcNetworkReader.open();
        if (ret != 0) {
            return ret;
        }

        reader = ubcNetworkReader;

        // 开始读写操作
        readThreadRunning = true;
        parseThreadRuning = true;
        result = 0;

        readerIsOpen = true;

        return result;
    }

    public int close() {
        int result = 0;
        if (readThreadRunning) {
            // 关闭读线程
            readThreadRunning = false;
        }
        if (parseThreadRuning) {
            // 关闭解析线程
            parseThreadRuning = false;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        reportQueue.clear();
        reportEpcList.clear();

        cachePool.clean();

        readerIsOpen = false;

        return result;
    }

    // 上电搜索指令
    public int UBCPowerOnSearch() {
        // Code 2 is sent without waiting: needNotifyRequestor is switched off here, so doRequest
        // returns right after the write. The parse thread then hands each code-2 reply frame to
        // reportUtilizer.
        CmdActor cmdActor = cmdActors.get(2);
        CmdActor.Requestor confirmRequest = new CmdActor.Requestor() {
            @Override
            public int request() {
                byte[] request = {0x67, 0x7A, 0x61, 0x6E, 0x64, 0x65, 0x61, 0x2E, 0, 0, 0, 0x01};
                return writeRequest(2, request, 0, request.length);
            }
        };
        CmdActor.ReportUtilizer reportUtilizer = new CmdActor.ReportUtilizer() {
            @Override
            public void utilize(CacheNode cacheNode) {
                // 得到搜索出的设备列表
                if (reportEpcList.size() >= 2048) {
                    // With 2048 results held, the oldest is removed and given to CachePool's
                    // shared instance to make room.
                    CacheNode tabhead = reportEpcList.poll();
                    CachePool.getInstance().release(tabhead);
                }
                reportEpcList.add(cacheNode);
            }
        };
        cmdActor.setRequestor(confirmRequest);
        cmdActor.setNeedNotifyRequestor(false);
        cmdActor.setReportUtilizer(reportUtilizer);
        return doRequest(2);
    }

    /**
     * Appends one ReadX per queued frame and keeps readXNum as the running count. It returns 0
     * once no frame arrives within 300 ms, keeping the results added so far, and 8 if interrupted.
     */
    public int GetReadXReportList(ReadXList readXList) {
        int num = 0;
        while (true) {
            CacheNode cacheNode = null;
            try {
                cacheNode = reportEpcList.poll(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return 8;
            }
            // 没有获取到设备，结束
            if (cacheNode == null) {
                return 0;
            }
            // Shifts the body over the 12-byte header. For a 32-byte frame, the 20 body bytes move
            // to 0..19, so the equipment code comes from frame bytes 12..17. IP, mask and gateway
            // come from frame bytes 20..23, 24..27 and 28..31.
            System.arraycopy(cacheNode.getBuffer(), 12, cacheNode.getBuffer(), 0, cacheNode.getBufferSize() - 12);
            ReadX readX = new ReadX();
            readX.setEquipmentType("广播设备");
            readX.setEquipmentCode(Utils.bytesToHexString(cacheNode.getBuffer(), 0, 6));
            readX.setIpAddress(Utils.fourBytesToString(cacheNode.getBuffer(), 8));
            readX.setSubnetMask(Utils.fourBytesToString(cacheNode.getBuffer(), 12));
            readX.setGateWay(Utils.fourBytesToString(cacheNode.getBuffer(), 16));
            readXList.getReadXArrayList().add(readX);
            num = num + 1;
            readXList.setReadXNum(num);
            CachePool.getInstance().release(cacheNode);

        }
    }

    /**
     * Sends code 4 and waits up to 3 s for its reply. doRequest runs the validator first, so a
     * null readX, an equipment code that is not 12 hex characters (6 bytes) or an address failing
     * Utils.isIp returns 5 without writing.
     */
    public int UBCReviseIP(final ReadX readX) {
        CmdActor cmdActor = cmdActors.get(4);
        CmdActor.RequestValidator checkReadX = new CmdActor.RequestValidator() {
            @Override
            public boolean validate() {
                if (readX == null) {
                    return false;
                }
                if (readX.getEquipmentCode().length() != 12) {
                    return false;
                }
                if (!(Utils.isIp(readX.getGateWay()) && Utils.isIp(readX.getIpAddress()) && Utils.isIp(readX.getSubnetMask()))) {
                    return false;
                }
                return true;
            }
        };
        CmdActor.Requestor confirmRequest = new CmdActor.Requestor() {
            @Override
            public int request() {
                // The 36 bytes are the header ending in type 0x03 at 0..11, the equipment code at
                // 12..17 and the first 6 of nextbyte's 7 bytes at 18..23. IP, mask and gateway
                // follow at 24..27, 28..31 and 32..35.
                byte[] request = new byte[36];
                byte[] stap4byte = {0x67, 0x7A, 0x61, 0x6E, 0x64, 0x65, 0x61, 0x2E, 0, 0, 0, 0x03};
                byte[] nextbyte = {(byte) 0xCC, (byte) 0xCC, (byte) 0x61, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                byte[] macbyte = Utils.hexStrToBytes(readX.getEquipmentCode());
                byte[] IPbyte = Utils.stringToFourBytes(readX.getIpAddress());
                byte[] SubnetMask = Utils.stringToFourBytes(readX.getSubnetMask());
                byte[] GateWay = Utils.stringToFourBytes(readX.getGateWay());

                System.arraycopy(stap4byte, 0, request, 0, 12);
                System.arraycopy(macbyte, 0, request, 12, 6);
                System.arraycopy(nextbyte, 0, request, 18, 6);
                System.arraycopy(IPbyte, 0, request, 24, 4);
                System.arraycopy(SubnetMask, 0, request, 28, 4);
                System.arraycopy(GateWay, 0, request, 32, 4);
                return writeRequest(4, request, 0, request.length);
            }
        };
        cmdActor.setRequestValidator(checkReadX);
        cmdActor.setRequestor(confirmRequest);
        cmdActor.setNeedNotifyRequestor(true);
        return doRequest(4);
    }

    /**
     * Returns -5 when no reader is open, otherwise the transport's write result; doRequest counts
     * only 0 as success. Copying reader to a local keeps a concurrent close from nulling it
     * between the check and the write.
     */
    private int writeRequest(int cmdTag, byte[] request, int offset, int length) {
        if (!NoResponseCmds.contains(cmdTag)) {
            currentCmd.set(cmdTag);
        }
        Reader reader = this.reader;
        if (reader == null) {
            return -5;
        }
        return reader.write(request, offset, length);
    }

    /**
     * Steps run in this order: look up the actor, validate, claim the wait slot, clear stale
     * state, write, then wait. Codes: 9 no actor, 5 invalid request, 6 busy, 7 timeout, 8
     * interrupted, 12 no cached reply.
     */
    private int doRequest(int cmdCode) {
        CacheNode cacheNode = null;
        CmdActor cmdActor = cmdActors.get(cmdCode);
        if (cmdActor == null) {
            return 9;
        }
        int ret = 0;
        CmdActor.RequestValidator requestValidator = cmdActor.getRequestValidator();
        if (requestValidator != null) {
            if (!requestValidator.validate()) {
                return 5;
            }
        }
        if (cmdActor.isNeedNotifyRequestor()) {  // 设置未响应指令
            // If another code holds waitCmd, this returns 6 without sending anything.
            if (!waitCmd.compareAndSet(0, cmdCode)) {
                // 已有指令在等待响应
                return 6;
            }
            // Drops permits and any reply cached by a late answer to an earlier request, so the
            // wait below only succeeds on a new reply. release accepts null, so an empty cache is
            // harmless.
            semaphore.drainPermits();
            cachePool.release(responseCache.remove(cmdCode));
        }
        if (!NoResponseCmds.contains(cmdCode)) {
            currentCmd.set(cmdCode);
        }
        ret = cmdActor.getRequestor().request();
        if (ret == 0) {
            if (cmdActor.isNeedNotifyRequestor()) {
                boolean res = false;
                try {
                    // The parse thread stores the reply before releasing a permit, so a granted
                    // permit means responseCache should hold the frame.
                    res = semaphore.tryAcquire(3000, TimeUnit.MILLISECONDS);
                    if (!res) {
                        ret = 7;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ret = 8;
                }
                if (ret == 0) {
                    cacheNode = responseCache.remove(cmdCode);
                    if (cacheNode == null) {  // 没响应，不应该出现这种情况，作为错误返回
                        ret = 12;
                    } else {
                        CmdActor.ResponseValidator responseValidator = cmdActor.getResponseValidator();
                        if (responseValidator != null) {
                            // A nonzero code from the validator becomes the result, and the
                            // utilizer is skipped.
                            ret = responseValidator.validate(cacheNode);
                        }
                        if (ret == 0) {
                            CmdActor.ResponseUtilizer responseUtilizer = cmdActor.getResponseUtilizer();
                            if (responseUtilizer != null) {
                                responseUtilizer.utilize(cacheNode);
                            }
                        }
                    }
                }
            }
        }
        // 不管出错与否，这里都要清除等待命令的属性，不然下次就不能使用了
        if (cmdActor.isNeedNotifyRequestor()) {
            // Runs on every path after the wait slot was claimed, including write failures and
            // timeouts; cacheNode is null unless a reply was taken.
            waitCmd.set(0);
            cachePool.release(cacheNode);
        }
        return ret;
    }


    /**
     * Loops until released, busy-spinning while paused. Each pass reads into the free tail of
     * localBuf, where localLen counts bytes kept across passes, then sleeps 100 ms. Result 0 leads
     * to framing; result 4 pauses reading and reopens the same reader up to 3 times, staying
     * paused if all fail.
     */
    class ReadThread extends Thread {

        @Override
        public void run() {
            // At most 8192 bytes stay buffered between parses; each read is limited to the space
            // still free.
            byte[] localBuf = new byte[8192];
            AtomicInteger localLen = new AtomicInteger(0);
            while (!released) {
                if (readThreadRunning) {
                    Reader reader = AdMain.this.reader;
                    if (reader == null) {
                        continue;
                    }
                    int res = reader.read(localBuf, localLen, localBuf.length - localLen.get());
                    //获取到数据以后，开始解析，对数据进行分类。
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (res == 0) {
                        parseReport(localBuf, localLen);
                    }
                    if (4 == res) {
                        // 连接中断，尝试重新打开
                        readThreadRunning = false;
                        for (int i = 0; i < 3; i++) {
                            if (reader != null) {
                                int io = reader.open();
                                if (io == 0) {
                                    readThreadRunning = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Cuts whole frames from the front of localBuf into pooled nodes and leaves partial data
         * for the next read. Frames start with 0x67, and byte 11 selects the length: 0x02 gives
         * 32, 0x03 gives 36, and anything else gives 12.
         */
        private void parseReport(byte[] localBuf, AtomicInteger localLen) {
            int index = 0;
            // With fewer than 11 bytes nothing is examined, so everything stays buffered.
            if (11 > localLen.get()) {
                return;
            }
            // 按第12个字节区分包类型，确定包长度
            while (index < localLen.get()) {
                // Bytes before a 0x67 start byte are skipped here and discarded by the trim at the
                // end.
                if (0x67 != (localBuf[index] & (0x000000FF))) {
                    index += 1;
                    continue;
                } else {
                    if (index + 12 > localLen.get()) {
                        //包头不完整，剩余数据下次再解析
                        break;
                    }
                    int len = 12;
                    if (localBuf[index + 11] == 0x02) {
                        len = 32;
                    }
                    if (localBuf[index + 11] == 0x03) {
                        len = 36;
                    }
                    if (localBuf[index + 11] == 0x04) {
                        len = 12;
                    }
                    if (len > localLen.get() - index) {
                        //如果剩余的数据不足一个完整的包，则结束循环，剩余数据下次再解析
                        break;
                    }
                    if (513 < len) {
                        index += 1;
                        continue;
                    }
                    // obtain rounds up, so a 32-byte frame gets a 64-byte buffer, and bufferSize
                    // records the real 32.
                    CacheNode cacheNode = cachePool.obtain(len);
                    System.arraycopy(localBuf, index, cacheNode.getBuffer(), 0, len);
                    cacheNode.setBufferSize(len);
                    reportQueue.add(cacheNode);
                    index += len;
                    // 判定是否为广播包，若不为，不做处理，直接跳出
                    if (index >= localLen.get() || 0x67 != (localBuf[index] & (0x000000FF))) {
                        break;
                    }
                    if (localLen.addAndGet(-index) > 0) {
                        System.arraycopy(localBuf, index, localBuf, 0, localLen.get());
                    }
                    index = 0;
                }
            }
            // The trim drops the consumed or skipped bytes before index and moves the rest to the
            // front.
            if (index > localLen.get()) {
                index = localLen.get();
            }
            if (index == 0) {
                // 没有需要丢弃的数据
                return;
            }
            if (localLen.addAndGet(-index) > 0) {
                System.arraycopy(localBuf, index, localBuf, 0, localLen.get());
            }
        }
    }

    // 解析线程
    class ParseThread extends Thread {
        /**
         * Loops until released, busy-spinning while paused and polling the queue 20 ms at a time.
         * Frames with no actor go to CachePool's shared instance.
         */
        @Override
        public void run() {
            while (!released) {
                if (!parseThreadRuning || interrupted()) {
                    continue;
                }
                CacheNode cacheNode = null;
                try {
                    cacheNode = reportQueue.poll(20, TimeUnit.MILLISECONDS);
                    if (cacheNode == null) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                // The code is bytes 10 and 11 big-endian; for example, 0x00 then 0x02 gives 2,
                // which selects actor 2.
                int cmdCode = ((cacheNode.getBuffer()[10] & 0xff) << 8) + ((cacheNode.getBuffer()[11]) & 0xff);
                CmdActor cmdActor = cmdActors.get(cmdCode);
                if (cmdActor == null) {
                    // 不能不管的情况，但放在队列可能就溢满了，这里简单的做法就是直接清理
                    CachePool.getInstance().release(cacheNode);
                    continue;
                }
                if (cmdActor.isNeedNotifyRequestor()) {
                    // compareAndSet(cmdCode, cmdCode) only tests that doRequest is waiting for
                    // this exact code, and other frames for this actor are skipped. The frame is
                    // stored before the permit is released, so the waiter finds it.
                    if (waitCmd.compareAndSet(cmdCode, cmdCode)) {
                        responseCache.put(cmdCode, cacheNode);
                        semaphore.release();
                    }
                    continue;
                }
                // 校验缓存数据
                CmdActor.ResponseValidator responseValidator = cmdActor.getResponseValidator();
                if (responseValidator != null) {
                    if (responseValidator.validate(cacheNode) != 0) {
                        cachePool.release(cacheNode);
                        continue;
                    }
                }
                // The report utilizer takes ownership of the node, so it is not released here.
                CmdActor.ReportUtilizer reportUtilizer = cmdActor.getReportUtilizer();
                if (reportUtilizer != null) {
                    reportUtilizer.utilize(cacheNode);
                    continue;
                }
                cachePool.release(cacheNode);  // 无处安放的节点，直接释放，否则会造成内存泄漏
            }
        }

    }

    // 内部单例实现类
    private static class SingletonClassInstance {
        private static AdMain instance = new AdMain();

    }
}
