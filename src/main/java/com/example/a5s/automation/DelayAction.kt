/*
 * Serializable pause step; delaySeconds is one second when not given.
 */
package com.example.a5s.automation

import java.io.Serializable

data class DelayAction(
    val delaySeconds: Int = 1
) : Serializable
