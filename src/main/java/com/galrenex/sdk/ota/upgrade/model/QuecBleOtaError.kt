/*
 * Pairs a BLE file-transfer error type with the common QuecError fields, where code and subCode
 * default to -1.
 */
package com.galrenex.sdk.ota.upgrade.model

import com.galrenex.app.blesdk.v2.api.BleFileErrorType
import com.galrenex.basic.common.entity.QuecError

class QuecBleOtaError(val type: BleFileErrorType, override val code: Int = -1, override val message: String? = null, override val subCode: Int = -1, override val cause: Throwable? = null)
  : QuecError(code, message, subCode, cause)
