/*
 * Outcome of a token preflight: Ready holds the token with reason "refreshed" or "valid"; the
 * other two carry caller-given reasons.
 */
package com.example.a5s.quec

sealed class QuecTokenPreflightResult(open val reason: String) {

    data class Ready(
        val token: String,
        val refreshed: Boolean
    ) : QuecTokenPreflightResult(if (refreshed) "refreshed" else "valid")

    data class InvalidSession(override val reason: String) : QuecTokenPreflightResult(reason)

    data class Unavailable(override val reason: String) : QuecTokenPreflightResult(reason)
}
