/*
 * A fun interface, so a registration can return a lambda that undoes it.
 */
package com.galrenex.basic.common.entity

/**
 * Handle returned by a listener registration; remove() unregisters the listener.
 */
fun interface QuecDisposable {
    fun remove()
}
