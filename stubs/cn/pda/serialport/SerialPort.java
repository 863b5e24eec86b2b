/*
 * Stand-in for cn.pda.serialport.SerialPort, the handheld vendor's JNI serial/GPIO library that
 * powers the RFID module (anapi.ADReaderInterface.DEV_M201Init, reader.DriverAH2208). This
 * machine has no such board: the port reports no device, and the power and GPIO calls do nothing.
 * Only the members callers use.
 */
package cn.pda.serialport;

import java.io.IOException;

public class SerialPort {
    public SerialPort(int port, int baudrate, int flags) throws IOException {
    }

    /** No vendor board here. */
    public boolean IsDevOK() {
        return false;
    }

    public void close(int port) {
    }

    public static void rfidPoweron() {
    }

    public static void rfidPoweroff() {
    }

    public static void setGPIOhigh(int gpio) {
    }

    public static void setGPIOlow(int gpio) {
    }
}
