package com.galrenex.basic.common.entity

/**
 * Failure carrying the result code and sub-code of a failed call.
 */
open class QuecException(
    message: String?,
    val code: Int,
    val subCode: Int = -1
) : Exception(message)
