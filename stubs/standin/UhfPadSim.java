/*
 * Stand-in for the UHF RFID reader pad on the kiosk's RFID serial port (portRfid, 115200), as
 * SettingActivity and BookActivity talk to it. Frames from the app: FF len cmd data[len] crc16;
 * replies: FF len cmd status(2) data[len] crc16; crc16 as RfidUtil.CalcCRC (poly 0x1021, start
 * 0xFFFF, over all bytes after FF, high byte first). Commands answered:
 *   0x10 (RfidUtil.CMD_CODE)  -> the pad's serial number as data (SettingActivity reads it as hex)
 *   0x04 app mode, 0x91 power -> empty OK replies
 *   0xAA "Moduletech" AA 48   -> ack, then continuous inventory: one 0xAA tag frame per tag on
 *                                the pad, one every intervalMs
 *   0xAA "Moduletech" AA 49   -> inventory stops, then the stop ack (apart from the last tag frame)
 *   0x24 write by TID mask    -> writes the data into the EPC bank of the tag on the pad whose
 *                                TID matches (status 0400 if none); the next inventory shows it
 * Tag frame data (as BookActivity parses it): metadata flags (2 bytes), then per flag bit
 * 0x01 read count(1), 0x02 RSSI(1), 0x04 antenna(1), 0x08 frequency(3), 0x10 timestamp(4),
 * 0x20 phase(2), 0x40 protocol(1), 0x80 TID bit count(2) + TID, EPC length(1, = 2 + EPC bytes),
 * PC(2), EPC bytes. EPC = kind byte (aa/ab/ac: in library, ba/bb/bc: lent, ca/cb/cc), word count
 * of the code, then the barcode in 6-bit codes (A-Z 1-26, 0-5 27-32, a-z 33-58, 6-9 59-62),
 * zero-padded to at least 12 bytes.
 * Tags come from a data file (stubs/standin/data/uhfpad.json); at run time lines on stdin (or
 * command()) change them: put KEY, take KEY, clear, add TID BARCODE [KIND], list
 * (KEY = TID hex or barcode).
 *
 * Start: socat -d -d pty,raw,echo=0,link=/tmp/rfid pty,raw,echo=0,link=/tmp/rfid-sim &
 *        java -cp <classes>:<gson.jar> standin.UhfPadSim /tmp/rfid-sim [dataFile]
 *   or   java ... standin.UhfPadSim /tmp/rfid-sim dataFile /tmp/rfid   (runs socat itself if the
 *        pair is not there; with the app end given, replies are dropped while the app has it closed)
 *   and set the app's RFID port to /tmp/rfid.
 */
