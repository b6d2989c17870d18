/*
 * An HTTP error that is also a QuecError: type sorts the failure, and the other fields pass to
 * QuecError, with subCode defaulting to -1.
 */
package com.galrenex.app.quecnetwork.v2

import com.galrenex.basic.common.entity.QuecError

data class QuecHttpError(
    val type: Type,
    override val code: Int,
    override val message: String? = null,
    override val subCode: Int = -1,
    override val cause: Throwable? = null,
) : QuecError(code, message, subCode, cause) {
    enum class Type {
        COMMON,
        DATA_NULL,
        NETWORK_ERROR,
        REQUEST_ILLEGAL
    }
}
