/*
 * Serializable mapping of raw true and false values to their display labels.
 */
package com.example.a5s.automation

import java.io.Serializable

data class BoolValueMapping(
    val trueRaw: String,
    val falseRaw: String,
    val trueLabel: String,
    val falseLabel: String
) : Serializable
