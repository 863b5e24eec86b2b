/*
 * Common part of the serial-device stand-ins (UhfPadSim, SensorBoardSim): opens its end of a
 * pty pair (made by socat, see PtyPair) as a file, polls it for bytes and writes replies.
 * The app opens the other end as its serial port. When that end is known (watch(appEnd), or
 * the pair was made by PtyPair in this process), bytes written while no process other than socat
 * holds it open are dropped, as a UART drops what comes in while its port is closed (a pty
 * would keep them for the next open).
 */
package standin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public abstract class SerialSim {
    protected final String path;
    private volatile Path appEnd;
    private InputStream in;
    private OutputStream out;
    private Thread reader;
    private volatile boolean running;
    private final Object writeLock = new Object();
    public volatile boolean verbose = Boolean.getBoolean("standin.verbose");

    protected SerialSim(String path) {
        this.path = path;
    }

    /** The app's end of the pty pair; from now on writes are dropped while it is not open. */
    public void watch(String appEnd) throws IOException {
        this.appEnd = Paths.get(appEnd).toRealPath();
    }

    /** True when some process other than socat has the app's end open (or no end is watched). */
    public boolean appEndOpen() {
        Path target = appEnd;
        if (target == null) return true;
        try (DirectoryStream<Path> procs = Files.newDirectoryStream(Paths.get("/proc"), "[0-9]*")) {
            for (Path proc : procs) {
                try (DirectoryStream<Path> fds = Files.newDirectoryStream(proc.resolve("fd"))) {
                    for (Path fd : fds) {
                        if (target.equals(Files.readSymbolicLink(fd))
                                && !Files.readString(proc.resolve("comm")).trim().equals("socat")) return true;
                    }
                } catch (IOException | SecurityException ignored) {
                    // process gone or not ours
                }
            }
        } catch (IOException e) {
            return true;
        }
        return false;
    }

    public synchronized void start() throws IOException {
        String peer = PtyPair.APP_END.get(path);
        if (appEnd == null && peer != null) watch(peer);
        in = new FileInputStream(path);
        out = new FileOutputStream(path);
        running = true;
        reader = new Thread(this::readLoop, getClass().getSimpleName());
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() throws IOException {
        running = false;
        if (reader != null) {
            try {
                reader.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (in != null) in.close();
        if (out != null) out.close();
    }

    private void readLoop() {
        byte[] buf = new byte[4096];
        while (running) {
            try {
                int n = in.available();
                if (n == 0) {
                    Thread.sleep(5);
                    continue;
                }
                n = in.read(buf, 0, Math.min(n, buf.length));
                if (n > 0) received(Arrays.copyOf(buf, n));
            } catch (IOException e) {
                log("read error: " + e);
                sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Bytes as they came from the app (a frame may be split or several joined). */
    protected abstract void received(byte[] bytes);

    /** Writes one chunk at once, so the app reads it in one piece. */
    protected void write(byte[] bytes) {
        synchronized (writeLock) {
            if (!running) return;
            if (!appEndOpen()) {
                log("-> (port closed, dropped) " + hex(bytes));
                return;
            }
            try {
                out.write(bytes);
                out.flush();
                log("-> " + hex(bytes));
            } catch (IOException e) {
                log("write error: " + e);
            }
        }
    }

    protected void log(String s) {
        if (verbose) System.out.println(getClass().getSimpleName() + " " + s);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }
}
