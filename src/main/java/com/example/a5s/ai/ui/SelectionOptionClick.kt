/*
 * A click action that passes the bound option's id to onSelect when invoked.
 */
package com.example.a5s.ai.ui

internal class SelectionOptionClick(
    private val onSelect: (String) -> Unit,
    private val option: SelectionDialogOption,
) : () -> Unit {
    override fun invoke() = onSelect(option.id)
}
