/*
 * Serializable record of one logged action: id, code, name, unit, data type and value.
 */
package com.galrenex.sdk.automate.api.model

import java.io.Serializable

data class  LogActionModel (
    val id: Int,
    val code: String,
    val name: String,
    val unit: String,
    val dataType: String,
    val value: String
) : Serializable
