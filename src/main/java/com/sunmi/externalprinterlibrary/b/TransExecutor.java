package com.sunmi.externalprinterlibrary.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs committed transactions one after another on a single background thread
 */
public class TransExecutor {
    private static final TransExecutor INSTANCE = new TransExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "printer-trans");
        thread.setDaemon(true);
        return thread;
    });

    private TransExecutor() {
    }

    public static TransExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Queue a transaction
     */
    public void submit(Transaction trans) {
        executor.execute(trans);
    }
}
