package com.drarelio.api.iminect;

/**
 * Stand-in for the depth-camera SDK's global init (native library start-up). The SDK itself needs
 * no device to start, so initialize() succeeds; devices are looked for only when one is opened.
 */
public class ImiNect {

    private static boolean initialized;

    public static synchronized int initialize() {
        initialized = true;
        return 0;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void destroy() {
        initialized = false;
    }
}
