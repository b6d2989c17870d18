/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.a5s.ui.main

private object StartStopVoltageNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
