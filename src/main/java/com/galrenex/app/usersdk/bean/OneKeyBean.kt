package com.galrenex.app.usersdk.bean

/**
 * Carrier token of a one-key (phone number) sign-in.
 */
data class OneKeyBean(var token: String? = null)
