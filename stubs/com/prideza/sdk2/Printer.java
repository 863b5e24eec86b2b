package com.prideza.sdk2;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the printer SDK's printer connection (Bluetooth/USB/Wi-Fi transport to a receipt
 * printer). No printer is connected here: nothing is ever reported connected and print() fails.
 */
public class Printer {

    private static final List<ConnectionListener> LISTENERS = new CopyOnWriteArrayList<>();

    private Printer() {
    }

    public static void removeConnectionListener(ConnectionListener listener) {
        LISTENERS.remove(listener);
    }

    public void print(byte[] data) throws IOException {
        throw new IOException("no printer connected");
    }
}
