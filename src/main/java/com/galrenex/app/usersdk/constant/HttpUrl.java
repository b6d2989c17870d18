/*
 * Builds server endpoint URLs for user accounts, SMS and email codes, account binding, messages,
 * push and terms agreements by joining a base address from GlobalConfig with a fixed path. Each
 * method builds its string on every call instead of caching it, so the getBase...Url results are
 * read fresh each time. Paths come in two styles: the getBase...Url methods supply a
 * service-specific base and the method appends only /enduserapi/..., while methods built on
 * BASE_BASE_URL spell out the /v2/<service> segment themselves. The constant at the end is a bare
 * path with no base.
 */
package com.galrenex.app.usersdk.constant;

import com.galrenex.app.common.tools.utils.GlobalConfig;

/**
 * description: 服务端接口地址
 */

public class HttpUrl {

    /**
     * ----------------------------------------用户短信接口------------------------------
     */
    //发送短信
    public static String getSendPhoneSmsCode() {
        // Uses the SMS base rather than the user base; for a base S the result is S +
        // /enduserapi/sendPhoneSmsCode.
        return GlobalConfig.getBaseSmsUrl() + "/enduserapi/sendPhoneSmsCode";
    }

    /**
     * 发送短信 - 多租户
     *
     * @return 路径
     */
    public static String getV2SendPhoneSmsCode() {
        // Same SMS base as getSendPhoneSmsCode with a /v2 segment placed after /enduserapi, so
        // only the path differs between the two.
        return GlobalConfig.getBaseSmsUrl() + "/enduserapi/v2/sendPhoneSmsCode";
    }

    /**
     * 手机号密码注册
     */
    public static String getPhonePwdRegister() {
        // For a user base U each of these returns U plus its /enduserapi path with no slash
        // handling, so a base ending in a slash yields a double slash.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/phonePwdRegister";
    }

