/*
 * A key function that ignores its argument and returns null for every item.
 */
package com.example.a5s.ai.ui

internal object SelectionDialogNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
