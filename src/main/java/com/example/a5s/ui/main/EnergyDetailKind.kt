/*
 * Names the four energy detail kinds: PV DC and AC inputs, DC and AC outputs.
 */
package com.example.a5s.ui.main

enum class EnergyDetailKind {
    PvDcInput,
    AcInput,
    DcOutput,
    AcOutput
}
