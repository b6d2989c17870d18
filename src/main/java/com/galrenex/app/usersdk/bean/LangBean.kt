/*
 * Pairs an optional Int id with an optional string named val in backquotes, since val is a Kotlin
 * keyword.
 */
package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class LangBean(
    var id: Int? = null,
    var `val`: String? = null
) : QuecBaseModel
