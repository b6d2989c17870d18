/*
 * Bridges a QuecCallback result into a suspended coroutine: success resumes with the data, and
 * failure resumes with a QuecError built from code, msg and subCode.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecResult

import kotlinx.coroutines.CancellableContinuation

internal class DeviceInfoResultCallback(private val cont: CancellableContinuation<QuecDeviceModel>) :
    QuecCallback<QuecDeviceModel> {

    override fun onResult(ret: QuecResult<QuecDeviceModel>) {
        // A result that arrives after cancellation or after an earlier resume is dropped, because
        // resuming a completed continuation again would throw.
        if (cont.isActive) {
            if (ret.isSuccess) {
                cont.resumeWith(Result.success(ret.data))
            } else {
                val error = QuecError(ret.code, ret.msg, ret.subCode)
                cont.resumeWith(Result.failure(error))
            }
        }
    }

}
