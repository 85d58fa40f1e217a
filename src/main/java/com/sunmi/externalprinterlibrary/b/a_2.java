package com.sunmi.externalprinterlibrary.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs committed transactions one after another on a single background thread
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "printer-trans");
        thread.setDaemon(true);
        return thread;
    });

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    /**
     * Queue a transaction
     */
    public void a(b_2 trans) {
        executor.execute(trans);
    }
}