package standin;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UhfPadSim extends SerialSim {
    static final byte[] MODULETECH = "Moduletech".getBytes(StandardCharsets.US_ASCII);

    static class Tag {
        String tid, barcode, kind = "aa", epc;
        boolean onPad = true;
    }

    static class Data {
        String serial = "";
        String metadataFlags = "0097";
        int intervalMs = 150;
        List<Tag> tags = new ArrayList<>();
    }

    private final Data data;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean inventory;
    private Thread inventoryThread;
    private long inventoryStart;
    private volatile long lastFrameAt;

    public UhfPadSim(String path, Path dataFile) throws IOException {
        super(path);
        data = new Gson().fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), Data.class);
        for (Tag t : data.tags) {
            if (t.epc == null) t.epc = hex(encode(t.kind, t.barcode)).toLowerCase();
            t.barcode = null; // from here on the EPC is what the tag holds
        }
    }

    // ---- frames ----

    static int crc(byte[] b, int len) {
        int crc = 0xFFFF;
        for (int i = 1; i < len; i++) {
            for (int k = 7; k >= 0; k--) {
                boolean top = (crc & 0x8000) != 0;
                crc = ((crc << 1) & 0xFFFF) | ((b[i] >> k) & 1);
                if (top) crc ^= 0x1021;
            }
        }
        return crc;
    }

    static byte[] reply(int cmd, int status, byte[] payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = (byte) 0xFF;
        f[1] = (byte) payload.length;
        f[2] = (byte) cmd;
        f[3] = (byte) (status >> 8);
        f[4] = (byte) status;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int c = crc(f, f.length - 2);
        f[f.length - 2] = (byte) (c >> 8);
        f[f.length - 1] = (byte) c;
        return f;
    }

    @Override
    protected synchronized void received(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] buf = pending.toByteArray();
        int i = 0;
        while (i < buf.length) {
            if (buf[i] != (byte) 0xFF) { i++; continue; }
            if (buf.length - i < 2) break;
            int total = (buf[i + 1] & 0xFF) + 5;
            if (buf.length - i < total) break;
            frame(Arrays.copyOfRange(buf, i, i + total));
            i += total;
        }
        pending.reset();
        pending.write(buf, i, buf.length - i);
    }

    private void frame(byte[] f) {
        log("<- " + hex(f));
        int cmd = f[2] & 0xFF;
        int c = crc(f, f.length - 2);
        if (((f[f.length - 2] & 0xFF) << 8 | (f[f.length - 1] & 0xFF)) != c) {
            write(reply(cmd, 0x0100, new byte[0]));
            return;
        }
        byte[] d = Arrays.copyOfRange(f, 3, f.length - 2);
        switch (cmd) {
            case 0x10:
                write(reply(cmd, 0, unhex(data.serial)));
                break;
            case 0x04:
                write(reply(cmd, 0, new byte[0]));
                break;
            case 0x91:
                if (d.length >= 4) log("power " + ((d[2] & 0xFF) << 8 | (d[3] & 0xFF)));
                write(reply(cmd, 0, new byte[0]));
                break;
            case 0xAA:
                moduleCommand(d);
                break;
            case 0x24:
                writeTag(d);
                break;
            default:
                write(reply(cmd, 0x0101, new byte[0]));
        }
    }

    private void moduleCommand(byte[] d) {
        int sub = d.length >= 12 && Arrays.equals(Arrays.copyOf(d, 10), MODULETECH) && d[10] == (byte) 0xAA ? d[11] & 0xFF : -1;
        byte[] ack = new byte[12];
        System.arraycopy(MODULETECH, 0, ack, 0, 10);
        ack[10] = (byte) 0xAA;
        ack[11] = (byte) sub;
        if (sub == 0x48) {
            write(reply(0xAA, 0, ack));
            startInventory();
        } else if (sub == 0x49) {
            stopInventory();
            // The app only sees the ack when it comes in a read of its own (it polls every 50 ms).
            long gap = 80 - (System.currentTimeMillis() - lastFrameAt);
            if (gap > 0) sleep(gap);
            write(reply(0xAA, 0, ack));
        } else {
            write(reply(0xAA, 0x0105, new byte[0]));
        }
    }

    private void writeTag(byte[] d) {
        // timeout(2) option(1) address(4) bank(1) password(4) maskPointer(4) maskBits(1) mask data
        if (d.length < 17) { write(reply(0x24, 0x0105, new byte[0])); return; }
        int option = d[2] & 0xFF;
        long address = ((d[3] & 0xFFL) << 24) | ((d[4] & 0xFF) << 16) | ((d[5] & 0xFF) << 8) | (d[6] & 0xFF);
        int bank = d[7] & 0xFF;
        int pointer = ((d[12] & 0xFF) << 24 | (d[13] & 0xFF) << 16 | (d[14] & 0xFF) << 8 | (d[15] & 0xFF)) / 8;
        int maskBytes = (d[16] & 0xFF) / 8;
        if (option != 0x02 || bank != 1 || address < 2 || d.length < 17 + maskBytes) {
            write(reply(0x24, 0x0105, new byte[0]));
            return;
        }
        String mask = hex(Arrays.copyOfRange(d, 17, 17 + maskBytes));
        byte[] value = Arrays.copyOfRange(d, 17 + maskBytes, d.length);
        int status = 0x0400; // no tag found
        synchronized (data) {
            for (Tag t : data.tags) {
                String tid = t.tid.toUpperCase();
                if (!t.onPad || tid.length() < 2 * pointer + mask.length()
                        || !tid.substring(2 * pointer, 2 * pointer + mask.length()).equals(mask)) continue;
                byte[] epc = unhex(t.epc);
                int off = (int) (address - 2) * 2;
                if (off + value.length > epc.length) { status = 0x0105; break; }
                System.arraycopy(value, 0, epc, off, value.length);
                t.epc = hex(epc).toLowerCase();
                log("wrote " + t.tid + " epc " + t.epc + " (" + barcode(t) + ")");
                status = 0;
                break;
            }
        }
        write(reply(0x24, status, new byte[0]));
    }

    private synchronized void startInventory() {
        if (inventory) return;
        inventory = true;
        inventoryStart = System.currentTimeMillis();
        inventoryThread = new Thread(() -> {
            sleep(data.intervalMs); // keep the first tag frame apart from the start ack
            while (inventory) {
                List<Tag> on = onPad();
                if (on.isEmpty()) sleep(data.intervalMs);
                for (Tag t : on) {
                    if (!inventory) break;
                    write(tagFrame(t));
                    lastFrameAt = System.currentTimeMillis();
                    sleep(data.intervalMs);
                }
            }
        }, "inventory");
        inventoryThread.setDaemon(true);
        inventoryThread.start();
    }

    private void stopInventory() {
        inventory = false;
        Thread t = inventoryThread;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private byte[] tagFrame(Tag t) {
        int flags = Integer.parseInt(data.metadataFlags, 16);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(flags >> 8);
        o.write(flags);
        if ((flags & 0x01) != 0) o.write(1);                          // read count
        if ((flags & 0x02) != 0) o.write(-60);                        // RSSI dBm
        if ((flags & 0x04) != 0) o.write(0x11);                       // antenna
        if ((flags & 0x08) != 0) o.writeBytes(new byte[]{0x0D, (byte) 0xF6, (byte) 0xF2}); // 915250 kHz
        if ((flags & 0x10) != 0) {
            int ms = (int) (System.currentTimeMillis() - inventoryStart);
            o.writeBytes(new byte[]{(byte) (ms >> 24), (byte) (ms >> 16), (byte) (ms >> 8), (byte) ms});
        }
        if ((flags & 0x20) != 0) o.writeBytes(new byte[]{0, 0});      // phase
        if ((flags & 0x40) != 0) o.write(0x05);                       // protocol Gen2
        if ((flags & 0x80) != 0) {
            byte[] tid, epc;
            synchronized (data) {
                tid = unhex(t.tid);
                epc = unhex(t.epc);
            }
            int bits = tid.length * 8;
            o.write(bits >> 8);
            o.write(bits);
            o.writeBytes(tid);
            o.write(epc.length + 2);
            int pc = (epc.length / 2) << 11;
            o.write(pc >> 8);
            o.write(pc);
            o.writeBytes(epc);
        }
        return reply(0xAA, 0, o.toByteArray());
    }

    // ---- tag codes ----

    static int code(char ch) {
        if (ch >= 'A' && ch <= 'Z') return ch - 'A' + 1;
        if (ch >= '0' && ch <= '5') return ch - '0' + 27;
        if (ch >= 'a' && ch <= 'z') return ch - 'a' + 33;
        if (ch >= '6' && ch <= '9') return ch - '6' + 59;
        throw new IllegalArgumentException("no 6-bit code for '" + ch + "'");
    }

    static char letter(int code) {
        if (code <= 26) return (char) ('A' + code - 1);
        if (code <= 32) return (char) ('0' + code - 27);
        if (code <= 58) return (char) ('a' + code - 33);
        return (char) ('6' + code - 59);
    }

    /** EPC for a barcode: kind byte, word count, 6-bit codes padded to words, at least 12 bytes. */
    static byte[] encode(String kind, String barcode) {
        int words = (barcode.length() * 6 + 15) / 16;
        byte[] epc = new byte[Math.max(12, 2 + 2 * words)];
        epc[0] = (byte) Integer.parseInt(kind, 16);
        epc[1] = (byte) words;
        for (int i = 0; i < barcode.length(); i++) {
            int c = code(barcode.charAt(i));
            for (int b = 0; b < 6; b++) {
                if ((c >> (5 - b) & 1) == 0) continue;
                int bit = i * 6 + b;
                epc[2 + bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
        return epc;
    }

    static String barcode(Tag t) {
        byte[] epc = unhex(t.epc);
        int bits = Math.min((epc[1] & 0xFF) * 16, (epc.length - 2) * 8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 6 <= bits; i += 6) {
            int c = 0;
            for (int b = 0; b < 6; b++) c = c << 1 | (epc[2 + (i + b) / 8] >> (7 - (i + b) % 8) & 1);
            if (c != 0 && c != 63) sb.append(letter(c));
        }
        return sb.toString();
    }

    // ---- tags on the pad ----

    private List<Tag> onPad() {
        List<Tag> r = new ArrayList<>();
        synchronized (data) {
            for (Tag t : data.tags) if (t.onPad) r.add(t);
        }
        return r;
    }

    private Tag find(String key) {
        for (Tag t : data.tags) if (t.tid.equalsIgnoreCase(key) || barcode(t).equals(key)) return t;
        return null;
    }

    /** Places the tag (TID or barcode) on the pad; false if unknown. */
    public boolean put(String key) {
        synchronized (data) {
            Tag t = find(key);
            if (t != null) t.onPad = true;
            return t != null;
        }
    }

    /** Takes the tag (TID or barcode) off the pad; false if unknown. */
    public boolean take(String key) {
        synchronized (data) {
            Tag t = find(key);
            if (t != null) t.onPad = false;
            return t != null;
        }
    }

    public void clear() {
        synchronized (data) {
            for (Tag t : data.tags) t.onPad = false;
        }
    }

    /** A new tag, placed on the pad. */
    public void add(String tid, String barcode, String kind) {
        Tag t = new Tag();
        t.tid = tid;
        t.epc = hex(encode(kind, barcode)).toLowerCase();
        synchronized (data) {
            data.tags.add(t);
        }
    }

    /** The EPC (hex) the tag now holds, or null if unknown. */
    public String epc(String key) {
        synchronized (data) {
            Tag t = find(key);
            return t == null ? null : t.epc;
        }
    }

    @Override
    public void stop() throws IOException {
        stopInventory();
        super.stop();
    }

    public boolean inventoryRunning() {
        return inventory;
    }

    public String list() {
        StringBuilder sb = new StringBuilder();
        synchronized (data) {
            for (Tag t : data.tags) {
                sb.append(t.onPad ? "on  " : "off ").append(t.tid).append(' ').append(t.epc)
                        .append(' ').append(barcode(t)).append('\n');
            }
        }
        return sb.toString();
    }

    /** One stdin line: put KEY | take KEY | clear | add TID BARCODE [KIND] | list. */
    public String command(String line) {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "put": return a.length > 1 && put(a[1]) ? "ok" : "unknown tag";
            case "take": return a.length > 1 && take(a[1]) ? "ok" : "unknown tag";
            case "clear": clear(); return "ok";
            case "add":
                if (a.length < 3) return "add TID BARCODE [KIND]";
                add(a[1], a[2], a.length > 3 ? a[3] : "aa");
                return "ok";
            case "list": return list();
            default: return "put KEY | take KEY | clear | add TID BARCODE [KIND] | list";
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("UhfPadSim <simEnd> [dataFile] [appEnd]");
            return;
        }
        PtyPair pair = args.length > 2 ? PtyPair.ensure(args[2], args[0]) : null;
        UhfPadSim sim = new UhfPadSim(args[0], Paths.get(args.length > 1 ? args[1] : "stubs/standin/data/uhfpad.json"));
        sim.verbose = true;
        if (args.length > 2) sim.watch(args[2]);
        sim.start();
        System.out.println("UhfPadSim on " + args[0] + (args.length > 2 ? " (app end " + args[2]
                + (pair != null ? ", socat started" : "") + ")" : ""));
        System.out.print(sim.list());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) System.out.println(sim.command(line));
        }
        Thread.currentThread().join(); // stdin closed: keep serving
    }
}
