/*
 * Stand-in for the HF RFID reader at the far end of com.evvivik.readlib.impl.Device: a simulated
 * ISO15693 reader on loopback TCP (connect with "NET;127.0.0.1;<port>;"). It speaks the frame layout
 * written at the top of Device (request A5 LEN CMD PARAM CRC, response 5A LEN STAT CMD DATA CRC,
 * CRC-16/0x8408 reflected, init FFFF, low byte first), computed here on its own. The tags on the
 * antenna are input (constructor, addTag/removeTag, or main's arguments); the reader keeps its state:
 * tag blocks and locks, DSFID/AFI/EAS, passwords, the selected tag, config area, power, slot, antennas,
 * counters and clock. It answers ISO15693 only (its protocol mask says so); other commands get status 9.
 * Faults for tests: SILENT (answer nothing) and BAD_CRC (answer with a broken CRC).
 *
 * java ... standin.OctpDeviceSim <port> <uid>[:<blocks>] ...   (uid as shown by inventory, e.g. E004010012345678)
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves each client connection on its own daemon thread, where serve buffers the incoming bytes,
 * scans for 0xA5, takes the length byte plus one as the frame size, and moves past a frame shorter
 * than five bytes or with a wrong CRC by skipping a single byte. A full 4096-byte buffer with no
 * complete frame in it is thrown away. respond runs handle under the instance lock, so all
 * connections share one reader state. A RuntimeException, as from a parameter array that is too
 * short, becomes status 5, and any status other than OK is answered with no data. Commands 0x23 to
 * 0x32 go to tagCommand, which picks the tag by its mode byte, and unmatched commands go to other.
 */
public class OctpDeviceSim {
    public enum Fault {NONE, SILENT, BAD_CRC}

    static final int OK = 0, BAD_PARAM = 5, UNKNOWN_CMD = 9, NO_TAG = 0x10, LOCKED = 0x11, AUTH_FAILED = 0x12;
    static final int MODE_ADDRESSED = 0xA1, MODE_NON_ADDRESSED = 0xA2, MODE_SELECTED = 0xA3;

    static class Tag {
        final byte[] uid;          // wire order, low byte first
        final byte[][] blocks;
        final boolean[] locked;
        int dsfid, afi, password, protect;
        boolean dsfidLocked, afiLocked, eas, easLocked, passwordLocked, authenticated;

        Tag(byte[] uid, int blockCount) {
            this.uid = uid;
            blocks = new byte[blockCount][4];
            locked = new boolean[blockCount];
        }
    }

    private final int requestedPort;
    private final List<Tag> tags = new ArrayList<>();
    private final int equipmentCode;
    private final byte[] factoryConfig = new byte[128];
    private byte[] config;
    private byte[] savedConfig;
    private int power = 20, slot = 0, protocol = 0, inPort = 0, outPort = 0;
    private long antennaMask = 1;
    private boolean afiEnabled, rfOn = true, reversed;
    private int afiValue;
    private final long[] counters = new long[4];
    private long clockOffsetSeconds = 0;
    private Tag selected;
    private volatile Fault fault = Fault.NONE;
    private ServerSocket server;
    private volatile boolean running;
    private final List<Socket> clients = new ArrayList<>();

    public OctpDeviceSim(int port, int equipmentCode, String... uids) {
        this.requestedPort = port;
        this.equipmentCode = equipmentCode;
        factoryConfig[0] = 1;          // 地址
        factoryConfig[2] = (byte) power;
        config = factoryConfig.clone();
        savedConfig = factoryConfig.clone();
        for (String uid : uids) {
            addTag(uid, 28);
        }
    }

    public OctpDeviceSim(int port, String... uids) {
        this(port, 3, uids);
    }

    /** Puts a tag on the antenna; uid in display order (as inventory reports it). */
    public synchronized void addTag(String uidHex, int blockCount) {
        byte[] uid = new byte[8];
        for (int i = 0; i < 8; i++) {
            uid[7 - i] = (byte) Integer.parseInt(uidHex.substring(i * 2, i * 2 + 2), 16);
        }
        tags.add(new Tag(uid, blockCount));
    }

    public synchronized void removeTag(String uidHex) {
        for (Tag t : new ArrayList<>(tags)) {
            if (display(t.uid).equalsIgnoreCase(uidHex)) {
                tags.remove(t);
                if (selected == t) selected = null;
            }
        }
    }

    public void setFault(Fault fault) {
        this.fault = fault;
    }

