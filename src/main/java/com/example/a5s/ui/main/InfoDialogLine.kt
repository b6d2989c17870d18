/*
 * Holds body text with an optional number that stays null when absent; private, so visible only
 * within this file.
 */
package com.example.a5s.ui.main

private data class InfoDialogLine(
    val number: String?,
    val body: String
)