    /**
     * 手机号密码登录
     */
    public static String getPhonePwdLogin() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/phonePwdLogin";
    }

    /////////    用户接口：用户账户管理    /////////

    /**
     * 谷歌认证登录
     */
    public static String getGoogleAuthLogin() {
        // The three social logins differ only in their final segment; the account-binding variants
        // further down use BASE_BASE_URL with /v2/enduser instead of the user base.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/googleAuthLogin";
    }

    /**
     * facebook认证登录
     */
    public static String getFacebookAuthLogin() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/facebookAuthLogin";
    }

    /**
     * twitter认证登录
     */
    public static String getTwitterAuthLogin() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/twitterAuthLogin";
    }

    /**
     * 手机短信验证码登录
     */
    public static String getPhoneSmsCodeLogin() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/phoneSmsCodeLogin";
    }

    /**
     * 查询用户信息
     */
    public static String getQueryUserInfo() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/userInfo";
    }

    /**
     * 删除用户
     */
    public static String getUserDelete() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/userDelete";
    }

    /**
     * 重置密码
     */
    public static String getUserPwdReset() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/userPwdReset";
    }

    /**
     * 手机号是否注册
     */
    public static String getPhoneIsRegister() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/phoneIsRegister";
    }

    /**
     * 邮箱是否注册
     */
    public static String getCheckEmailRegister() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/checkEmailRegister";
    }

    /**
     * 验证 国际区号和手机号
     */
    public static String getValidateInternationalPhone() {
        // Grouped with the account calls but built on the SMS base, like the two send-code URLs at
        // the top.
        return GlobalConfig.getBaseSmsUrl() + "/enduserapi/validateInternationalPhone";
    }

    /**
     * 验证短信验证码
     */
    public static String getValidateSmsCode() {
        return GlobalConfig.getBaseSmsUrl() + "/enduserapi/validateSmsCode";
    }

    /**
     * 设置用户手机号
     */
    public static String getUpdatePhone() {
        // The method name says update but the path segment is setPhone; the path, not the name, is
        // what the request hits.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/setPhone";
    }

    /**
     * 更新用户信息
     */
    public static String getUpdateUserInfor() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/setUserInfo";
    }

    /**
     * 退出登录
     */
    public static String getUserLogout() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/userLogout";
    }

    /**
     * 修改密码
     */
    public static String getChangeUserPassword() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/setUserPwd";
    }

    /**
     * 获取语言列表
     */
    public static String getQueryLanguageList() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/getLanguageList";
    }

    /**
     * 获取国籍列表
     */
    public static String getNationalityList() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/getNationalityList";
    }

    /**
     * 获取时区列表
     */
    public static String getTimezoneList() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/getTimezoneList";
    }

    /**
     * 发送邮箱验证码
     */
    public static String getSendEmailRegisterCode() {
        // Email codes for registration and password reset each have their own path here, while
        // getUserSendEmail further down uses a general sendEmail path on the same base.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/sendEmailRegisterCode";
    }

    /**
     * 邮箱密码注册
     */
    public static String getEmailPwdRegister() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/emailPwdRegister";
    }

    /**
     * 邮箱密码登录
     */
    public static String getEmailPwdLogin() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/emailPwdLogin";
    }

    /**
     * 发送邮箱重置密码验证码
     */
    public static String getSendEmailRepwdCode() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/sendEmailRepwdCode";
    }

    /**
     * 根据权限获取产品允许注册的数据列表
     */
    public static String getProductList() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/getProductList";
    }

    /**
     * 文件上传
     */
    public static String getFileUpload() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/fileUpload";
    }

    /**
     * 手机号一键登录
     */
    public static String getPhoneOneKeyLogin() {
        // The method name speaks of one-key login but the path segment is phoneAuthLogin.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/phoneAuthLogin";
    }

    public static String getMessage_list() {
        // Builds the message list URL on the mobile push base, while getMessageList builds it on
        // BASE_BASE_URL with an explicit /v2/mobilepush prefix; the two give the same address only
        // if the push base equals BASE_BASE_URL + /v2/mobilepush.
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/userMsgList";
    }

    /**
     * 获取消息列表
     *
     * @return 接口路径
     */
    public static String getMessageList() {
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/userMsgList";
    }

    /**
     * 获取消息列表 V2 - 无租户
     */
    public static String getMessageListV2() {
        // Differs from getMessageList only by the /v2 inserted after /enduserapi.
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/v2/userMsgList";
    }

    public static String getMessage_type() {
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/setRecvMsgPushType";
    }

    public static String getUser_read_message() {
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/readMsg";
    }

    public static String getUser_read_messageV2() {
        // Puts /v2 after /enduserapi on the push base, whereas getUserReadMessageV2 below has no
        // such inner segment and relies on the /v2/mobilepush prefix; despite similar names they
        // yield different paths.
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/v2/readMsg";
    }

    /**
     * 获取消息已读接口
     *
     * @return 接口路径
     */
    public static String getUserReadMessageV2() {
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/readMsg";
    }


    public static String getQueryMessageType() {
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/getRecvMsgPushType";
    }

    /**
     * 删除消息
     */
    public static String getUserDeleteMessage() {
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/deleteMsg";
    }

    /**
     * --------------------------------------用户接口--------------------------------------
     */

    /**
     * 发送邮箱验证码
     */
    public static String getUserSendEmail() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/sendEmail";
    }

    /**
     * 发送邮箱验证码 - 多租户
     *
     * @return 请求路径
     */
    public static String getV2UserSendEmail() {
        // Unlike getUserSendEmail, which uses the user base, this one goes to the /v2/mail service
        // under BASE_BASE_URL.
        return GlobalConfig.BASE_BASE_URL + "/v2/mail/enduserapi/v2/sendEmail";
    }

    /**
     * 账号绑定:绑定邮箱
     *
     * @return 路径
     */
    public static String relationEmail() {
        // The binding methods from here to deleteEmailRelation all share the prefix BASE_BASE_URL
        // + /v2/enduser/enduserapi/ and differ only in the last segment, each bind having a
        // matching delete.
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/relationEmail";
    }

    /**
     * 账号绑定:绑定twitter
     *
     * @return 路径
     */
    public static String relationTwitterAuthLogin() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/relationTwitterAuthLogin";
    }

    /**
     * 账号绑定:删除绑定twitter
     *
     * @return 路径
     */
    public static String deleteRelationTwitterAuthLogin() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/deleteRelationTwitterAuthLogin";
    }

    /**
     * 账号绑定:绑定facebook
     *
     * @return 路径
     */
    public static String relationFacebookAuthLogin() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/relationFacebookAuthLogin";
    }

    /**
     * 账号绑定:删除绑定facebook
     *
     * @return 路径
     */
    public static String deleteRelationFacebookAuthLogin() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/deleteRelationFacebookAuthLogin";
    }

    /**
     * 账号绑定:绑定Google
     *
     * @return 路径
     */
    public static String relationGoogleAuthLogin() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/relationGoogleAuthLogin";
    }

    /**
     * 账号绑定:删除绑定Google
     *
     * @return 路径
     */
    public static String deleteRelationGoogleAuthLogin() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/deleteRelationGoogleAuthLogin";
    }

    /**
     * 账号绑定:绑定手机号
     *
     * @return 路径
     */
    public static String relationPhone() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/relationPhone";
    }

    /**
     * 账号绑定:删除绑定手机号
     *
     * @return 路径
     */
    public static String deletePhoneRelation() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/deletePhoneRelation";
    }

    /**
     * 账号绑定:删除绑定邮箱
     *
     * @return 路径
     */
    public static String deleteEmailRelation() {
        return GlobalConfig.BASE_BASE_URL + "/v2/enduser/enduserapi/deleteEmailRelation";
    }

    /**
     * 验证邮箱验证码 并 更新用户邮箱
     *
     * @return 路径
     */
    public static String getValidateEmailCode() {
        // Returns to the user base after the binding group, so it follows getBaseUserUrl rather
        // than BASE_BASE_URL.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/validateEmailCodeByUser";
    }

    /**
     * ---------------------------------------用户消息接口-------------------------------------
     */

    //设置消息推送 注册FCM
    public static String getFcmRegistTokenByFcmToken() {
        // The set and delete FCM token paths share the push base, whereas getAddPushTokenUrl and
        // getRemovePushTokenUrl use BASE_BASE_URL with /v2/mobilepush.
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/setFcmRegistToken";
    }

    //删除 - FCM TOKEN
    public static String getDeleteFcmRegistTokenByFcmToken() {
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/deleteFcmRegistToken";
    }

    //获取消息统计
    public static String getMsgStats() {
        return GlobalConfig.getBaseMobilePushUrl() + "/enduserapi/getMsgStats";
    }

    /**
     * 获取消息统计 - V2
     *
     * @return 路径
     */
    public static String getMsgStatsV2() {
        // Puts /v2 both in the service prefix and after /enduserapi, giving
        // .../v2/mobilepush/enduserapi/v2/getMsgStats.
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/v2/getMsgStats";
    }


    /**
     * 获取未读消息统计 - Mqtt
     *
     * @return 路径
     */
    public static String getMsgStatsNew() {
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/unReadMsgStats";
    }

    /**
     * ---------------------------------------用户协议接口及填充 -------------------------------------
     */

    /**
     * 获取隐私协议/用户服务许可协议
     *
     * @return 路径
     */
    public static String getPrivacyOrServer() {
        // Terms calls use their own content agreement base; the latest and history paths differ
        // only in the last segment.
        return GlobalConfig.getBaseContentAgreementUrl() + "/enduserapi/terms/latest";
    }

    /**
     * 获取设备绑定地址，路径中的 mcc 占位符替换为传入值
     *
     * @return 路径
     */
    public static String getDeviceBindAddressByMcc(String mcc) {
        // String.replace swaps every occurrence of the literal text mcc in bootstrapPath, not just
        // one placeholder: with path /boot/mcc and mcc 123 the result is bootstrapUrl + /boot/123,
        // and a path containing mcc twice gets both replaced. A null mcc makes replace throw
        // NullPointerException, and the two parts are joined with no separator, so bootstrapPath
        // must carry its own leading slash.
        return GlobalConfig.bootstrapUrl + GlobalConfig.bootstrapPath.replace("mcc", mcc);
    }

    /**
     * 隐私服务条款协议历史记录
     *
     * @return 路径
     */
    public static String queryTermsOfServiceHistoryList() {
        return GlobalConfig.getBaseContentAgreementUrl() + "/enduserapi/terms/history";
    }

    /**
     * 用户同意记录信息添加
     *
     * @return 路径
     */
    public static String addConsentRecord() {
        // Consent records go to the user base, not the content agreement base used by the terms
        // lookups above.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/addConsentRecord";
    }

    /**
     * 手机号码密码注册-2.0
     */
    public static String getPhonePwdRegister2() {
        // Version 2 keeps the user base and inserts /v2 after /enduserapi, as the email register
        // variant below does.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/v2/phonePwdRegister";
    }

    /**
     * 邮箱密码注册-2.0
     */
    public static String getEmailPwdRegister2() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/v2/emailPwdRegister";
    }

    /**
     * 获取 OEM 应用元数据
     *
     * @return 路径
     */
    public static String getOemAppMetadata() {
        // Both OEM app calls sit under BASE_BASE_URL + /v2/oemapp/enduserapi; the license path
        // adds app/version below that.
        return GlobalConfig.BASE_BASE_URL + "/v2/oemapp/enduserapi/metadata";
    }

    /**
     * 获取版本有效证书内容
     * @return 路径
     */
    public static String getLicenseUrl() {
        return GlobalConfig.BASE_BASE_URL + "/v2/oemapp/enduserapi/app/version/license";
    }


    /**
     * 授权码登录接口
     *
     * @return 路径
     */
    public static String getLoginByAuthCode() {
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/thirdpartyLogin";
    }

    /**
     * 注册推送Token
     */
    public static String getAddPushTokenUrl() {
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/setDeviceInfo";
    }

    /**
     * 删除推送Token
     */
    public static String getRemovePushTokenUrl() {
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/deleteDeviceInfo";
    }

    /**
     * 设置消息推送设置
     *
     * @return 路径
     */
    public static String getSetMsgPushSettingUrl() {
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/setMsgPushSetting";
    }

    /**
     * 获取消息推送设置
     *
     * @return 路径
     */
    public static String getGetMsgPushSettingUrl() {
        // The get and set push-setting paths share the same prefix and differ only in the verb of
        // the last segment.
        return GlobalConfig.BASE_BASE_URL + "/v2/mobilepush/enduserapi/getMsgPushSetting";
    }


    /**
     * A bare relative path with no base, unlike every method above, so the caller must prefix a
     * base itself; as a compile-time constant its text is copied into each class that uses it.
     */
    public static final String DELETE_TOKEN_URL = "/enduserapi/deletePushToken";


}