    public synchronized int start() throws IOException {
        server = new ServerSocket(requestedPort, 5, InetAddress.getLoopbackAddress());
        running = true;
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    synchronized (clients) {
                        clients.add(s);
                    }
                    Thread t = new Thread(() -> serve(s), "OctpDeviceSim-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "OctpDeviceSim-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    private void serve(Socket s) {
        byte[] buf = new byte[4096];
        int n = 0;
        try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            while (running) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) break;
                n += r;
                int i = 0;
                while (i < n) {
                    if (buf[i] != (byte) 0xA5) { i++; continue; }
                    if (n - i < 2) break;
                    int total = (buf[i + 1] & 0xff) + 1;
                    if (total < 5) { i++; continue; }
                    if (n - i < total) break;
                    int crc = crc16(buf, i + 1, total - 3);
                    if ((buf[i + total - 2] & 0xff) != (crc & 0xff) || (buf[i + total - 1] & 0xff) != (crc >> 8)) {
                        i++;   // 校验错误，丢弃
                        continue;
                    }
                    int cmd = buf[i + 2] & 0xff;
                    byte[] param = Arrays.copyOfRange(buf, i + 3, i + total - 2);
                    i += total;
                    byte[] response = respond(cmd, param);
                    if (response != null) {
                        out.write(response);
                        out.flush();
                    }
                }
                System.arraycopy(buf, i, buf, 0, n - i);
                n -= i;
                if (n == buf.length) n = 0;
            }
        } catch (IOException ignored) {
        }
    }

    private byte[] respond(int cmd, byte[] param) {
        if (fault == Fault.SILENT) return null;
        byte[] data;
        int status;
        synchronized (this) {
            ByteOut d = new ByteOut();
            try {
                status = handle(cmd, param, d);
            } catch (RuntimeException e) {
                status = BAD_PARAM;
            }
            data = status == OK ? d.toArray() : new byte[0];
        }
        int total = 6 + data.length;
        byte[] f = new byte[total];
        f[0] = 0x5A;
        f[1] = (byte) (total - 1);
        f[2] = (byte) status;
        f[3] = (byte) cmd;
        System.arraycopy(data, 0, f, 4, data.length);
        int crc = crc16(f, 1, total - 3);
        if (fault == Fault.BAD_CRC) crc ^= 0x5555;
        f[total - 2] = (byte) crc;
        f[total - 1] = (byte) (crc >> 8);
        return f;
    }

    private int handle(int cmd, byte[] p, ByteOut d) {
        switch (cmd) {
            case 0x01: return OK;
            case 0x02:
                d.add(equipmentCode).addLong(0x20240001L + equipmentCode, 4).add(1).add(0).add(2).add(1)
                        .add(24).add(3).add(15).add(0x01);
                return OK;
            case 0x03: case 0x04: {
                int off = (p[0] & 0xff) * 8, len = p[1] & 0xff;
                if (off + len > config.length || (cmd == 0x04 && p.length != 2 + len)) return BAD_PARAM;
                if (cmd == 0x03) d.add(config, off, len);
                else System.arraycopy(p, 2, config, off, len);
                return OK;
            }
            case 0x05: savedConfig = config.clone(); return OK;
            case 0x06: config = factoryConfig.clone(); savedConfig = factoryConfig.clone(); return OK;
            case 0x07: rfOn = p[1] != 0; return OK;
            case 0x08: d.add(power); return OK;
            case 0x09: power = p[0] & 0xff; return OK;
            case 0x0A: d.add(slot); return OK;
            case 0x0B: slot = p[0] & 0xff; return OK;
            case 0x0C: d.addLong(antennaMask, 4); return OK;
            case 0x0D: antennaMask = toLong(p, 0, 4); return OK;
            case 0x0E: afiEnabled = p[0] != 0; afiValue = p[1] & 0xff; return OK;
            case 0x10: {
                int type = p[0] & 0xff;
                List<Tag> found = new ArrayList<>();
                if (rfOn && (type == 0 || (type & 1) != 0)) {
                    for (Tag t : tags) {
                        if ((!afiEnabled || t.afi == afiValue) && found.size() < 22) found.add(t);
                    }
                }
                d.add(p[1]).add(found.size());
                for (Tag t : found) d.add(0x12).add(8).add(t.dsfid).add(t.uid, 0, 8);
                return OK;
            }
            case 0x20: {
                for (Tag t : field()) {
                    if (Arrays.equals(t.uid, Arrays.copyOfRange(p, 1, 9))) {
                        selected = t;
                        return OK;
                    }
                }
                return NO_TAG;
            }
            case 0x21: case 0x22:
                if (selected != null) selected.authenticated = false;
                selected = null;
                return OK;
            default:
                if (cmd >= 0x23 && cmd <= 0x32) return tagCommand(cmd, p, d);
                return other(cmd, p, d);
        }
    }

    private int tagCommand(int cmd, byte[] p, ByteOut d) {
        int mode = p[1] & 0xff;
        Tag t;
        if (mode == MODE_NON_ADDRESSED) {
            List<Tag> f = field();
            t = f.isEmpty() ? null : f.get(0);
        } else if (mode == MODE_ADDRESSED || mode == MODE_SELECTED) {
            t = selected != null && field().contains(selected) ? selected : null;
        } else {
            return BAD_PARAM;
        }
        if (t == null) return NO_TAG;
        switch (cmd) {
            case 0x23: case 0x24: case 0x25: {
                int start = p[2] & 0xff, num = p[3] & 0xff;
                if (num == 0 || start + num > t.blocks.length) return BAD_PARAM;
                if (cmd == 0x24 && p.length != 4 + num * 4) return BAD_PARAM;
                for (int b = start; b < start + num; b++) {
                    if (cmd == 0x23) d.add(t.locked[b] ? 1 : 0).add(t.blocks[b], 0, 4);
                    else if (t.locked[b]) return LOCKED;
                }
                for (int b = start; b < start + num; b++) {
                    if (cmd == 0x24) System.arraycopy(p, 4 + (b - start) * 4, t.blocks[b], 0, 4);
                    if (cmd == 0x25) t.locked[b] = true;
                }
                return OK;
            }
            case 0x26:
                d.add(p[0]).add(0x0F).add(t.uid, 0, 8).add(t.dsfid).add(t.afi).add(t.blocks.length - 1).add(3).add(1);
                return OK;
            case 0x27: if (t.dsfidLocked) return LOCKED; t.dsfid = p[2] & 0xff; return OK;
            case 0x28: if (t.dsfidLocked) return LOCKED; t.dsfidLocked = true; return OK;
            case 0x29: if (t.afiLocked) return LOCKED; t.afi = p[2] & 0xff; return OK;
            case 0x2A: if (t.afiLocked) return LOCKED; t.afiLocked = true; return OK;
            case 0x2B: case 0x2C: if (t.easLocked) return LOCKED; t.eas = cmd == 0x2B; return OK;
            case 0x2D: d.add(t.eas ? 1 : 0); return OK;
            case 0x2E: if (t.easLocked) return LOCKED; t.easLocked = true; return OK;
            case 0x2F: if (!t.authenticated) return AUTH_FAILED; t.protect = p[2] & 0xff; return OK;
            case 0x30: t.authenticated = (int) toLong(p, 2, 4) == t.password; return t.authenticated ? OK : AUTH_FAILED;
            case 0x31: if (t.passwordLocked) return LOCKED; if (!t.authenticated) return AUTH_FAILED;
                t.password = (int) toLong(p, 2, 4); return OK;
            default: if (!t.authenticated) return AUTH_FAILED; t.passwordLocked = true; return OK;   // 0x32
        }
    }

    private int other(int cmd, byte[] p, ByteOut d) {
        switch (cmd) {
            case 0x60: d.addLong(counters[reversed ? 1 : 0], 4).addLong(counters[reversed ? 0 : 1], 4); return OK;
            case 0x61:
                d.addLong(counters[reversed ? 1 : 0], 4).addLong(counters[reversed ? 0 : 1], 4)
                        .addLong(counters[reversed ? 3 : 2], 4).addLong(counters[reversed ? 2 : 3], 4);
                return OK;
            case 0x62:
                for (int i = 0; i < 4; i++) counters[i] = toLong(p, i * 4, 4);
                return OK;
            case 0x63: Arrays.fill(counters, 0); return OK;
            case 0x64: reversed = !reversed; return OK;
            case 0x65: {
                LocalDateTime now = LocalDateTime.now().plusSeconds(clockOffsetSeconds);
                d.add(now.getYear() % 100).add(now.getMonthValue()).add(now.getDayOfMonth()).add(now.getHour())
                        .add(now.getMinute()).add(now.getSecond());
                return OK;
            }
            case 0x66: {
                LocalDateTime set = LocalDateTime.of(2000 + p[0], p[1], p[2], p[3], p[4], p[5]);
                clockOffsetSeconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), set);
                return OK;
            }
            case 0x67: return NO_TAG;   // 没有报警记录（本读写器不是安全门）
            case 0x68: protocol = p[0] & 0xff; return OK;
            case 0x69: d.add(inPort); return OK;
            case 0x6A: outPort = p[0] & 0xff; return OK;
            default: return UNKNOWN_CMD;
        }
    }

    private List<Tag> field() {
        return rfOn ? tags : new ArrayList<Tag>();
    }

    static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
            }
        }
        return crc;
    }

    private static long toLong(byte[] b, int off, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    private static String display(byte[] wireUid) {
        StringBuilder sb = new StringBuilder();
        for (int i = wireUid.length - 1; i >= 0; i--) sb.append(String.format("%02X", wireUid[i]));
        return sb.toString();
    }

    private static final class ByteOut {
        private byte[] b = new byte[64];
        private int n;

        ByteOut add(int v) {
            if (n == b.length) b = Arrays.copyOf(b, n * 2);
            b[n++] = (byte) v;
            return this;
        }

        ByteOut add(byte[] src, int off, int len) {
            for (int i = 0; i < len; i++) add(src[off + i]);
            return this;
        }

        ByteOut addLong(long v, int len) {
            for (int i = len - 1; i >= 0; i--) add((int) (v >>> (i * 8)));
            return this;
        }

        byte[] toArray() {
            return Arrays.copyOf(b, n);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: OctpDeviceSim <port> <uid>[:<blocks>] ...");
            return;
        }
        OctpDeviceSim sim = new OctpDeviceSim(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] parts = args[i].split(":");
            sim.addTag(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 28);
        }
        int port = sim.start();
        System.out.println("OctpDeviceSim listening on 127.0.0.1:" + port + " (NET;127.0.0.1;" + port + ";)");
        while (System.in.read() >= 0) {
            // 运行到标准输入关闭
        }
        sim.stop();
    }
}
