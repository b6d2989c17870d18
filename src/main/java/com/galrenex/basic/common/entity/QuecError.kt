package com.galrenex.basic.common.entity

/**
 * 通用请求错误信息
 * @param code 错误码
 * @param message 错误信息
 * @param subCode 下级错误码
 * @param cause 异常信息
 */
open class QuecError(
    open val code: Int,
    override val message: String?,
    open val subCode: Int = -1,
    override val cause: Throwable?
) : Exception(message, cause) {

    /**
     * Java-friendly overloads; both leave cause null.
     */
    constructor(code: Int, message: String, subCode: Int) : this(code, message, subCode, null)

    /**
     * The subCode defaults to -1 when none is given.
     */
    constructor(code: Int, message: String) : this(code, message, -1, null)

    override fun toString(): String {
        return "QuecError{code=${code}, message=${message}, subCode=${subCode}, cause=${cause}}"
    }
}
