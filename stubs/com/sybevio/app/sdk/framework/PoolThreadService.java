/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 */
package com.sybevio.app.sdk.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's thread: tasks run in order on one background thread. */
public class PoolThreadService {
    private static final PoolThreadService instance = new PoolThreadService();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static PoolThreadService getInstance() {
        return instance;
    }

    public void addMainTask(Runnable task) {
        executor.execute(task);
    }
}
