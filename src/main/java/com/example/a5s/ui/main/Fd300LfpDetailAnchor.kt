/*
 * Four constants, one each for PV, USB input, DC output and USB output.
 */
package com.example.a5s.ui.main

enum class Fd300LfpDetailAnchor {
    Pv,
    UsbIn,
    DcOut,
    UsbOut
}
