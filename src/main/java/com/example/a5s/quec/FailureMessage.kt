/*
 * Gets a failure entry's message, or an empty string when it is null.
 */
package com.example.a5s.quec

import com.galrenex.app.device.bean.BatchControlModel

internal val FailureMessage: (BatchControlModel.FailureListBean) -> CharSequence = { it.msg ?: "" }
