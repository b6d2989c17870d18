/*
 * Starts at 0, so the first next() is 1; values are unique across threads and restart with the
 * process.
 */
package com.galrenex.sdk.iot.protocol.core.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 进程内递增的消息 id
 */
public class IdWorker {
    private static final AtomicLong ID = new AtomicLong();

    public static long next() {
        return ID.incrementAndGet();
    }
}
