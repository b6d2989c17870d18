/*
 * Holds public connection settings as one mutable value object, in which only the user domain and
 * its secret are required.
 */
package com.galrenex.sdk.iot.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Every other property defaults to null, so callers set only what they use; as a data class,
 * equals and copy cover all fifteen properties.
 */
data class QuecPublicConfig(
    var userDomain: String,
    var userDomainSecret: String,
    var baseUrl: String? = null,
    var sassUrl: String? = null,
    var webSocketUrl: String? = null,
    var webSocketV2Url: String? = null,
    var bootstrapUrl: String? = null,
    var bootstrapPath: String? = null,
    var bootstrapToken: String? = null,
    var mcc: String? = null,
    var tcpAddr: String? = null,
    var pskAddr: String? = null,
    var tlsAddr: String? = null,
    var cerAddr: String? = null,
    var reportAddr: String? = null
) : QuecBaseModel
