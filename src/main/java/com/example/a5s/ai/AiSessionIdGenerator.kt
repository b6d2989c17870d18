/*
 * Builds session ids from the current epoch milliseconds in base 36 plus five random base-36
 * characters.
 */
package com.example.a5s.ai

import kotlin.random.Random

object AiSessionIdGenerator {

    /**
     * Base36 timestamp (lowercase, 0-9a-z) followed by 5 random lowercase
     * alphanumerics.
     */
    fun newId(): String {
        // Long.toString(36) uses lowercase digits; for example, 36 ms gives "10".
        val timeBase36 = System.currentTimeMillis().toString(36)
        val suffix = buildString {
            repeat(5) {
                append(RADIX36_CHARS[Random.nextInt(36)])
            }
        }
        return timeBase36 + suffix
    }

    private const val RADIX36_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz"
}
