package com.milerio;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: a reader on a loopback TCP port. It keeps every request it reads and writes back
 * what answer() makes of it.
 */
public abstract class LoopbackReader implements Closeable {
    public final List<byte[]> requests = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;

    protected LoopbackReader() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "loopback-reader");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** One whole request, or null at the end of the stream. */
    protected abstract byte[] readRequest(DataInputStream in) throws IOException;

    /** The bytes to send back, or null for no answer. */
    protected abstract byte[] answer(byte[] request);

    private void serve() {
        try (Socket s = server.accept()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] req;
            while ((req = readRequest(in)) != null) {
                requests.add(req);
                byte[] a = answer(req);
                if (a != null) {
                    out.write(a);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the driver closed the link
        }
    }

    public static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
