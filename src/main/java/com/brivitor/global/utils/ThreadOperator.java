package com.brivitor.global.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work off the caller's thread, and the uploads in progress.
 */
public class ThreadOperator {

    /**
     * Upload id to file name, for each upload running now. Used from several threads.
     */
    public static final Map<Long, String> mUploadingThreadMap = Collections.synchronizedMap(new HashMap<Long, String>());

    private static final AtomicInteger sCount = new AtomicInteger();

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadOperator-" + sCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void runOnThread(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
