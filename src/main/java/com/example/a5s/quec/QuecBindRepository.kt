/*
 * Turns the SDK's callback-based bind-by-serial-number call into a suspend function that returns a
 * Result. Blank product key or serial number fails at once, before the service is called.
 * Otherwise the trimmed inputs go to the SDK, and its callback resumes the coroutine with the
 * bound model or with a failure.
 */
package com.example.a5s.quec

import com.galrenex.app.device.bean.QuecDeviceBindSNModel
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class QuecBindRepository {

    suspend fun bindBySn(
        productKey: String,
        serialNumber: String,
        deviceName: String,
    ): Result<QuecDeviceBindSNModel> = suspendCancellableCoroutine { cont ->
        if (productKey.isBlank() || serialNumber.isBlank()) {
            // A blank input resumes with a failure and returns early, so the SDK call and its
            // callback never happen.
            cont.resume(Result.failure(IllegalArgumentException("PK/SN 不能为空")))
            return@suspendCancellableCoroutine
        }

        QuecDeviceService.bindDeviceWithSerialNumber(
            serialNumber.trim(),
            productKey.trim(),
            deviceName.trim(),
            object : QuecCallback<QuecDeviceBindSNModel> {
                override fun onResult(result: QuecResult<QuecDeviceBindSNModel>) {
                    if (result.isSuccess) {
                        val data = result.data
                        if (data != null) {
                            // Each resume checks isCompleted first, because resuming a
                            // continuation that has already been resumed throws.
                            if (!cont.isCompleted) cont.resume(Result.success(data))
                        } else {
                            if (!cont.isCompleted) {
                                // A success flag with null data is still treated as a failure.
                                cont.resume(Result.failure(RuntimeException("绑定成功但返回数据为空")))
                            }
                        }
                    } else {
                        // The failure keeps the SDK's code and msg, for example "code=5,
                        // msg=timeout".
                        val msg = "code=${result.code}, msg=${result.msg}"
                        if (!cont.isCompleted) cont.resume(Result.failure(RuntimeException(msg)))
                    }
                }
            },
        )
    }
}
