/*
 * Gets a raw failure entry's message, or an empty string when it is null.
 */
package com.example.a5s.quec

import com.galrenex.app.device.bean.QuecBatchControlModel

internal val RawFailureMessage: (QuecBatchControlModel.QuecBatchControlResultModel) -> CharSequence = { item -> item.msg ?: "" }
