package com.example.a5s.ui.xml

import com.example.a5s.R
import com.galrenex.sdk.smart.config.bean.NetConfigError

/**
 * Every error code maps to the same default message.
 */
fun directProvisionFailureMessageResId(errorType: NetConfigError.ErrorCode): Int {
    return R.string.wifi_provision_failure_direct_default
}
