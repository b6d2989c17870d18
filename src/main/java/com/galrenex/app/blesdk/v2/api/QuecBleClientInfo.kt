/*
 * Mutable, all-nullable values handed to QuecBleClientApi.updateInfo.
 */
package com.galrenex.app.blesdk.v2.api

data class QuecBleClientInfo(
    var pk:String? = null,
    var dk:String? = null,
    var version: String? = null
)
