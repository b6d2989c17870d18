/*
 * Serializable pair of capability flags, delivered through the getVoiceSupport callback.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

data class QuecVoiceSupport(
    val productSupportAlexa: Boolean,
    val productSupportAssistant: Boolean
) : Serializable, QuecBaseModel
