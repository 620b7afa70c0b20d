/*
 * Runs SDK tasks on a shared cached pool, which reuses idle threads and starts new ones as needed
 * with no fixed limit. The pool is created when the enum is first loaded.
 */
package com.albeno.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK线程池
 * Java调用 ISARThreadPool.INSTANCE.execute(r)，Kotlin调用 ISARThreadPool.execute { }，
 * 因此 execute 为静态方法。
 */
public enum ISARThreadPool {

    INSTANCE;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }
}
