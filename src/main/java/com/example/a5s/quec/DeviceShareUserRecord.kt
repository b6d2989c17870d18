/*
 * Holds one user's share of a device: who they are, the share code and status, plus optional
 * share, accept and expiry times.
 */
package com.example.a5s.quec

data class DeviceShareUserRecord(
    val shareCode: String,
    val userId: String,
    val displayName: String,
    val contact: String,
    val shareStatus: Int,
    val shareTimeMillis: Long?,
    val acceptTimeMillis: Long?,
    val acceptingExpireAtMillis: Long?,
    val sharingExpireAtMillis: Long?,
    val deviceName: String
)
