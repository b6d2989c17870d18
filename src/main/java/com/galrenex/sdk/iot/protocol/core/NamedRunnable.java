/*
 * run renames the current thread while execute runs; the name is formatted once at construction,
 * so String.format errors surface from the constructor.
 */
package com.galrenex.sdk.iot.protocol.core;

/**
 * Runnable implementation which always sets its thread name.
 */
public abstract class NamedRunnable implements Runnable {
    protected final String name;

    public NamedRunnable(String format, Object... args) {
        this.name = String.format(format, args);
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            // Restored in finally, so a pooled thread gets its old name back even if execute
            // throws.
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();
}
