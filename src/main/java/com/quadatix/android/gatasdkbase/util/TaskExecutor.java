/*
 * A single, lazily created wrapper around a fixed pool of four daemon threads that runs the SDK's
 * background tasks.
 */
package com.quadatix.android.gatasdkbase.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** A small pool of daemon threads for the SDK's background work. */
public class TaskExecutor {
    private static TaskExecutor instance;
    /**
     * At most four tasks run at once. Further tasks wait in the pool's unbounded queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "gata-task");
            // Daemon threads do not keep the JVM alive when only they remain.
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        // A runnable that throws ends its worker thread, and the pool starts a replacement for
        // later tasks.
        pool.execute(runnable);
    }
}
