package com.galrenex.app.usersdk.service

import com.galrenex.app.usersdk.bean.LangBean
import com.galrenex.app.usersdk.bean.QuecOneKeyLoginModel
import com.galrenex.app.usersdk.bean.QuecUserModel
import com.galrenex.basic.common.entity.QuecCallback

/**
 * Calls are asynchronous through QuecCallback, except initData, getUserModel, getToken and
 * isLogin, which return at once. getUserModel and getToken return nullable values, so callers must
 * handle null when no session exists. Most parameters are nullable, so these signatures allow null
 * input and any non-null rule lies with the implementation, apart from the password marked
 * required on the reset methods.
 */
interface IQuecUserService {
    /**
     * Returns the concrete QuecUserService type rather than this interface, so the interface is
     * tied to that one implementation.
     */
    fun initData(): QuecUserService
    fun checkUserLoginState(callback: QuecCallback<Boolean>)
    /**
     * Unlike getUserModel, this reports through the callback, and the delivered model may still be
     * null.
     */
    fun getUserInfo(callback: QuecCallback<QuecUserModel>)
    /**
     * Synchronous, so a null here can also mean user info has not been loaded yet. getUserInfo
     * fetches through the callback instead.
     */
    fun getUserModel(): QuecUserModel?
    fun getToken(): String?
    fun isLogin(): Boolean

    /**
     * 发送lbs邮箱
     * @param type   1注册，2 重置密码
     * @param email  邮箱
     * */
    fun sendEmail(type: Int, email: String, callback: QuecCallback<Unit>)

    /**
     * 校验给定的国际手机号的合法性
     */
    fun validateInternationalPhone(
        phone: String,
        internationalCode: String,
        callback: QuecCallback<Unit>
    )

    /**
     * 发送验证码 获取国际手机号下行的验证码
     * Type 86 104
     * 1注册  2绑定手机  3 重置密码  4 绑定设备（3,4 不可以绑定海外手机号）
     */
    fun sendVerifyCodeByPhone(
        phone: String, internationalCode: String?, type: Int,
        callback: QuecCallback<Unit>
    )

    /**
     * 手机注册
     */
    fun registerByPhone(
        phone: String,
        code: String,
        password: String,
        internationalCode: String,
        callback: QuecCallback<Unit>
    )

    /**
     * 手机注册
     */
    fun registerByPhone(
        phone: String,
        code: String,
        password: String,
        privacyVersion: String,
        serviceVersion: String,
        internationalCode: String?,
        callback: QuecCallback<Unit>
    )

    /**
     * 手机号对应账号是否已注册
     */
    fun queryPhoneIsRegister(
        phone: String,
        internationalCode: String?,
        callback: QuecCallback<Boolean>
    )


    /**
     * 校验验证码 获取下行的验证码(86/104)
     * @param type  5-登录 6-身份验证
     */
    fun validateSmsCode(
        phone: String,
        smsCode: String,
        internationalCode: String?,
        type: Int?,
        callback: QuecCallback<Unit>
    )

    /**
     * 手机号+密码登录
     */
    fun loginByPhone(
        phone: String,
        password: String,
        internationalCode: String?,
        callback: QuecCallback<Unit>
    )

    /**
     * 邮箱注册
     */
    fun registerByEmail(
        email: String, code: String, password: String,
        nationality: Int?, lang: Int?, timezone: Int?,
        callback: QuecCallback<Unit>)

    /**
     * 邮箱注册
     */
    fun registerByEmail(
        email: String, code: String, password: String,
        privacyVersion: String, serviceVersion: String,
        callback: QuecCallback<Unit>)

    /**
     * 邮箱+密码登录
     */
    fun loginByEmail(email: String, password: String, callback: QuecCallback<Unit>)

    /**
     * 邮箱验证码
     * @param isDisabled 1-检验并失效 0-检验
     */
    fun validateEmailCodeByUserEmail(
        email: String,
        code: String,
        isDisabled: Int?,
        callback: QuecCallback<Unit>
    )

    /**
     * 更换用户名
     */
    fun updateUserNickName(nikeName: String, callback: QuecCallback<Unit>)

    /**
     * 更换头像
     */
    fun updateUserIcon(imagePath: String, callback: QuecCallback<Unit>)

    /**
     * 更换手机（国家码为86时，不可以更改为境外手机）
     * @param oldInternationalCode   原手机国家码
     * @param newInternationalCode   新手机国家码
     * @param oldPhone   原手机号
     * @param oldPhoneCode   原手机验证码
     * @param newPhone   新手机号
     * @param newPhoneCode   新手机号验证码
     */
    fun updatePhone(
        newPhone: String, newInternationalCode: String,
        newPhoneCode: String, oldPhone: String,
        oldInternationalCode: String, oldPhoneCode: String,
        callback: QuecCallback<Unit>
    )

    /**
     * 通过手机号重置密码
     * @param phone   手机号
     * @param code   手机号验证码
     * @param internationalCode   国家地区码
     * @param password   用户密码---->必填
     * */
    fun resetPasswordByPhone(
        phone: String, code: String,
        internationalCode: String?, password: String?,
        callback: QuecCallback<Unit>
    )

