/*
 * Holds the fields of a one-key login request; only loginToken is non-nullable and must always be
 * supplied.
 */
package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecOneKeyLoginModel(

    var appid: String?,

    var appSecret: String?,

    var loginToken: String,

    var msgid: String?,

    var strictcheck: String?,

    var systemtime: String?,

    var version: String?

) : QuecBaseModel
