package com.milerio.transport;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Links and out-parameters for the transports and the API layer.
 * <p>
 * Every link lives in a table under a handle (1, 2, ...). COM opens the device path as a file,
 * so a pty stands for a port; baud and frame are set with stty when the path is a tty. TCP and
 * UDP use java.net. Receive never blocks longer than RECV_WAIT_MS: it returns the bytes read,
 * 0 when nothing came, or -1 when the link failed or was closed by the far end.
 * <p>
 * Set*Value write into the boxed value that a caller passed, the way readlib's Utils does;
 * callers must pass their own box (new Integer(..)), never a cached one.
 */
public class NdkSupport {
    private static final String TAG = "NdkSupport";
    private static final int RECV_WAIT_MS = 20;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static final Map<Long, Object> m_links = new HashMap<Long, Object>();
    private static long m_nextHandle = 1;

    // ---------------------------------------------------------------- boxed out-parameters

    private static void setBoxed(Class<?> cls, Object box, Object value) {
        if (box == null)
            return;
        try {
            Field field = cls.getDeclaredField("value");
            field.setAccessible(true);
            field.set(box, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void SetByteValue(Byte target, byte value) {
        setBoxed(Byte.class, target, value);
    }

    public static void SetIntegerValue(Integer target, int value) {
        setBoxed(Integer.class, target, value);
    }

    public static void SetLongValue(Long target, long value) {
        setBoxed(Long.class, target, value);
    }

    // ---------------------------------------------------------------- board power (no board here)

    public static int AH2208Init() {
        return -1;
    }

    public static int AH2209Boostup() {
        return -1;
    }

    public static int AH2209Apintup() {
        return -1;
    }

    public static int AH2209Multiup() {
        return -1;
    }

    public static int AH2209Boostdown() {
        return -1;
    }

    public static int AH2209Apintdown() {
        return -1;
    }

    public static int AH2209Multidown() {
        return -1;
    }

    // ---------------------------------------------------------------- handle table

    private static synchronized long addLink(Object link) {
        long h = m_nextHandle++;
        m_links.put(h, link);
        return h;
    }

    private static synchronized Object getLink(long h) {
        return m_links.get(h);
    }

    private static synchronized Object removeLink(long h) {
        return m_links.remove(h);
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- COM

    private static class ComLink {
        FileInputStream in;
        FileOutputStream out;
    }

    /**
     * frame is data bits, parity and stop bits ("8E1"). The handle is written into hCom.
     * Returns 0, -3 for a bad frame, -2 when the device cannot be opened or set up.
     */
    public static int COMOpen(String path, int baud, String frame, Long hCom) {
        if (frame == null || frame.length() != 3)
            return -3;
        char bits = frame.charAt(0);
        char parity = frame.charAt(1);
        char stop = frame.charAt(2);
        if ((bits < '5' || bits > '8') || "NEO".indexOf(parity) < 0 || (stop != '1' && stop != '2'))
            return -3;

        if (isCharDevice(path)) {
            if (!runStty(path, String.valueOf(baud), "cs" + bits, "raw", "-echo", "-crtscts", "clocal"))
                return -2;
            // A pty (the far end of a simulated line) refuses parity, so this part is best effort.
            runStty(path, parity == 'N' ? "-parenb" : "parenb", parity == 'O' ? "parodd" : "-parodd",
                    stop == '2' ? "cstopb" : "-cstopb");
        }
        ComLink link = new ComLink();
        try {
            link.in = new FileInputStream(path);
            link.out = new FileOutputStream(path);
        } catch (IOException e) {
            Log.i(TAG, "COMOpen " + path + ": " + e.getMessage());
            closeQuietly(link.in);
            return -2;
        }
        SetLongValue(hCom, addLink(link));
        return 0;
    }

    private static boolean isCharDevice(String path) {
        try {
            Object mode = Files.getAttribute(new File(path).toPath(), "unix:mode");
            return mode instanceof Integer && (((Integer) mode) & 0170000) == 0020000;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean runStty(String path, String... settings) {
        String[] cmd = new String[settings.length + 3];
        cmd[0] = "stty";
        cmd[1] = "-F";
        cmd[2] = path;
        System.arraycopy(settings, 0, cmd, 3, settings.length);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            if (!p.waitFor(5, TimeUnit.SECONDS)) {
                p.destroy();
                return false;
            }
            return p.exitValue() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static int COMSendBuffer(Long hCom, byte[] buffer, int offset, int count) {
        Object o = getLink(hCom);
        if (!(o instanceof ComLink))
            return -1;
        try {
            ((ComLink) o).out.write(buffer, offset, count);
            ((ComLink) o).out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int COMRecvBuffer(Long hCom, byte[] buffer, int len) {
        Object o = getLink(hCom);
        if (!(o instanceof ComLink))
            return -1;
        return readAvailable(((ComLink) o).in, buffer, len);
    }

    /** Reads what is waiting, after a short wait when nothing is; never blocks on the stream. */
    private static int readAvailable(InputStream in, byte[] buffer, int len) {
        try {
            int n = in.available();
            if (n <= 0) {
                sleepQuietly(RECV_WAIT_MS);
                n = in.available();
                if (n <= 0)
                    return 0;
            }
            return in.read(buffer, 0, Math.min(n, len));
        } catch (IOException e) {
            return -1;
        }
    }

    public static int COMClose(Long hCom) {
        Object o = removeLink(hCom);
        if (!(o instanceof ComLink))
            return -1;
        closeQuietly(((ComLink) o).in);
        closeQuietly(((ComLink) o).out);
        return 0;
    }

    public static void COMIoflush(Long hCom) {
        Object o = getLink(hCom);
        if (!(o instanceof ComLink))
            return;
        try {
            InputStream in = ((ComLink) o).in;
            byte[] b = new byte[256];
            while (in.available() > 0 && in.read(b) > 0) {
                // dropped
            }
        } catch (IOException e) {
            // the next read reports the failure
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    // ---------------------------------------------------------------- TCP client

    /** Returns 0 and the handle in h[0], or -2 when the connection fails. */
    public static int TCPClientOpen(String ip, int port, long[] h) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
            s.setSoTimeout(RECV_WAIT_MS);
        } catch (IOException | IllegalArgumentException e) {
            Log.i(TAG, "TCPClientOpen " + ip + ":" + port + ": " + e.getMessage());
            closeQuietly(s);
            return -2;
        }
        h[0] = addLink(s);
        return 0;
    }

    public static int TCPClientSendBuffer(long h, byte[] buffer, int offset, int count) {
        Object o = getLink(h);
        if (!(o instanceof Socket))
            return -1;
        try {
            OutputStream out = ((Socket) o).getOutputStream();
            out.write(buffer, offset, count);
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int TCPClientRecvBuffer(long h, byte[] buffer, int len) {
        Object o = getLink(h);
        if (!(o instanceof Socket))
            return -1;
        try {
            int n = ((Socket) o).getInputStream().read(buffer, 0, len);
            return n < 0 ? -1 : n;
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int TCPClientClose(long h) {
        Object o = removeLink(h);
        if (!(o instanceof Socket))
            return -1;
        closeQuietly((Socket) o);
        return 0;
    }

    public static void TCPClientIoflush(long h) {
        Object o = getLink(h);
        if (!(o instanceof Socket))
            return;
        try {
            InputStream in = ((Socket) o).getInputStream();
            byte[] b = new byte[256];
            while (in.available() > 0 && in.read(b) > 0) {
                // dropped
            }
        } catch (IOException e) {
            // the next read reports the failure
        }
    }

    // ---------------------------------------------------------------- UDP

    /** Datagrams go to and come from ip:port only. Returns 0 and the handle in h[0], or -2. */
    public static int UDPOpen(String ip, int port, long[] h) {
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            s.connect(new InetSocketAddress(ip, port));
            s.setSoTimeout(RECV_WAIT_MS);
        } catch (IOException | IllegalArgumentException e) {
            Log.i(TAG, "UDPOpen " + ip + ":" + port + ": " + e.getMessage());
            if (s != null)
                s.close();
            return -2;
        }
        h[0] = addLink(s);
        return 0;
    }

    public static int UDPSendBuffer(long h, byte[] buffer, int offset, int count) {
        Object o = getLink(h);
        if (!(o instanceof DatagramSocket))
            return -1;
        try {
            ((DatagramSocket) o).send(new DatagramPacket(buffer, offset, count));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** One datagram per call; the part beyond len is lost. */
    public static int UDPRecvBuffer(long h, byte[] buffer, int len) {
        Object o = getLink(h);
        if (!(o instanceof DatagramSocket))
            return -1;
        DatagramPacket p = new DatagramPacket(buffer, Math.min(len, buffer.length));
        try {
            ((DatagramSocket) o).receive(p);
            return p.getLength();
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int UDPClose(long h) {
        Object o = removeLink(h);
        if (!(o instanceof DatagramSocket))
            return -1;
        ((DatagramSocket) o).close();
        return 0;
    }

    public static void UDPIoflush(long h) {
        Object o = getLink(h);
        if (!(o instanceof DatagramSocket))
            return;
        DatagramSocket s = (DatagramSocket) o;
        byte[] b = new byte[2048];
        try {
            s.setSoTimeout(1);
            while (true)
                s.receive(new DatagramPacket(b, b.length));
        } catch (IOException e) {
            // drained (timeout) or failed; either way nothing is left to drop
        } finally {
            try {
                s.setSoTimeout(RECV_WAIT_MS);
            } catch (IOException e) {
                // the next receive reports it
            }
        }
    }
}
