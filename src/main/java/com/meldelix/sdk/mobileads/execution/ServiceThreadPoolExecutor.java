/*
 * The thread pool on which the SDK's service calls run.
 */
package com.meldelix.sdk.mobileads.execution;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceThreadPoolExecutor extends ThreadPoolExecutor {
    private static final int POOL_SIZE = 4;
    private static ServiceThreadPoolExecutor sSharedThreadPool;

    private ServiceThreadPoolExecutor() {
        // Four threads and an unbounded queue, so extra tasks wait in line instead of being
        // rejected.
        super(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Core threads also end after 30 idle seconds, so an idle pool holds no threads.
        allowCoreThreadTimeOut(true);
    }

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    public static synchronized ServiceThreadPoolExecutor getSharedThreadPool() {
        if (sSharedThreadPool == null) {
            sSharedThreadPool = new ServiceThreadPoolExecutor();
        }
        return sSharedThreadPool;
    }
}
