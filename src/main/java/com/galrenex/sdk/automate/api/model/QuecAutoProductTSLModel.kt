/*
 * Describes one product property with its code, name, data type and value, plus an optional
 * comparison and unit.
 */
package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * Only compare, unit and subType may be null, and subType has no default, so it must always be
 * passed.
 */
data class QuecAutoProductTSLModel constructor(
    val id: Int,
    val code: String,
    val name: String,
    val compare: String? = null,
    val unit: String? = null,
    val dataType: String,
    val value: String,
    val subName: String,
    val subType: String?
) : Serializable, QuecBaseModel
