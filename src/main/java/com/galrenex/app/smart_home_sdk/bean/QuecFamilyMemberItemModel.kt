package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

import java.io.Serializable

/**
 * Implements Serializable so instances can be passed whole as serialized data; every property type
 * here is a String, Int or Long, so nothing else must be serializable. Only memberName is
 * non-nullable among the strings, so a missing value must be supplied before construction. The
 * numeric fields cannot hold null either.
 */
data class QuecFamilyMemberItemModel(
    var uid: String?,  // 用户 唯一 ID
    var phone: String?,  // 用户 手机号
    var nikeName: String?,  // 用户 昵称
    var sex: String?,  // 用户 性别
    var address: String?,  // 用户 地址
    var email: String?,  // 用户 邮箱
    var headimg: String?,  // 用户 头像
    var wechatMiniprogramUserId: String?,  // 用户 微信小程序号
    var wechatUnionId: String?,  // 用户 微信ID
    var appleUserId: String?,  // 用户 appleID
    var twitterUserId: Int,  // 用户 twitterID
    var facebookUserId: String?,  // 用户 facebookID
    var alipayUserId: String?,  // 用户 ID
    var qqUserId: String?,  // 用户 QQID
    var wechatOffiaccountUserId: String?,  // 用户 微信公众号ID
    var registerTime: String?,  // 用户注册时间
    var registerTimeTs: Long,  // 用户注册时间戳
    var lastLoginTime: String?,  // 用户最后一次登录时间
    var lastLoginTimeTs: Long,  // 用户最后一次登录时间戳
    var timezone: String?,  // 用户 时区
    var nationality: String?,  // 用户 国籍
    var province: String?,  // 用户 省
    var city: String?,  // 用户 市
    var lang: String?,  // 用户语言
    var status: Int,  // 用户状态
    var signature: String?,  // 用户个性化（备用）
    var remark: String?,  // 用户 备注
    var memberRole: Int,  // 成员 角色
    var memberName: String,  // 成员 名字

) : Serializable, QuecBaseModel
