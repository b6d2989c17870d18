package com.galrenex.sdk.iot.protocol.core;

import com.galrenex.sdk.iot.protocol.core.utils.IotUtil;
import com.galrenex.sdk.iot.protocol.inter.IotCall;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Queues async calls and runs them under a global limit and a per-device limit; running sync calls
 * only count toward the idle state.
 */
public class Dispatcher {
    private int maxRequests = 64;
    private int maxRequestsPerDevice = 5;
    private Runnable idleCallback;

    /**
     * Executes calls. Created lazily.
     */
    private ExecutorService executorService;

    /**
     * Ready async calls in the order they'll be run.
     */
    private final Deque<IotRealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();

    /**
     * Running asynchronous calls. Includes canceled calls that haven't finished yet.
     */
    private final Deque<IotRealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

    /**
     * Running synchronous calls. Includes canceled calls that haven't finished yet.
     */
    private final Deque<IotRealCall> runningSyncCalls = new ArrayDeque<>();

    public Dispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public Dispatcher() {
    }

    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            // Starts with no core threads and has no thread cap; the SynchronousQueue hands each
            // task straight to a thread, and idle threads end after 60 seconds. The maxRequests
            // setting is what limits concurrency.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), IotUtil.threadFactory("Iot Dispatcher", false));
        }
        return executorService;
    }

    /**
     * Set the maximum number of requests to execute concurrently. Above this requests queue in
     * memory, waiting for the running calls to complete.
     * <p>
     *
     * <p>If more than {@code maxRequests} requests are in flight when this is invoked, those requests
     * will remain in flight.
     */
    public void setMaxRequests(int maxRequests) {
        if (maxRequests < 1) {
            throw new IllegalArgumentException("max < 1: " + maxRequests);
        }
        synchronized (this) {
            this.maxRequests = maxRequests;
        }
        // Called outside the lock so that a raised limit starts waiting calls at once.
        promoteAndExecute();
    }

    public synchronized int getMaxRequests() {
        return maxRequests;
    }

    /**
     * Set the maximum number of requests for each device to execute concurrently. Calls to the same
     * device beyond this will remain ready in the queue, awaiting freed up capacity.
     */
    public void setMaxRequestsPerDevice(int maxRequestsPerDevice) {
        // This check reads the current field rather than the argument, so a new value below 1 is
        // stored without an exception.
        if (this.maxRequestsPerDevice < 1) {
            throw new IllegalArgumentException("max < 1: " + this.maxRequestsPerDevice);
        }
        synchronized (this) {
            this.maxRequestsPerDevice = maxRequestsPerDevice;
        }
        promoteAndExecute();
    }

    public synchronized int getMaxRequestsPerDevice() {
        return maxRequestsPerDevice;
    }

    /**
     * Set a callback to be invoked each time the dispatcher becomes idle (when the number of running
     * calls returns to zero).
     */
    public synchronized void setIdleCallback(Runnable idleCallback) {
        this.idleCallback = idleCallback;
    }

    void enqueue(IotRealCall.AsyncCall call) {
        // Share the per-device call counter with an existing call for the same device.
        synchronized (this) {
            // The call is added before the lookup, so with no earlier call for the device the
            // lookup can return this same call.
            readyAsyncCalls.add(call);

            IotRealCall.AsyncCall existingCall = findExistingCallWithDevice(call.deviceKey());
            if (existingCall != null) {
                // Calls for one device share a single counter, so the per-device limit applies to
                // all of them together.
                call.reuseCallsPerDeviceFrom(existingCall);
            }
        }
        promoteAndExecute();
    }

    /**
     * Checks running calls first, then ready ones; returns the first call with an equal device
     * key.
     */
    private IotRealCall.AsyncCall findExistingCallWithDevice(String deviceKey) {
        for (IotRealCall.AsyncCall existingCall : runningAsyncCalls) {
            if (existingCall.deviceKey().equals(deviceKey)) return existingCall;
        }
        for (IotRealCall.AsyncCall existingCall : readyAsyncCalls) {
            if (existingCall.deviceKey().equals(deviceKey)) return existingCall;
        }
        return null;
    }

    /**
     * Cancel all calls currently enqueued or executing, both synchronous and asynchronous.
     */
    public synchronized void cancelAll() {
        for (IotRealCall.AsyncCall call : readyAsyncCalls) {
            call.get().cancel();
        }

        for (IotRealCall.AsyncCall call : runningAsyncCalls) {
            call.get().cancel();
        }

        for (IotRealCall call : runningSyncCalls) {
            call.cancel();
        }
    }

    /**
     * Promotes eligible calls from {@link #readyAsyncCalls} to {@link #runningAsyncCalls} and runs
     * them on the executor service. Must not be called with synchronization because executing calls
     * can call into user code.
     *
     * @return true if the dispatcher is currently running calls.
     */
    private boolean promoteAndExecute() {
        List<IotRealCall.AsyncCall> executableCalls = new ArrayList<>();
        boolean isRunning;
        synchronized (this) {
            for (Iterator<IotRealCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
                IotRealCall.AsyncCall asyncCall = i.next();

                // Once the global limit is reached nothing else can start, so the loop ends rather
                // than skipping.
                if (runningAsyncCalls.size() >= maxRequests)
                    break; // Max capacity.
                // A device at its limit is skipped but stays queued, so later calls for other
                // devices can still start ahead of it.
                if (asyncCall.callsPerDevice().get() >= maxRequestsPerDevice) continue; // Device max capacity.

                i.remove();
                asyncCall.callsPerDevice().incrementAndGet();
                executableCalls.add(asyncCall);
                runningAsyncCalls.add(asyncCall);
            }
            isRunning = runningCallsCount() > 0;
        }

        // Execution happens outside the lock because running calls can call back into this
        // dispatcher.
        for (int i = 0, size = executableCalls.size(); i < size; i++) {
            IotRealCall.AsyncCall asyncCall = executableCalls.get(i);
            asyncCall.executeOn(executorService());
        }

        return isRunning;
    }

    /**
     * Used by {@code Call#execute} to signal it is in-flight.
     */
    synchronized void executed(IotRealCall call) {
        runningSyncCalls.add(call);
    }

    /**
     * Used by {@code AsyncCall#run} to signal completion.
     */
    void finished(IotRealCall.AsyncCall call) {
        // The per-device counter is decremented before removal so the promotion in finished sees
        // the freed slot.
        call.callsPerDevice().decrementAndGet();
        finished(runningAsyncCalls, call);
    }

    /**
     * Used by {@code Call#execute} to signal completion.
     */
    void finished(IotRealCall call) {
        finished(runningSyncCalls, call);
    }

    private <T> void finished(Deque<T> calls, T call) {
        Runnable idleCallback;
        synchronized (this) {
            // Finishing a call that is not in flight, or finishing it twice, is a programming
            // error.
            if (!calls.remove(call))
                throw new AssertionError("Call wasn't in-flight!");
            idleCallback = this.idleCallback;
        }

        boolean isRunning = promoteAndExecute();

        // The idle callback runs only when no sync or async call is running after promotion.
        if (!isRunning && idleCallback != null) {
            idleCallback.run();
        }
    }

    /**
     * Returns a snapshot of the calls currently awaiting execution.
     */
    public synchronized List<IotCall> queuedCalls() {
        List<IotCall> result = new ArrayList<>();
        for (IotRealCall.AsyncCall asyncCall : readyAsyncCalls) {
            result.add(asyncCall.get());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns a snapshot of the calls currently being executed.
     */
    public synchronized List<IotCall> runningCalls() {
        List<IotCall> result = new ArrayList<>();
        result.addAll(runningSyncCalls);
        for (IotRealCall.AsyncCall asyncCall : runningAsyncCalls) {
            result.add(asyncCall.get());
        }
        return Collections.unmodifiableList(result);
    }

    public synchronized int queuedCallsCount() {
        return readyAsyncCalls.size();
    }

    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }
}
