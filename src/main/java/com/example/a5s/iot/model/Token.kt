/*
 * Holds an access token string with an optional lifetime in seconds.
 */
package com.example.a5s.iot.model

data class Token(
    val accessToken: String,
    val expiresInSeconds: Long? = null
)
