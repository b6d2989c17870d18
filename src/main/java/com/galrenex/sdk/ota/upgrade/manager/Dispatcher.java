/*
 * Makes thread pools for background work.
 */
package com.galrenex.sdk.ota.upgrade.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Dispatcher {
    private int corePoolSize = 0;
    private int maximumPoolSize = 100;
    private int keepAliveTime = 30;

    public Dispatcher() {
    }

    public ExecutorService getExecutorService() {

        // Each call returns a new pool with no core threads, at most 100 threads, and idle threads
        // ending after 30 seconds. A SynchronousQueue holds no tasks, so a task that arrives while
        // all 100 threads are busy is rejected.
        return new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveTime,TimeUnit.SECONDS,
                new SynchronousQueue<>());
    }
}
