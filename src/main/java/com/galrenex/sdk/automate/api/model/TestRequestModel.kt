/*
 * Request body for the automation test call: optional fid, actions and timeout.
 */
package com.galrenex.sdk.automate.api.model

import java.io.Serializable

data class TestRequestModel(
    val fid: String?,
    val actions: List<QuecAutomationActionModel>,
    val timeout: Long,
) : Serializable
