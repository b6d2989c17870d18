/*
 * Carries one failed action's name, icon and failure message, all non-null strings.
 */
package com.galrenex.sdk.automate.api.model

import java.io.Serializable

data class QuecAutomationResultItemModel(
    val actionName: String,
    val icon: String,
    val failMsg: String,
) : Serializable
