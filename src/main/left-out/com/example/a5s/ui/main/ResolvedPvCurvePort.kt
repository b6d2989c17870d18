/*
 * Pairs a slot number with string-to-string fields; private, so file-local.
 */
package com.example.a5s.ui.main

private data class ResolvedPvCurvePort(
    val slot: Int,
    val fields: Map<String, String>
)
