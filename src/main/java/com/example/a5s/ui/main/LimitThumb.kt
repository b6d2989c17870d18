/*
 * Distinguishes the Lower and Upper LimitThumb; private, so usable only within this file.
 */
package com.example.a5s.ui.main

private enum class LimitThumb {
    Lower, Upper
}
