/*
 * Holds one shared-device entry as two nested records, the share details and the user they
 * concern. Each class implements QuecBaseModel and, as a data class, gets equality, hashing, copy
 * and toString from its constructor properties. All fields are mutable vars, so instances can be
 * filled in after construction.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Both parts default to null, so an instance may carry either part alone or neither.
 */
data class QuecShareUserModel(
    var shareInfo: QuecShareUserShareInfoModel? = null,//分享信息
    var userInfo: QuecShareUserInfoModel? = null//用户信息
) : QuecBaseModel {
    /**
     * userType is the only parameter without a default, so callers must pass it; every other field
     * starts null.
     */
    data class QuecShareUserInfoModel(
        var address: String? = null, //用户地址
        var email: String? = null, //用户邮箱
        var headimg: String? = null, //用户头像
        var lastLoginTime: String? = null, //用户最后登录时间
        var nikeName: String? = null, //用户昵称
        var phone: String? = null, //手机号码
        var registerTime: String? = null, //注册时间
        var sex: String? = null, //性别
        var uid: String? = null, //用户id
        var userDomain: String? = null, //用户所属地域
        var userType: Int,//用户类型
        var wchartId: String? = null, //微信Id
        var wchartName: String? = null //微信名
    ) : QuecBaseModel
    /**
     * shareStatus must be passed; share and sharing-expiry times are held both as strings and as
     * Long timestamps, which nothing here keeps in step.
     */
    data class QuecShareUserShareInfoModel(
        var acceptTime: String? = null, //接受时间
        var acceptingExpireAt: String? = null, //接受邀请过期时间
        var authKey: String? = null, //设备authKey
        var coverMark: Int? = null, //覆盖标记
        var deleteTime: String? = null, //删除时间
        var deviceName: String? = null, //设备名称
        var dk: String? = null, //设备dk
        var ownerUid: String? = null, //设备拥有者Id
        var pk: String? = null, //设备pk
        var shareCode: String? = null, //分享码
        var shareId: String? = null, //分享信息Id
        var shareStatus: Int,//分享状态
        var shareTime: String? = null, //分享时间
        var shareTimeTs: Long? = null,//分享时间时间戳
        var shareUid: String? = null, //被分享用户Id
        var sharingExpireAt: String? = null, //分享中过期时间
        var sharingExpireAtTs: Long? = null, //分享中过期时间时间戳
        var updateTime: String? = null, //分享信息更新时间
        var permCode: String? = null
    ) : QuecBaseModel
}
