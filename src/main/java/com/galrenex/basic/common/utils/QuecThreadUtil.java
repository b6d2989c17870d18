package com.galrenex.basic.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread auxiliary class
 *
 */
public class QuecThreadUtil {

    /**
     * Cached pool creates threads on demand and reuses idle ones, so tasks never queue behind each
     * other and run in no guaranteed order.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private static final Handler handle = new Handler(Looper.getMainLooper());

    /**
     * Execute the delta in the child thread
     *
     * @param runnable runnable
     * @return error code
     */
    public static int RunSubThread(Runnable runnable)
    {
        executorService.execute(runnable);
        return 0;
    }


    /**
     * Executes a delta on the main thread
     *
     * @param runnable runnable
     * @return error code
     */
    public static int RunMainThread(Runnable runnable)
    {
        // Posted even when already on the main thread, so the runnable runs later, not inline.
        // Always returns 0.
        handle.sendMessage(Message.obtain(handle, runnable));
        return 0;
    }

    /**
     * Executes a delta on the main thread after a delay
     *
     * @param delayMillis Delay execution time in milliseconds
     * @param runnable    runnable
     * @return the runnable that was scheduled
     */
    public static Runnable Wait(long delayMillis, Runnable runnable)
    {
        // The message carries the runnable as its callback, which is what lets removeCallbacks
        // find and drop it later.
        Message msg=Message.obtain(handle, runnable);
        handle.sendMessageDelayed(msg, delayMillis);
        return runnable;
    }

    /**
     * Cancels a pending execution on the main thread
     * param Runnable the delta returned by Wait
     */
    public static void CancelWait(Runnable runnable)
    {
        // Removes every pending post of this same runnable instance, including ones queued by
        // RunMainThread.
        handle.removeCallbacks(runnable);
    }

    /**
     * Determine whether the current thread is the main thread
     *
     * @return true yes false no
     */
    public static boolean isMainThread() {
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
            return true;
        else
            return false;
    }
}
