/*
 * Holds one process-wide pool, created eagerly with the class; callers reach it through a() and
 * submit work with a(Runnable).
 */
package com.dorvalor.plugin.a.g.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background executor AdBuilder runs its work on.
 */
public class a {

    private static final a INSTANCE = new a();

    /**
     * A cached pool reuses idle threads and starts new ones on demand; daemon threads never keep
     * the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ad-builder");
        thread.setDaemon(true);
        return thread;
    });

    public static a a() {
        return INSTANCE;
    }

    public void a(Runnable task) {
        executor.execute(task);
    }
}
