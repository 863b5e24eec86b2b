package com.prideza.sdk2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the printer SDK's printer connection (Bluetooth/USB/Wi-Fi transport to a receipt
 * printer). A printer is attached only when the setting {@code -Dprinter.out=FILE} names where its
 * output goes: then each listener added is told at once that it is connected, and print() appends
 * the bytes to FILE. Without the setting nothing ever connects.
 */
public class Printer {
    private final String out;

    private Printer(String out) {
        this.out = out;
    }

    public static void addConnectionListener(ConnectionListener listener) {
        String out = System.getProperty("printer.out");
        if (out != null) listener.onPrinterConnected(new Printer(out));
    }

    /** A listener is told only when it is added, so none is held to remove. */
    public static void removeConnectionListener(ConnectionListener listener) {
    }

    public void print(byte[] data) throws IOException {
        try (OutputStream o = new FileOutputStream(out, true)) {
            o.write(data);
        }
    }
}
