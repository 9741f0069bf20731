/*
 * Runs background tasks on one process-wide cached thread pool, reached through the eager
 * singleton; the pool reuses idle threads and makes new ones when none is free.
 */
package com.ralveria.module.baseFunction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared executor for background work.
 */
public class ThreadManager {

    private static final ThreadManager mThreadManager = new ThreadManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadManager getThreadManager() {
        return mThreadManager;
    }

    public void executeThread(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
