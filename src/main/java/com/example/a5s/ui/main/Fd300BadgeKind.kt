/*
 * Enumerates the two Fd300 badge kinds: input and output.
 */
package com.example.a5s.ui.main

internal enum class Fd300BadgeKind {
    Input,
    Output,
}
