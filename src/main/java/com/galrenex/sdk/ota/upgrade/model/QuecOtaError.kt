package com.galrenex.sdk.ota.upgrade.model

import com.galrenex.basic.common.entity.QuecError
import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager

/**
 * OTA 错误对象类
 * */
class QuecOtaError(val type: IQuecOtaManager.ErrorCode, override val code: Int = -1, override val message: String? = null, override val subCode: Int = -1, override val cause: Throwable? = null)
  : QuecError(code, message, subCode, cause)
