package com.prideza.sdk2;

import java.io.IOException;

/**
 * Stand-in for the printer SDK's printer connection (Bluetooth/USB/Wi-Fi transport to a receipt
 * printer). No printer is connected here: nothing is ever reported connected and print() fails.
 */
public class Printer {

    private Printer() {
    }

    /** No connection is ever made here, so no listener is held to remove. */
    public static void removeConnectionListener(ConnectionListener listener) {
    }

    public void print(byte[] data) throws IOException {
        throw new IOException("no printer connected");
    }
}
