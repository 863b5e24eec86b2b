/*
 * Stand-in for an M201 HF (ISO15693) reader module, the far end of com.milerio.reader.DriverM201.
 * Reached over TCP on loopback (CommType=NET) or over a pty pair made by socat (CommType=COM).
 *
 * Frames are as com.milerio.transport.CommTransport builds them:
 *   05 | len (= payload + 4) | addr | payload | crc16 (low byte first, over len..payload;
 *   polynomial 0x8408 reflected, start 0xFFFF).
 * A request payload is a 16-bit command (low byte first) and its parameters; a reply payload is
 * the command, a status byte (0 = done) and the reply data. Commands answered:
 *   0x0001 reader information: version (2), product type (3), serial (5)
 *   0x0100 RF on/off
 *   0x01F0 inventory: one frame per tag (DSFID, UID low byte first, antenna), then an end frame
 *   0x25F0 select, 0x26F0 reset to ready, 0x2BF0 system information
 *   0x20F0 read blocks (one frame), 0x23F0 read blocks (data frame + end frame)
 *   0x24F0 write blocks, 0x22F0 lock blocks, 0x27F0/0x28F0 write/lock AFI, 0x29F0/0x2AF0
 *   write/lock DSFID
 *   0xA2FA/0xA3FA/0xA4FA EAS enable/disable/lock, 0xA5FA EAS check (NXP tags; 04 01 before the mode)
 *   0x00F1/0x01F1/0x02F1 config block read/write/save (8 blocks of 8 bytes; block 1 byte 0 = RF
 *   power), 0x0401 factory defaults
 *   0x0701 login, 0x0801 password login on/off, 0x0601 new password (8 bytes, zeros at first);
 *   while login is on, a session gets only 0x0001 and 0x0701 until it logs in
 *   0x06F5 noise: 1000 samples in parts of 100, their level from RF on/off, the RF power and the
 *   tags in the field
 *   0x35AA tags present: per UID and antenna mask, whether that tag is in the field
 *   0x02FC/0x01FC a raw ISO15693 frame to the tag (transparent read/write): NXP passwords (get
 *   random, set, write, lock, protect); other tag commands get the tag's "not supported"
 * Tag commands take an address mode (0 the one tag in the field, 1 the UID that follows, 2 the
 * selected tag). The tags, their memory, locks, EAS bit and passwords live in memory, as do the
 * config blocks; the data file gives the tags' start. The kind of tag follows from its UID as
 * the SDK reads it (E00401, bits 3-4 of the fourth byte: 0 SLI, 2 SLIX, 1 SLIX2).
 *
 * Data file (JSON, e.g. data/m201.json): version "hhhh", productType "hhhhhh", serial
 * "hhhhhhhhhh", address (0-255; 255 = answer only requests sent to any reader), tags[]
 * {uid (hex as shown, E004...), dsfid, afi, blockSize, blocks, data (hex, zero filled), ant,
 * onField}.
 *
 * Start: standin.M201Sim tcp:<port> [data/m201.json]
 *        standin.M201Sim <simEnd> [data/m201.json] [appEnd]   (with appEnd socat is run here)
 * stdin: "put UID", "take UID", "list".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class M201Sim {
    /** Reply status codes. */
    static final int STA_OK = 0x00, STA_UNKNOWN_CMD = 0x01, STA_BAD_PARAM = 0x02, STA_NO_TAG = 0x03,
            STA_BAD_PWD = 0x05, STA_BLOCK_RANGE = 0x10, STA_LOCKED = 0x12;
    /** Noise samples per detection, and per reply. */
    static final int NOISE_SAMPLES = 1000, NOISE_CHUNK = 100;

    static class Tag {
        byte[] uid;           // as shown: E0 04 01 ...
        int dsfid, afi, blockSize, ant;
        byte[] mem;
        boolean[] locked;
        boolean afiLocked, dsfidLocked, onField = true, eas, easLocked;
        int[] pwd = new int[0x11];        // by password id 0x01/0x02/0x04/0x08/0x10
        int random, pwdPresented, pwdLocked;

        int blocks() {
            return locked.length;
        }
    }

    private byte[] version = {0x11, 0x04};
    private byte[] productType = {0x69, 0x02, 0x01};
    private byte[] serial = {0x20, 0x24, 0x00, 0x00, 0x01};
    private int address = 0x01;
    private final List<Tag> tags = new ArrayList<>();
    private Tag selected;
    private boolean rfOn = true;
    private final byte[][] config = new byte[8][8];   // config blocks 0-7; block 1 byte 0 = RF power 1-6
    private byte[] password = new byte[8];
    private boolean loginOn, loggedIn;
    private final Random rnd = new Random();

    private ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();
    private PtyEnd pty;
    private PtyPair pair;
    private volatile boolean running;
    public volatile boolean verbose;

    public M201Sim(String dataFile) throws IOException {
        factoryConfig();
        if (dataFile != null) {
            try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
                load(new Gson().fromJson(r, JsonObject.class));
            }
        }
    }

    private void load(JsonObject o) {
        if (o.has("version")) version = unhex(o.get("version").getAsString(), 2);
        if (o.has("productType")) productType = unhex(o.get("productType").getAsString(), 3);
        if (o.has("serial")) serial = unhex(o.get("serial").getAsString(), 5);
        if (o.has("address")) address = o.get("address").getAsInt() & 0xff;
        JsonArray arr = o.has("tags") ? o.getAsJsonArray("tags") : new JsonArray();
        for (JsonElement e : arr) {
            JsonObject t = e.getAsJsonObject();
            Tag tag = new Tag();
            tag.uid = unhex(t.get("uid").getAsString(), 8);
            tag.dsfid = t.has("dsfid") ? t.get("dsfid").getAsInt() : 0;
            tag.afi = t.has("afi") ? t.get("afi").getAsInt() : 0;
            tag.blockSize = t.has("blockSize") ? t.get("blockSize").getAsInt() : 4;
            int blocks = t.has("blocks") ? t.get("blocks").getAsInt() : 28;
            tag.ant = t.has("ant") ? t.get("ant").getAsInt() : 1;
            tag.onField = !t.has("onField") || t.get("onField").getAsBoolean();
            tag.mem = new byte[blocks * tag.blockSize];
            tag.locked = new boolean[blocks];
            if (t.has("data")) {
                byte[] d = SerialSim.unhex(t.get("data").getAsString());
                System.arraycopy(d, 0, tag.mem, 0, Math.min(d.length, tag.mem.length));
            }
            tags.add(tag);
        }
    }

    private static byte[] unhex(String s, int n) {
        byte[] b = SerialSim.unhex(s);
        if (b.length != n) throw new IllegalArgumentException("need " + n + " bytes: " + s);
        return b;
    }

    // ------------------------------------------------------------------ start / stop

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int startTcp(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        running = true;
        Thread t = new Thread(this::acceptLoop, "M201Sim-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Serves the pty end simEnd (the app opens the other end of the pair). */
    public synchronized void startPty(String simEnd) throws IOException {
        pty = new PtyEnd(simEnd);
        pty.verbose = verbose;
        pty.start();
    }

    /** Makes a socat pty pair, serves simEnd and returns appEnd for the app's ComPath. */
    public synchronized String startPty(String appEnd, String simEnd) throws IOException {
        pair = new PtyPair(appEnd, simEnd);
        startPty(simEnd);
        return appEnd;
    }

    public synchronized void stop() throws IOException {
        running = false;
        if (server != null) server.close();
        synchronized (clients) {
            for (Socket s : clients) s.close();
            clients.clear();
        }
        if (pty != null) pty.stop();
        if (pair != null) pair.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                synchronized (this) {
                    loggedIn = false;   // a new session logs in again
                }
                synchronized (clients) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "M201Sim-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        FrameReader fr = new FrameReader();
        byte[] buf = new byte[1024];
        try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                for (byte[] reply : fr.feed(Arrays.copyOf(buf, n))) {
                    out.write(reply);
                    out.flush();
                    log("-> " + SerialSim.hex(reply));
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    private class PtyEnd extends SerialSim {
        private final FrameReader fr = new FrameReader();

        PtyEnd(String path) {
            super(path);
        }

        @Override
        protected void received(byte[] bytes) {
            for (byte[] reply : fr.feed(bytes)) write(reply);
        }
    }

    private void log(String s) {
        if (verbose) System.out.println("M201Sim " + s);
    }

    // ------------------------------------------------------------------ framing

    /** Collects bytes and gives the reply frames for every whole, valid request frame. */
    class FrameReader {
        private byte[] buf = new byte[0];

        List<byte[]> feed(byte[] bytes) {
            byte[] b = Arrays.copyOf(buf, buf.length + bytes.length);
            System.arraycopy(bytes, 0, b, buf.length, bytes.length);
            List<byte[]> replies = new ArrayList<>();
            int pos = 0;
            while (true) {
                while (pos < b.length && b[pos] != 0x05) pos++;
                if (b.length - pos < 2) break;
                int len = b[pos + 1] & 0xff;
                if (len < 6) {      // no room for address, command and CRC
                    pos++;
                    continue;
                }
                if (b.length - pos < len + 1) break;
                int crc = crc16(b, pos + 1, len - 2);
                int got = (b[pos + len - 1] & 0xff) | ((b[pos + len] & 0xff) << 8);
                if (crc != got) {
                    log("bad CRC, frame dropped");
                    pos++;
                    continue;
                }
                int nad = b[pos + 2] & 0xff;
                byte[] payload = Arrays.copyOfRange(b, pos + 3, pos + len - 1);
                pos += len + 1;
                log("<- " + SerialSim.hex(payload));
                if (nad == 0xff || nad == address) {
                    for (byte[] p : handle(payload)) replies.add(frame(address, p));
                }
            }
            buf = Arrays.copyOfRange(b, pos, b.length);
            return replies;
        }
    }

    /** One frame around payload, from the reader at addr. */
    public static byte[] frame(int addr, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x05;
        f[1] = (byte) (payload.length + 4);
        f[2] = (byte) addr;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int crc = crc16(f, 1, payload.length + 2);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }

    static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= b[off + i] & 0xff;
            for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
        }
        return crc;
    }

    // ------------------------------------------------------------------ commands

    private static byte[] reply(int cmd, int sta, byte[]... data) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(cmd);
        o.write(cmd >> 8);
        o.write(sta);
        for (byte[] d : data) o.write(d, 0, d.length);
        return o.toByteArray();
    }

    /** The reply payloads for one request payload. */
    synchronized List<byte[]> handle(byte[] p) {
        List<byte[]> out = new ArrayList<>();
        if (p.length < 2) return out;
        int cmd = (p[0] & 0xff) | ((p[1] & 0xff) << 8);
        byte[] a = Arrays.copyOfRange(p, 2, p.length);
        if (loginOn && !loggedIn && cmd != 0x0001 && cmd != 0x0701) {
            out.add(reply(cmd, STA_BAD_PWD));
            return out;
        }
        switch (cmd) {
            case 0x0001:
                out.add(reply(cmd, STA_OK, version, productType, serial));
                break;
            case 0x0100:
                if (a.length < 1) {
                    out.add(reply(cmd, STA_BAD_PARAM));
                    break;
                }
                rfOn = a[0] != 0;
                out.add(reply(cmd, STA_OK));
                break;
            case 0x01F0:
                inventory(cmd, a, out);
                break;
            case 0x26F0:
                selected = null;
                out.add(reply(cmd, STA_OK));
                break;
            case 0x25F0: {
                Tag t = a.length >= 9 ? inField(wireUid(a, 1)) : null;
                if (t != null) selected = t;
                out.add(reply(cmd, t != null ? STA_OK : STA_NO_TAG));
                break;
            }
            case 0x00F1:
            case 0x01F1:
            case 0x02F1: {
                int no = a.length > 0 ? a[0] & 0xff : -1;
                if (no < 0 || no >= config.length || (cmd == 0x01F1 && a.length < 9)) {
                    out.add(reply(cmd, STA_BAD_PARAM));
                } else if (cmd == 0x00F1) {
                    out.add(reply(cmd, STA_OK, config[no]));
                } else {
                    // 0x02F1 saves the block: here it lives as long as the simulator does
                    if (cmd == 0x01F1) System.arraycopy(a, 1, config[no], 0, 8);
                    out.add(reply(cmd, STA_OK));
                }
                break;
            }
            case 0x0401:
                factoryConfig();
                out.add(reply(cmd, STA_OK));
                break;
            case 0x0701:
            case 0x0801:
            case 0x0601: {
                int need = cmd == 0x0701 ? 8 : cmd == 0x0801 ? 9 : 16;
                if (a.length < need) {
                    out.add(reply(cmd, STA_BAD_PARAM));
                    break;
                }
                boolean ok = Arrays.equals(password, Arrays.copyOf(a, 8));
                if (ok && cmd == 0x0701) loggedIn = true;
                if (ok && cmd == 0x0801) loginOn = loggedIn = a[8] != 0;
                if (ok && cmd == 0x0601) password = Arrays.copyOfRange(a, 8, 16);
                out.add(reply(cmd, ok ? STA_OK : STA_BAD_PWD));
                break;
            }
            case 0x35AA:
                checkTags(cmd, a, out);
                break;
            case 0x06F5:
                noise(cmd, a, out);
                break;
            case 0x01FC:
            case 0x02FC:
                transparent(cmd, a, out);
                break;
            case 0xA2FA:
            case 0xA3FA:
            case 0xA4FA:
            case 0xA5FA:
                // maker code 04 and 01 come first, then the address mode as in the other tag commands
                if (a.length < 3) out.add(reply(cmd, STA_BAD_PARAM));
                else tagCommand(cmd, Arrays.copyOfRange(a, 2, a.length), out);
                break;
            default:
                tagCommand(cmd, a, out);
        }
        return out;
    }

    private void factoryConfig() {
        for (byte[] b : config) Arrays.fill(b, (byte) 0);
        config[1][0] = 3;
    }

    /** In ADC counts (3300 mV / 1024): a floor, the carrier at block 1's RF power while RF is on, each tag in the field. */
    private int noiseLevel() {
        int level = 30;
        if (rfOn) level += 15 * config[1][0];
        for (Tag t : tags) {
            if (t.onField) level += 4;
        }
        return level;
    }

    /** a[0] = the part asked for (0 first); reply: the next part (0 = none), byte count, 16-bit samples low byte first. */
    private void noise(int cmd, byte[] a, List<byte[]> out) {
        int part = a.length > 0 ? a[0] & 0xff : 0, from = part * NOISE_CHUNK;
        if (from >= NOISE_SAMPLES) {
            out.add(reply(cmd, STA_BAD_PARAM));
            return;
        }
        int level = noiseLevel(), to = Math.min(NOISE_SAMPLES, from + NOISE_CHUNK);
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            int v = level + (i % 2 == 0 ? 3 : -3);
            d.write(v);
            d.write(v >> 8);
        }
        out.add(reply(cmd, STA_OK, new byte[]{(byte) (to < NOISE_SAMPLES ? part + 1 : 0), (byte) d.size()}, d.toByteArray()));
    }

    /**
     * a = count, then per entry: flag, top antenna, antenna mask (2 bytes), UID length, UID low byte first.
     * Reply: count, then per entry its index and 1 if that tag is in the field on a masked antenna.
     */
    private void checkTags(int cmd, byte[] a, List<byte[]> out) {
        int n = a.length > 0 ? a[0] & 0xff : 0, i = 1;
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(n);
        for (int e = 0; e < n; e++) {
            if (a.length < i + 5 || a.length < i + 5 + (a[i + 4] & 0xff)) {
                out.add(reply(cmd, STA_BAD_PARAM));
                return;
            }
            int mask = (a[i + 2] & 0xff) | (a[i + 3] & 0xff) << 8, len = a[i + 4] & 0xff;
            Tag t = len == 8 ? inField(wireUid(a, i + 5)) : null;
            r.write(e);
            r.write(t != null && rfOn && (mask >> (t.ant - 1) & 1) != 0 ? 1 : 0);
            i += 5 + len;
        }
        out.add(reply(cmd, STA_OK, r.toByteArray()));
    }

    /**
     * 0x02FC / 0x01FC pass an ISO15693 request frame to the tag: a = 0, frame length, frame (flags, command,
     * maker code for custom commands, UID low byte first when flag 0x20 is set, parameters), then for 0x01FC a
     * delay. The reply data is the tag's answer: flags (bit 0 = error) and its data or error code.
     */
    private void transparent(int cmd, byte[] a, List<byte[]> out) {
        int len = a.length > 1 ? a[1] & 0xff : 0;
        if (len < 2 || a.length < 2 + len) {
            out.add(reply(cmd, STA_BAD_PARAM));
            return;
        }
        byte[] f = Arrays.copyOfRange(a, 2, 2 + len);
        int code = f[1] & 0xff, i = code >= 0xA0 ? 3 : 2;
        Tag t;
        if ((f[0] & 0x20) != 0) {
            t = f.length >= i + 8 ? inField(wireUid(f, i)) : null;
            i += 8;
        } else if ((f[0] & 0x10) != 0) {
            t = selected != null && selected.onField ? selected : null;
        } else {
            t = onlyTagInField();
        }
        // a tag of another maker does not answer a custom command
        if (t == null || !rfOn || f.length < i || (i == 3 && f[2] != t.uid[1])) {
            out.add(reply(cmd, STA_NO_TAG));
            return;
        }
        out.add(reply(cmd, STA_OK, tagAnswer(t, code, Arrays.copyOfRange(f, i, f.length))));
    }

    /** The NXP password commands; anything else is not supported (error 01). p = id [, password low byte first]. */
    private byte[] tagAnswer(Tag t, int code, byte[] p) {
        int id = p.length > 0 ? p[0] & 0xff : 0;
        boolean idOk = Integer.bitCount(id) == 1 && id <= 0x10;
        int v = p.length >= 5 ? (p[1] & 0xff) | (p[2] & 0xff) << 8 | (p[3] & 0xff) << 16 | (p[4] & 0xff) << 24 : 0;
        switch (code) {
            case 0xB2:
                t.random = rnd.nextInt(0x10000);
                return new byte[]{0, (byte) t.random, (byte) (t.random >> 8)};
            case 0xB3:  // set password: sent XOR the random in both halves
                if (!idOk || p.length < 5 || (v ^ (t.random | t.random << 16)) != t.pwd[id]) return new byte[]{1, 0x0F};
                t.pwdPresented |= id;
                return new byte[]{0};
            case 0xB4:
                if (!idOk || p.length < 5 || (t.pwdPresented & id) == 0) return new byte[]{1, 0x0F};
                if ((t.pwdLocked & id) != 0) return new byte[]{1, 0x12};
                t.pwd[id] = v;
                return new byte[]{0};
            case 0xB5:
                if (!idOk || (t.pwdPresented & id) == 0) return new byte[]{1, 0x0F};
                t.pwdLocked |= id;
                return new byte[]{0};
            case 0xA6:  // protect EAS/AFI with the EAS/AFI password
                return (t.pwdPresented & 0x10) != 0 ? new byte[]{0} : new byte[]{1, 0x0F};
            default:
                return new byte[]{1, 0x01};
        }
    }

    private void inventory(int cmd, byte[] a, List<byte[]> out) {
        if (a.length < 1 || ((a[0] & 0x02) != 0 && a.length < 3)) {
            out.add(reply(cmd, STA_BAD_PARAM));
            return;
        }
        int afi = (a[0] & 0x02) != 0 ? a[2] & 0xff : 0;
        if (rfOn) {
            for (Tag t : tags) {
                // AFI 0 asks every tag; any other AFI only the tags that carry it.
                if (!t.onField || (afi != 0 && t.afi != afi)) continue;
                out.add(reply(cmd, STA_OK, new byte[]{(byte) t.dsfid}, reversed(t.uid), new byte[]{(byte) t.ant}));
            }
        }
        out.add(reply(cmd, STA_OK));
    }

    /** Commands that name a tag by address mode; a[0] is the mode. */
    private void tagCommand(int cmd, byte[] a, List<byte[]> out) {
        boolean known = cmd == 0x2BF0 || cmd == 0x20F0 || cmd == 0x23F0 || cmd == 0x24F0 || cmd == 0x22F0
                || cmd == 0x27F0 || cmd == 0x28F0 || cmd == 0x29F0 || cmd == 0x2AF0
                || cmd == 0xA2FA || cmd == 0xA3FA || cmd == 0xA4FA || cmd == 0xA5FA;
        if (!known) {
            out.add(reply(cmd, STA_UNKNOWN_CMD));
            return;
        }
        if (a.length < 1) {
            out.add(reply(cmd, STA_BAD_PARAM));
            return;
        }
        int mode = a[0];
        int i = 1;
        Tag t;
        if (mode == 1) {
            if (a.length < 9) {
                out.add(reply(cmd, STA_BAD_PARAM));
                return;
            }
            t = inField(wireUid(a, 1));
            i = 9;
        } else if (mode == 2) {
            t = selected != null && selected.onField ? selected : null;
        } else if (mode == 0) {
            t = onlyTagInField();
        } else {
            out.add(reply(cmd, STA_BAD_PARAM));
            return;
        }
        if (t == null || !rfOn) {
            out.add(reply(cmd, STA_NO_TAG));
            return;
        }
        byte[] r = Arrays.copyOfRange(a, i, a.length);
        switch (cmd) {
            case 0x2BF0:
                out.add(reply(cmd, STA_OK, new byte[]{0x0F}, reversed(t.uid),
                        new byte[]{(byte) t.dsfid, (byte) t.afi, (byte) (t.blocks() - 1), (byte) (t.blockSize - 1), 0}));
                break;
            case 0x20F0:
            case 0x23F0:
                readBlocks(cmd, t, r, out);
                break;
            case 0x24F0:
                out.add(reply(cmd, writeBlocks(t, r)));
                break;
            case 0xA2FA:
            case 0xA3FA:
            case 0xA4FA: {
                // NXP custom commands: a tag of another maker does not answer
                int sta = t.uid[1] != 0x04 ? STA_NO_TAG : t.easLocked ? STA_LOCKED : STA_OK;
                if (sta == STA_OK) {
                    if (cmd == 0xA4FA) t.easLocked = true;
                    else t.eas = cmd == 0xA2FA;
                }
                out.add(reply(cmd, sta));
                break;
            }
            case 0xA5FA:
                // 04 01, the EAS bit, then the 256-bit EAS sequence of a tag that has EAS set
                if (t.uid[1] != 0x04) out.add(reply(cmd, STA_NO_TAG));
                else if (t.eas) out.add(reply(cmd, STA_OK, new byte[]{4, 1, 1}, new byte[32]));
                else out.add(reply(cmd, STA_OK, new byte[]{4, 1, 0}));
                break;
            case 0x22F0:
                out.add(reply(cmd, lockBlocks(t, r)));
                break;
            case 0x27F0:
            case 0x29F0: {
                boolean afi = cmd == 0x27F0;
                int sta = r.length < 1 ? STA_BAD_PARAM : (afi ? t.afiLocked : t.dsfidLocked) ? STA_LOCKED : STA_OK;
                if (sta == STA_OK) {
                    if (afi) t.afi = r[0] & 0xff;
                    else t.dsfid = r[0] & 0xff;
                }
                out.add(reply(cmd, sta));
                break;
            }
            default: {
                boolean afi = cmd == 0x28F0;
                int sta = (afi ? t.afiLocked : t.dsfidLocked) ? STA_LOCKED : STA_OK;
                if (afi) t.afiLocked = true;
                else t.dsfidLocked = true;
                out.add(reply(cmd, sta));
            }
        }
    }

    /** r = first block, count - 1. */
    private void readBlocks(int cmd, Tag t, byte[] r, List<byte[]> out) {
        if (r.length < 2) {
            out.add(reply(cmd, STA_BAD_PARAM));
            return;
        }
        int first = r[0] & 0xff, n = (r[1] & 0xff) + 1;
        if (first + n > t.blocks()) {
            out.add(reply(cmd, STA_BLOCK_RANGE));
            return;
        }
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        for (int b = first; b < first + n; b++) {
            rec.write(t.locked[b] ? 1 : 0);
            rec.write(t.mem, b * t.blockSize, t.blockSize);
        }
        byte[] blocks = rec.toByteArray();
        if (cmd == 0x20F0) {
            out.add(reply(cmd, STA_OK, new byte[]{(byte) (t.blockSize - 1)}, blocks));
        } else {
            out.add(reply(cmd, STA_OK, reversed(t.uid), new byte[]{(byte) (t.blockSize - 1), (byte) (n - 1)}, blocks));
            out.add(reply(cmd, STA_OK));
        }
    }

    /** r = first block, count - 1, count * blockSize bytes. Nothing is written if a block is locked. */
    private int writeBlocks(Tag t, byte[] r) {
        if (r.length < 2) return STA_BAD_PARAM;
        int first = r[0] & 0xff, n = (r[1] & 0xff) + 1;
        if (first + n > t.blocks()) return STA_BLOCK_RANGE;
        if (r.length < 2 + n * t.blockSize) return STA_BAD_PARAM;
        for (int b = first; b < first + n; b++) {
            if (t.locked[b]) return STA_LOCKED;
        }
        System.arraycopy(r, 2, t.mem, first * t.blockSize, n * t.blockSize);
        return STA_OK;
    }

    private int lockBlocks(Tag t, byte[] r) {
        if (r.length < 2) return STA_BAD_PARAM;
        int first = r[0] & 0xff, n = (r[1] & 0xff) + 1;
        if (first + n > t.blocks()) return STA_BLOCK_RANGE;
        for (int b = first; b < first + n; b++) t.locked[b] = true;
        return STA_OK;
    }

    private static byte[] reversed(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    /** The UID sent low byte first at a[off], in the order shown. */
    private static byte[] wireUid(byte[] a, int off) {
        return reversed(Arrays.copyOfRange(a, off, off + 8));
    }

    private Tag inField(byte[] uid) {
        for (Tag t : tags) {
            if (t.onField && Arrays.equals(t.uid, uid)) return t;
        }
        return null;
    }

    private Tag onlyTagInField() {
        Tag found = null;
        for (Tag t : tags) {
            if (!t.onField) continue;
            if (found != null) return null; // two tags answer at once: nothing readable
            found = t;
        }
        return found;
    }

    /** Puts the tag with this UID (hex as shown) into the field or takes it out. */
    public synchronized boolean setOnField(String uidHex, boolean on) {
        byte[] uid = SerialSim.unhex(uidHex.toUpperCase());
        for (Tag t : tags) {
            if (Arrays.equals(t.uid, uid)) {
                t.onField = on;
                return true;
            }
        }
        return false;
    }

    public synchronized String list() {
        StringBuilder sb = new StringBuilder();
        for (Tag t : tags) {
            sb.append(SerialSim.hex(t.uid)).append(t.onField ? " in field " : " away ")
                    .append(SerialSim.hex(t.mem)).append('\n');
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: M201Sim tcp:<port>|<simEnd> [data file] [appEnd]");
            System.exit(2);
        }
        M201Sim sim = new M201Sim(args.length > 1 ? args[1] : null);
        sim.verbose = true;
        if (args[0].startsWith("tcp:")) {
            System.out.println("M201Sim listening on 127.0.0.1:" + sim.startTcp(Integer.parseInt(args[0].substring(4))));
        } else if (args.length > 2) {
            System.out.println("M201Sim on " + sim.startPty(args[2], args[0]));
        } else {
            sim.startPty(args[0]);
            System.out.println("M201Sim on " + args[0]);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 2 && (w[0].equals("put") || w[0].equals("take"))) {
                System.out.println(sim.setOnField(w[1], w[0].equals("put")) ? "ok" : "no such tag");
            } else if (w[0].equals("list")) {
                System.out.print(sim.list());
            }
        }
        sim.stop();
    }
}
