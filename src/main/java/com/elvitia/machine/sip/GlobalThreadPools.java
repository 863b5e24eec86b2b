/*
 * Shares one fixed-size thread pool, created lazily by getInstance, and runs each Runnable passed
 * to execute on it.
 */
package com.elvitia.machine.sip;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide pool for blocking work: SIP2 requests, face cloud calls and short waits.
 */
public class GlobalThreadPools {
    /**
     * At least four threads, otherwise twice the core count: two cores give 4, and eight give 16.
     */
    private static final int CORE_POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
    private static volatile GlobalThreadPools instance;
    /**
     * A fixed pool queues tasks beyond its thread count without bound instead of rejecting them.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(CORE_POOL_SIZE);

    private GlobalThreadPools() {
    }

    public static GlobalThreadPools getInstance() {
        if (instance == null) {
            synchronized (GlobalThreadPools.class) {
                if (instance == null) {
                    instance = new GlobalThreadPools();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
