/*
 * Holds a share code with its creation time, acceptance deadline and optional sharing expiry.
 */
package com.example.a5s.quec

data class DeviceShareCodeResult(
    val shareCode: String,
    val acceptingExpireAtMillis: Long,
    val sharingExpireAtMillis: Long?,
    val createdAtMillis: Long
)
