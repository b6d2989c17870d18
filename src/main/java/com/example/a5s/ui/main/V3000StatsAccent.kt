/*
 * One of three accent tags that a statistics section carries.
 */
package com.example.a5s.ui.main

enum class V3000StatsAccent {
    Dc,
    AcInput,
    AcOutput
}
