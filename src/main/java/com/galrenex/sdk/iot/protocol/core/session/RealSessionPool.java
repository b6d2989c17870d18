/*
 * Pools sessions for reuse across transmitters, with a background cleaner that evicts sessions
 * idle too long or beyond the idle limit. put adds a session and starts the cleaner if it is not
 * running. cleanup treats a session as in use while it holds live transmitter references. It
 * either removes the longest-idle session or returns how long to wait. The cleaner loop waits on
 * the pool's monitor for that time. It stops when cleanup returns -1, which clears cleanupRunning
 * so a later put restarts it.
 */
package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.sdk.iot.protocol.core.IotTransmitter;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class RealSessionPool {
    /**
     * Zero core threads and a SynchronousQueue give each cleaner run its own daemon thread, kept
     * 30 seconds after it finishes; every pool shares this executor.
     */
    private static final Executor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), Util.threadFactory("Session Cleaner", true));
    private final int maxIdleConnections;
    private final long keepAliveDurationNs;
    /**
     * Set in put and cleared only by cleanup when the pool holds no sessions.
     */
    boolean cleanupRunning;
    private final Runnable cleanupRunnable = () -> {
        while (true) {
            long waitNanos = cleanup(System.nanoTime());
            if (waitNanos == -1) return;
            if (waitNanos > 0) {
                // Splits the wait for Object.wait: 1,500,000,500 ns becomes 1500 ms plus 500 ns.
                long waitMillis = waitNanos / 1000000L;
                waitNanos -= (waitMillis * 1000000L);
                synchronized (RealSessionPool.this) {
                    try {
                        // A notify or interrupt just ends the wait early, and the loop runs
                        // cleanup again.
                        RealSessionPool.this.wait(waitMillis, (int) waitNanos);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    };
    private final Deque<ISession> connections = new ArrayDeque<>();

    public RealSessionPool(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this.maxIdleConnections = maxIdleConnections;
        this.keepAliveDurationNs = timeUnit.toNanos(keepAliveDuration);
        // A zero or negative keep-alive is rejected; maxIdleConnections is not range-checked.
        if (keepAliveDuration <= 0) {
            throw new IllegalArgumentException("keepAliveDuration <= 0: " + keepAliveDuration);
        }
    }

    public synchronized int idleConnectionCount() {
        int total = 0;
        for (ISession connection : connections) {
            // Counts as idle only with an empty transmitter list; cleared references that cleanup
            // has not yet pruned still make a session look busy.
            if (connection.transmitters().isEmpty()) total++;
        }
        return total;
    }

    public synchronized int connectionCount() {
        return connections.size();
    }

    public boolean transmitterAcquirePooledConnection(IotTransmitter connection, Device device) {
        for (ISession session : connections) {
            // Takes the first eligible session in insertion order and attaches it to the
            // transmitter without emitting events.
            if (session.isEligible(device)) {
                connection.acquireConnectionNoEvents(session);
                return true;
            }
        }
        return false;
    }

    public ISession acquirePooledConnection(Device device) {
        // Scans a snapshot copy and, unlike transmitterAcquirePooledConnection, returns the
        // session without attaching it to a transmitter.
        List<ISession> list = new ArrayList<>();
        list.addAll(connections);
        for (ISession connection : list) {
            if (connection.isEligible(device)) {
                return connection;
            }
        }
        return null;
    }

    void put(ISession session) {
        if (!cleanupRunning) {
            cleanupRunning = true;
            executor.execute(cleanupRunnable);
        }
        // Repeated puts of the same session are ignored, so each session appears once in the
        // deque.
        if (!connections.contains(session)) {
            connections.add(session);
        }
    }

    public boolean connectionBecameIdle(ISession session) {
        // A session closed to new exchanges, or any session when no idle sessions are kept, is
        // dropped at once, and true is returned; otherwise it stays pooled for the cleaner.
        if (session.getNoNewExchanges() || maxIdleConnections == 0) {
            connections.remove(session);
            return true;
        } else {
            notifyAll();
            return false;
        }
    }

    public void evictAll() {
        List<ISession> evictedConnections = new ArrayList<>();
        synchronized (this) {
            // Only sessions with no transmitters are evicted; they are marked and unlinked under
            // the lock, then destroyed outside it.
            for (Iterator<ISession> i = connections.iterator(); i.hasNext(); ) {
                ISession connection = i.next();
                if (connection.transmitters().isEmpty()) {
                    connection.setNoNewExchanges(true);
                    evictedConnections.add(connection);
                    i.remove();
                }
            }
        }
        for (ISession connection : evictedConnections) {
            connection.destroy();
        }
    }

    long cleanup(long now) {
        int inUseConnectionCount = 0;
        int idleConnectionCount = 0;
        ISession longestIdleConnection = null;
        long longestIdleDurationNs = Long.MIN_VALUE;

        // Find either a connection to evict, or the time that the next eviction is due.
        synchronized (this) {
            for (ISession connection : connections) {
                // If the connection is in use, keep searching.
                if (pruneAndGetAllocationCount(connection, now) > 0) {
                    inUseConnectionCount++;
                    continue;
                }

                idleConnectionCount++;

                // If the connection is ready to be evicted, we're done.
                long idleDurationNs = now - connection.getIdleAtNanos();
                // Keeps the single longest-idle session; on a tie, the earlier one in deque order
                // wins.
                if (idleDurationNs > longestIdleDurationNs) {
                    longestIdleDurationNs = idleDurationNs;
                    longestIdleConnection = connection;
                }

            }

            // With a 5-minute keep-alive and maxIdle 5, a session idle 6 minutes or a sixth idle
            // session causes removal and a return of 0 for an immediate rescan. With one session
            // idle 2 minutes, the wait returned is 3 minutes.
            if (longestIdleDurationNs >= this.keepAliveDurationNs
                    || idleConnectionCount > this.maxIdleConnections) {
                // We've found a connection to evict. Remove it from the list, then close it below (outside
                // of the synchronized block).
                connections.remove(longestIdleConnection);
            } else if (idleConnectionCount > 0) {
                // A connection will be ready to evict soon.
                return keepAliveDurationNs - longestIdleDurationNs;
            } else if (inUseConnectionCount > 0) {
                // All connections are in use. It'll be at least the keep alive duration 'til we run again.
                return keepAliveDurationNs;
            } else {
                // No connections, idle or in use.
                cleanupRunning = false;
                return -1;
            }
        }
        // destroy runs outside the lock so a slow teardown does not block other pool callers.
        longestIdleConnection.destroy();
        return 0;
    }

    private int pruneAndGetAllocationCount(ISession connection, long now) {
        List<Reference<IotTransmitter>> references = connection.transmitters();
        // i advances only past live references, because after a removal the next element shifts
        // into index i.
        for (int i = 0; i < references.size(); ) {
            Reference<IotTransmitter> reference = references.get(i);
            if (null != reference.get()) {
                i++;
                continue;
            }
            IotTransmitter.IotTransmitterReference transmitterRef =
                    (IotTransmitter.IotTransmitterReference) reference;
            references.remove(i);
            // A transmitter collected while still holding this session leaves the session closed
            // to new exchanges.
            connection.setNoNewExchanges(true);
            if (references.isEmpty()) {
                // Backdating the idle time by the keep-alive makes cleanup see the session as
                // already at the limit.
                connection.setIdleAtNanos(now - keepAliveDurationNs);
                return 0;
            }
        }
        return references.size();
    }

    public void connectFailed(IOException e) {
    }
}
