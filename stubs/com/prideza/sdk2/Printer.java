package com.prideza.sdk2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the printer SDK's printer connection (Bluetooth/USB/Wi-Fi transport to a receipt
 * printer). A printer is attached only when the setting {@code -Dprinter.out=FILE} names where its
 * output goes: then each listener added is told at once that it is connected, and print() appends
 * the bytes to FILE. Without the setting nothing ever connects.
 */
public class Printer {
    private static final List<ConnectionListener> listeners = new ArrayList<>();

    private final String out;

    private Printer(String out) {
        this.out = out;
    }

    public static synchronized void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
        String out = System.getProperty("printer.out");
        if (out != null) listener.onPrinterConnected(new Printer(out));
    }

    public static synchronized void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void print(byte[] data) throws IOException {
        try (OutputStream o = new FileOutputStream(out, true)) {
            o.write(data);
        }
    }
}
