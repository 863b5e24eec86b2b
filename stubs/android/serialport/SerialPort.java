/*
 * Stand-in for android.serialport.SerialPort, the JNI serial-port library used by readlib's
 * SerialPortReader and the app's serial/SerialHandle. It opens the device path as a plain file, so
 * a pty made with socat can stand for the port. When the path (links followed) is under /dev, baud rate and
 * frame are set with "stty -F" (raw, no echo). Only the members callers use.
 */
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class SerialPort {
    private FileInputStream in;
    private FileOutputStream out;

    private SerialPort(File device, int baudrate, int dataBits, int parity, int stopBits) throws IOException {
        if (!device.exists()) {
            throw new IOException("no such device: " + device);
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        if (device.getCanonicalPath().startsWith("/dev/")) {
            stty(device, baudrate, dataBits, parity, stopBits);
        }
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    private static void stty(File device, int baudrate, int dataBits, int parity, int stopBits) throws IOException {
        if (!run("stty -F " + device.getPath() + " " + baudrate + " cs" + dataBits + " raw -echo")) {
            throw new IOException("stty failed for " + device);
        }
        // parity: 0 none, 1 odd, 2 even. A pty refuses parity settings, so this part is best effort.
        String par = parity == 1 ? "parenb parodd" : parity == 2 ? "parenb -parodd" : "-parenb";
        run("stty -F " + device.getPath() + " " + par + (stopBits == 2 ? " cstopb" : " -cstopb"));
    }

    private static boolean run(String cmd) throws IOException {
        Process p = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start();
        try {
            if (!p.waitFor(5, TimeUnit.SECONDS)) {
                p.destroy();
                return false;
            }
            return p.exitValue() == 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    public static Builder newBuilder(String devicePath, int baudrate, int parity) {
        return new Builder(new File(devicePath), baudrate).parity(parity);
    }

    public static Builder newBuilder(File device, int baudrate) {
        return new Builder(device, baudrate);
    }

    public FileInputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }

    public static final class Builder {
        private final File device;
        private final int baudrate;
        private int dataBits = 8;
        private int parity = 0;
        private int stopBits = 1;

        private Builder(File device, int baudrate) {
            this.device = device;
            this.baudrate = baudrate;
        }

        public Builder dataBits(int dataBits) {
            this.dataBits = dataBits;
            return this;
        }

        public Builder parity(int parity) {
            this.parity = parity;
            return this;
        }

        public Builder stopBits(int stopBits) {
            this.stopBits = stopBits;
            return this;
        }

        public SerialPort build() throws IOException, SecurityException {
            return new SerialPort(device, baudrate, dataBits, parity, stopBits);
        }
    }
}