    /**
     * 通过邮箱重置密码
     * @param code   邮箱验证码
     * @param email   邮箱
     * @param internationalCode   国家地区码
     * @param password   用户密码---->必填
     * */
    fun resetPasswordByEmail(
        code: String, email: String,
        internationalCode: String?, password: String?,
        callback: QuecCallback<Unit>
    )

    /**
     * 更换/重置密码
     * @param newPassword   用户新密码
     * @param oldPassword   用户旧密码
     * */
    fun updatePassword(
        newPassword: String,
        oldPassword: String,
        callback: QuecCallback<Unit>
    )

    /**
     * @param sex   1-男 2-女 3-其他
     */
    fun updateUserSex(sex: Int, callback: QuecCallback<Unit>)

    /**
     * @param nationality 国籍代号
     */
    fun updateUserNationality(nationality: Int, callback: QuecCallback<Unit>)

    /**
     * 传入时区id，修改用户时区
     */
    fun updateUserTimezone(timezone: Int, callback: QuecCallback<Unit>)

    /**
     * 获取国籍列表
     * 国籍代号，前端根据这个字段查询nationality枚举，翻译页面展示
     */
    fun getNationalityList(callback: QuecCallback<List<LangBean>>)

    /**
     * 获取语言列表
     * lang  0(默认):en, 1 :de, 2:es,3 :fr,  4 :it, 5 : ja, 6 :nl, 7 :pl, 8 :pt, 9 :ru,
     * 10:sv, 11:tr,12:zh-Hant,17: zh-Hans
     */
    fun getQueryLanguageList(callback: QuecCallback<List<LangBean>>)

    /**
     * 获取国家时区列表
     */
    fun getTimezoneList(callback: QuecCallback<List<LangBean>>)

    /**
     * 更改语言
     */
    fun updateUserLang(lang: Int, callback: QuecCallback<Unit>)

    /**
     * 更改地址
     */
    fun updateUserAddress(address: String, callback: QuecCallback<Unit>)

    /**
     * 登出，清空用户信息
     */
    fun logout(callback: QuecCallback<Unit>)

    /**
     * 销毁操作，同时删除所有用户设备和数据
     * @param type 传入值： 魔方： 10 FRP: 14
     */
    fun deleteUser(type: Int?, callback: QuecCallback<Unit>)

    /**
     * 谷歌认证登录
     */
    fun googleAuthLogin(idToken: String, callback: QuecCallback<Unit>)

    /**
     * 谷歌认证绑定
     */
    fun relationGoogleAuthLogin(
        appId: String,
        code: String,
        callback: QuecCallback<Unit>
    )

    /**
     * 谷歌认证解绑
     */
    fun deleteRelationGoogleAuthLogin(callback: QuecCallback<Unit>)

    /**
     * code 前端使用FacebookSignInAccount获取获取
     * 脸书第三方认证登录
     */
    fun facebookAuthLogin(appId: String, code: String, callback: QuecCallback<Unit>)

    /**
     * 脸书第三方认证绑定
     */
    fun relationFacebookAuthLogin(appId: String, code: String, callback: QuecCallback<Unit>)

    /**
     * 脸书第三方认证解绑
     */
    fun deleteRelationFacebookAuthLogin(callback: QuecCallback<Unit>)

    /**
     * 推特认证登录
     */
    fun twitterAuthLogin(
        appId: String,
        oauthToken: String,
        oauthTokenSecret: String,
        callback: QuecCallback<Unit>
    )

    /**
     * 推特认证绑定
     */
    fun relationTwitterAuthLogin(
        appId: String,
        oauthToken: String,
        oauthTokenSecret: String,
        callback: QuecCallback<Unit>
    )

    /**
     * 推特认证解绑
     */
    fun deleteRelationTwitterAuthLogin(callback: QuecCallback<Unit>)

    /**
     * 解绑邮箱
     * @param code 验证码（邮箱）
     * */
    fun deleteEmailRelation(code: String, callback: QuecCallback<Unit>)

    /**
     * 解绑手机号
     * @param code 手机验证码
     */
    fun deletePhoneRelation(code: String, callback: QuecCallback<Unit>)

    /**
     * @param code  验证码
     * @param email 新邮箱
     */
    fun relationEmail(code: String, email: String, callback: QuecCallback<Unit>)

    /**
     * 绑定手机号
     * @param code   新手机号验证码
     * @param internationalCode   地区码
     * @param phone   新手机号
     */
    fun relationPhone(code: String, internationalCode: String, phone: String, callback: QuecCallback<Unit>)

    /**
     * 查询邮箱是否注册
     * @param email  邮箱
     */
    fun checkEmailRegister(email: String, callback: QuecCallback<Boolean>)

    /**
     * 一键登录
     * @param model  一键登录的参数
     */
    fun oneKeyLogin(model: QuecOneKeyLoginModel, callback: QuecCallback<Unit>)

    /**
     * 直接使用授权码登录
     * @param authCode  授权码
     */
    fun loginByAuthCode(authCode: String, callback: QuecCallback<Unit>)

    /**
     * 设置token过期回调,为null则删除回调
     */
    fun setTokenInvalidCallBack(callBack: QuecCallback<Unit>)

    /**
     * 手机验证码登录
     * @param mobile   手机号
     * @param code  验证码
     * @param internationalCode  手机号国际区号,可不传, 默认86
     */
    fun loginWithMobile(mobile: String, code: String, internationalCode: String?, callback: QuecCallback<Unit>)

}
