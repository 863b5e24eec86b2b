/*
 * Stand-in for com.ftdi.j2xx.FT_Device, an open FTDI USB serial device (transport.Transport_Ztek).
 * D2xxManager never opens one here, so this only gives the members callers use: a device that
 * is closed, sends nothing and has nothing to read.
 */
package com.ftdi.j2xx;

public class FT_Device {
    public boolean isOpen() {
        return false;
    }

    public boolean setBitMode(byte mask, byte mode) {
        return false;
    }

    public boolean setBaudRate(int baud) {
        return false;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return false;
    }

    public boolean setFlowControl(short flow, byte xon, byte xoff) {
        return false;
    }

    public int write(byte[] data, int length) {
        return -1;
    }

    public int getQueueStatus() {
        return -1;
    }

    public int read(byte[] data, int length) {
        return -1;
    }

    public void close() {
    }
}
