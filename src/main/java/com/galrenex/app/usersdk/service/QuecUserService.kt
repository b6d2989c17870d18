/*
 * Implements the user account operations as one shared object: login by email, phone, SMS code,
 * one-key, auth code and third-party tokens, plus registration, verification codes, account
 * binding, profile updates, password changes, logout and deletion. Each method builds a parameter
 * map or a body object, often with an AES-encrypted password, a 16-character random value and a
 * SHA-256 signature over the fields plus the user-domain secret, then hands it to QuecHttp with
 * the caller's callback. Every login path goes through dealWithLoginResult, which saves the
 * tokens, fetches the profile through getUserInfo and then runs initOtherInfo. Login state lives
 * in QuecTokenManager and in the MMKV keys "uid" and "user_model", and clearLoginInfo removes it
 * on logout, deletion or a TokenInvalid event. initData must run first, or that event is never
 * received.
 */
package com.galrenex.app.usersdk.service

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.common.tools.utils.QuecCommonManager
import com.galrenex.app.quecnetwork.bean.TokenInvalid
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.utils.QuecTokenManager
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.app.usersdk.bean.LangBean
import com.galrenex.app.quecnetwork.bean.LoginSuccess
import com.galrenex.app.usersdk.bean.QuecOneKeyLoginModel
import com.galrenex.app.usersdk.bean.QuecUserModel
import com.galrenex.app.usersdk.bean.RegisterEmailParams
import com.galrenex.app.usersdk.bean.RegisterPhoneParams
import com.galrenex.app.usersdk.constant.HttpUrl
import com.galrenex.app.usersdk.userservice.IUserService
import com.galrenex.app.usersdk.utils.UserServiceFactory
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.quecEncypt.AESUtils
import com.galrenex.basic.quecEncypt.MD5STo16Byte
import com.galrenex.basic.quecEncypt.Md5Utils
import com.galrenex.basic.quecEncypt.RandomUtil
import com.galrenex.basic.quecEncypt.SHA256Util
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Being an object, a single instance holds the only token-invalid callback and the currentUseToken
 * value, so every caller shares them.
 */
object QuecUserService : IQuecUserService {
    private const val TAG = "QuecUserService"
    /**
     * Only one listener is kept, and each setTokenInvalidCallBack call replaces the previous one.
     */
    private var tokenInvalidCallBack: QuecCallback<Unit>? = null
    /**
     * Push token the device uses now. removePushToken(false) keeps a stored ali or FCM token equal
     * to it, and removePushToken(true) ignores it. It starts empty, so until it is set any
     * non-empty stored token counts as different and is deleted.
     */
    var currentUseToken: String = ""

    override fun initData(): QuecUserService {
        // Registers this object with the default EventBus so handleTokenInvalidMessage receives
        // TokenInvalid events. The isRegistered check matters because EventBus throws when the
        // same subscriber registers twice. The method returns this so calls can be chained.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        return this
    }

    //是否登录
    override fun isLogin(): Boolean {
        // Checks only that an access token is stored, not whether it has expired.
        // checkUserLoginState is the method that looks at the refresh-token time.
        return !TextUtils.isEmpty(QuecTokenManager.AccessToken)
    }

    //获取用户信息
    override fun getUserModel(): QuecUserModel {
        // Reads the profile that getUserInfo cached under "user_model". A new QuecUserModel is
        // passed as the default for when nothing is stored, for example after clearLoginInfo.
        return MmkvManager.getInstance().get("user_model", QuecUserModel())
    }

    //本地token是否过期回调
    override fun setTokenInvalidCallBack(callBack: QuecCallback<Unit>) {
        // Because the TokenInvalid subscription is sticky, a callback set before initData also
        // receives an event that was posted before registration.
        tokenInvalidCallBack = callBack
    }

    //token 过期接受信息
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleTokenInvalidMessage(event: TokenInvalid?) {
        QLog.d(TAG, "handleTokenInvalidMessage")
        // A null event is ignored and the stored login data stays.
        event ?: return
        // Tokens, uid and user_model are removed before the listener is notified.
        clearLoginInfo()
        // The listener receives success with null data. Nothing is called when no callback has
        // been set.
        tokenInvalidCallBack?.onResult(QuecResult(true, null))
    }

    //获取token
    override fun getToken(): String {
        return QuecTokenManager.AccessToken
    }

    /**
     * 手机号查询是否注册
     */
    override fun queryPhoneIsRegister(
        phone: String,
        internationalCode: String?,
        callback: QuecCallback<Boolean>
    ) {

        val params = hashMapOf<String, String>()
        // internationalCode is sent only when it is non-empty, and every '+' is removed first, so
        // "+1" becomes "1".
        if (!internationalCode.isNullOrEmpty()) {
            params["internationalCode"] = getCountryCode(internationalCode)
        }
        params["phone"] = phone
        params["userDomain"] = GlobalConfig.getUserDomain();
        // GET request with the fields as URL parameters; the Boolean result goes straight to the
        // caller.
        QuecHttp.request(
            url = HttpUrl.getPhoneIsRegister(),
            method = RequestMethod.GET,
            responseClass = Boolean::class.java,
            option = QuecRequestOption().apply { urlParams = params },
            callback = callback
        )


    }

    //邮箱登录
    override fun loginByEmail(
        email: String,
        password: String,
        callback: QuecCallback<Unit>
    ) {
        // Both values start as null and are filled only inside the try block.
        var passwordMd5: String? = null
        var getRand: String? = null
        try {
            // Each call generates a fresh 16-character random value. It is the source of the AES
            // key and is also sent to the server as a field.
            getRand = RandomUtil.randomLen16()
            // AES密钥为随机数的MD5，IV为其前后两半互换
            val a = Md5Utils.md5By16(getRand)!!
            // Example: if the MD5 text is "0123456789abcdef", the IV becomes "89abcdef01234567".
            // The key is the same 16 characters, so md5By16 must return at least 16 characters or
            // substring throws inside the try.
            val firstSlice = a.substring(0, 8)
            val secondSlice = a.substring(8, 16)
            // Despite its name, passwordMd5 holds the AES ciphertext of the password, not a hash.
            passwordMd5 = AESUtils.Encrypt(password, a, secondSlice + firstSlice)
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
        }
        val params = hashMapOf<String, String>()
        // pwd and random must come from the same call, because that random value derived the key
        // the password was encrypted with.
        params["pwd"] = passwordMd5!!
        params["email"] = email
        params["random"] = getRand!!
        params["userDomain"] = GlobalConfig.getUserDomain();
        // The signature is SHA-256 over email, encrypted password, random and the user-domain
        // secret, joined in that order. The secret itself is never put in the map. Changing the
        // order of the concatenation changes the signature.
        val sign = SHA256Util.getSHA256StrJava(
            email + passwordMd5 + getRand + GlobalConfig.getUserDomainSecret()
        );
        params["signature"] = sign!!

        // Form-encoded POST. The response is parsed as LoginSuccess.DataDTO and goes to
        // dealWithLoginResult, not to the caller's callback, so the caller is answered only after
        // the profile fetch.
        QuecHttp.request(
            url = HttpUrl.getEmailPwdLogin(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = {
                dealWithLoginResult(it, callback)
            }
        )
    }

    /**
     * Shared last step of every login method. On failure it forwards code, msg and subCode with
     * null data and stops. On success it stores both tokens with their expiration times and
     * requests the profile. The caller then gets the profile call's success flag with the login
     * call's code, msg and subCode, so a failed profile fetch reports failure even though the
     * tokens stay saved.
     */
    private fun dealWithLoginResult(
        result: QuecResult<LoginSuccess.DataDTO>,
        callback: QuecCallback<Unit>
    ) {
        if (!result.isSuccess) {
            callback.onResult(
                QuecResult(
                    result.isSuccess,
                    null,
                    result.code,
                    result.msg,
                    result.subCode
                )
            )
            return
        }
        // Saved before getUserInfo runs, so the profile request is made only after the new tokens
        // are held by QuecTokenManager.
        QuecTokenManager.saveToken(
            result.data.accessToken.token,
            result.data.refreshToken.token,
            result.data.accessToken.expirationTime,
            result.data.refreshToken.expirationTime
        )
        //获取用户信息
        getUserInfo { it ->
            if (it.isSuccess) initOtherInfo(it.data)

            // initOtherInfo runs only when the profile fetch succeeds, and before the caller is
            // notified. Its own network work is not awaited.
            callback.onResult(
                QuecResult(
                    it.isSuccess,
                    null,
                    result.code,
                    result.msg,
                    result.subCode
                )
            )
        }
    }

    //登录初始化，获取mqurl
    private fun initOtherInfo(info: QuecUserModel) {
        // Post-login setup. It stores uid from the fetched profile, deletes stale push tokens,
        // then asks IUserService for the device MQ URL. The value passed is the one stored under
        // "QUEC_LOGIN_COUNTRY_MCC", or "460" when nothing is stored, and it is held in the
        // variable named mac.
        QLog.i("initOtherInfo")
        MmkvManager.getInstance().put("uid", info.uid)
        // false keeps a stored push token equal to currentUseToken and deletes any other, so the
        // token currently in use survives a new login.
        removePushToken(false)

        var mac = MmkvManager.getInstance().get("QUEC_LOGIN_COUNTRY_MCC", "460")
        // The result goes to InitOtherInfoCallback, and this method returns without waiting for
        // it.
        UserServiceFactory.getInstance().getService(IUserService::class.java).getDeviceMQUrlByMcc(mac, InitOtherInfoCallback())
    }

    //删除推送token，返回是否发起了删除请求
    private fun removePushToken(isCurrentUseToken: Boolean): Boolean {
        // Becomes true once any delete request is sent. logout and deleteUser use this result to
        // decide whether to wait 1500 ms.
        var isDelay = false
        // ali_device_id and fcm_token are read with an empty default. An empty value means there
        // is nothing of that kind to delete.
        var aliToken = MmkvManager.getInstance().get("ali_device_id", "")
        if (aliToken!!.isNotEmpty()) {
            // With isCurrentUseToken true the ali token is always deleted. With false it is
            // deleted only when it differs from currentUseToken. Example: stored "x" and current
            // "x" with false keeps it; stored "x" and current "y" deletes it.
            if (isCurrentUseToken || aliToken != currentUseToken) {
                isDelay = true
                QuecUserMessageService.deletePushToken(aliToken) {
                    QLog.i(TAG, "remove aliToken ret: $it")
                }
            } else {
                QLog.i(TAG, "remove token == current token , return")
            }
        }
        var fcmToken = MmkvManager.getInstance().get("fcm_token", "")
        if (fcmToken!!.isNotEmpty()) {

            // The FCM token follows the same rule, but a match here returns early. That also skips
            // the deleteFcmRegistTokenByFcmToken call below, while still reporting any ali
            // deletion already sent.
            if (!isCurrentUseToken && fcmToken == currentUseToken) {
                QLog.i(TAG, "remove token == current token , return")
                return isDelay
            }
            isDelay = true
            // The deletion is not awaited: its result is only logged, and the return value does
            // not depend on it.
            QuecUserMessageService.deletePushToken(fcmToken) {
                QLog.i(TAG, "remove fcmToken ret: $it")
            }

            // A second, separate removal of the FCM token through IUserService. Both its success
            // and its failure are ignored.
            UserServiceFactory.getInstance().getService(IUserService::class.java).deleteFcmRegistTokenByFcmToken(fcmToken, object : IHttpCallBack {
                override fun onSuccess(result: String?) {
                }

                override fun onFail(e: Throwable?) {
                }
            })

        }
        return isDelay
    }


    //邮箱注册
    override fun registerByEmail(
        email: String,
        code: String,
        password: String,
        nationality: Int?,
        lang: Int?,
        timezone: Int?,
        callback: QuecCallback<Unit>
    ) {
        // Unlike the other encryption blocks, random is generated outside try and passwordMd5
        // starts as an empty string. If encryption throws, the request still goes out with an
        // empty pwd.
        val getRand = RandomUtil.randomLen16()
        var passwordMd5 = ""
        try {
            val a = Md5Utils.md5By16(getRand)!!
            val firstSlice = a.substring(0, 8)
            val secondSlice = a.substring(8, 16)
            passwordMd5 = AESUtils.Encrypt(password, a, secondSlice + firstSlice)
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
        }
        val params = hashMapOf<String, String>()
        params["code"] = code
        params["pwd"] = passwordMd5
        params["email"] = email
        params["random"] = getRand
        params["userDomain"] = GlobalConfig.getUserDomain()
        // nationality, lang and timezone are sent only when non-null, as decimal strings. Zero is
        // still sent.
        if (nationality != null) params["nationality"] = nationality.toString()
        if (lang != null) params["lang"] = lang.toString()
        if (timezone != null) params["timezone"] = timezone.toString()
        // No signature is added here, unlike the login calls. The result type is Unit, so only
        // success or error reaches the caller.
        QuecHttp.request(
            url = HttpUrl.getEmailPwdRegister(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //邮箱注册
    override fun registerByEmail(
        email: String,
        code: String,
        password: String,
        privacyVersion: String,
        serviceVersion: String,
        callback: QuecCallback<Unit>
    ) {
        // Uses the same AES scheme as the other password methods, but the result goes into a
        // RegisterEmailParams body.
        var passwordMd5: String? = null
        var getRand: String? = null
        try {
            getRand = RandomUtil.randomLen16()
            val a = Md5Utils.md5By16(getRand)!!
            val firstSlice = a.substring(0, 8)
            val secondSlice = a.substring(8, 16)
            passwordMd5 = AESUtils.Encrypt(password, a, secondSlice + firstSlice)
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
        }

        val entity = RegisterEmailParams().apply {
            this.code = code
            pwd = passwordMd5
            this.email = email
            this.random = getRand
            userDomain = GlobalConfig.getUserDomain()
            // Two agreement entries are built. protocolType 1 carries privacyVersion and
            // protocolType 2 carries serviceVersion, and both values are stored in the field named
            // privacyVersion.
            agreementList = mutableListOf(
                RegisterEmailParams.AgreementList().apply {
                    protocolType =
                        1; this.privacyVersion = privacyVersion
                },
                RegisterEmailParams.AgreementList().apply {
                    protocolType =
                        2; this.privacyVersion = serviceVersion
                }
            )
        }
        // The entity is passed as the body rather than as form fields, and it goes to a different
        // endpoint from the first overload.
        QuecHttp.request(
            url = HttpUrl.getEmailPwdRegister2(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = entity,
            callback = callback
        )
    }

    //邮件发送
    override fun sendEmail(type: Int, email: String, callback: QuecCallback<Unit>) {
        val params = hashMapOf<String, String>()
        params["email"] = email
        // type is sent as its decimal string under emailType. No random value or signature is
        // added.
        params["emailType"] = type.toString()
        params["userDomain"] = GlobalConfig.getUserDomain()
        QuecHttp.request(
            url = HttpUrl.getV2UserSendEmail(),
            method = RequestMethod.POST,
            Unit::class.java, option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    // 邮箱账号绑定
    override fun relationEmail(code: String, email: String, callback: QuecCallback<Unit>) {
        // Unlike sendEmail, no userDomain is sent with this binding request.
        val params = hashMapOf<String, String>()
        params["email"] = email
        params["code"] = code
        QuecHttp.request(
            url = HttpUrl.relationEmail(),
            method = RequestMethod.POST,
            Unit::class.java, option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //twitter绑定
    override fun relationTwitterAuthLogin(
        appId: String,
        oauthToken: String,
        oauthTokenSecret: String,
        callback: QuecCallback<Unit>
    ) {
        // Third-party binding calls send the provider values as form fields with no userDomain and
        // no signature, unlike the matching login calls.
        val params = hashMapOf<String, String>()
        params["appId"] = appId
        params["oauthToken"] = oauthToken
        params["oauthTokenSecret"] = oauthTokenSecret
        QuecHttp.request(
            url = HttpUrl.relationTwitterAuthLogin(),
            method = RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //twitter解绑
    override fun deleteRelationTwitterAuthLogin(callback: QuecCallback<Unit>) {
        // Unbinding sends no parameters; an empty QuecRequestOption is still passed to QuecHttp.
        QuecHttp.request(
            url = HttpUrl.deleteRelationTwitterAuthLogin(),
            method = RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption(),
            callback = callback
        )
    }

    //facebook绑定
    override fun relationFacebookAuthLogin(appId: String, code: String, callback: QuecCallback<Unit>) {
        val params = hashMapOf<String, String>()
        params["appId"] = appId
        params["code"] = code
        QuecHttp.request(
            url = HttpUrl.relationFacebookAuthLogin(),
            method = RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //facebook解绑
    override fun deleteRelationFacebookAuthLogin(callback: QuecCallback<Unit>) {
        QuecHttp.request(
            url = HttpUrl.deleteRelationFacebookAuthLogin(),
            method = RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption(),
            callback = callback
        )
    }

    //google绑定
    override fun relationGoogleAuthLogin(clientId: String, idToken: String, callback: QuecCallback<Unit>) {
        val params = hashMapOf<String, String>()
        params["clientId"] = clientId
        params["idToken"] = idToken
        QuecHttp.request(
            url = HttpUrl.relationGoogleAuthLogin(),
            method = RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //google解绑
    override fun deleteRelationGoogleAuthLogin(callback: QuecCallback<Unit>) {
        QuecHttp.request(
            url = HttpUrl.deleteRelationGoogleAuthLogin(),
            method = RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption(),
            callback = callback
        )
    }

    //手机绑定
    override fun relationPhone(
        code: String,
        internationalCode: String,
        phone: String,
        callback: QuecCallback<Unit>
    ) {
        // internationalCode is sent as given. Unlike most phone calls it does not go through
        // getCountryCode, so a leading '+' stays.
        val params = hashMapOf<String, String>()
        params["internationalCode"] = internationalCode
        params["phone"] = phone
        params["code"] = code
        QuecHttp.request(
            url = HttpUrl.relationPhone(),
            method = RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //邮箱解绑
    override fun deleteEmailRelation(
        code: String,
        callback: QuecCallback<Unit>
    ) {
        // A DELETE request that carries the code as a form body.
        val params = hashMapOf<String, String>()
        params["code"] = code
        QuecHttp.request(
            url = HttpUrl.deleteEmailRelation(),
            method = RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //手机解绑
    override fun deletePhoneRelation(
        code: String,
        callback: QuecCallback<Unit>
    ) {
        val params = hashMapOf<String, String>()
        params["code"] = code
        QuecHttp.request(
            url = HttpUrl.deletePhoneRelation(),
            method = RequestMethod.DELETE,
            Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }


    //验证邮箱验证码
    override fun validateEmailCodeByUserEmail(
        email: String,
        code: String,
        isDisabled: Int?,
        callback: QuecCallback<Unit>
    ) {
        val params = hashMapOf<String, String>()
        params["email"] = email
        params["code"] = code
        // isDisabled is added only when it is greater than zero. Null, 0 or a negative value
        // leaves the field out.
        if (isDisabled != null && isDisabled > 0)
            params["isDisabled"] = isDisabled.toString()

        // GET request, so email and code travel as URL parameters.
        QuecHttp.request(
            url = HttpUrl.getValidateEmailCode(),
            method = RequestMethod.GET,
            Unit::class.java,
            option = QuecRequestOption().apply { urlParams = params },
            callback = callback
        )
    }

    /**
     * 手机号密码登录
     */
    override fun loginByPhone(
        phone: String,
        password: String,
        internationalCode: String?,
        callback: QuecCallback<Unit>
    ) {
        // Both start as empty strings. Unlike the email login, a failure in the try block reports
        // the exception through the callback and returns without sending a request.
        var passwordMd5 = ""
        var getRand = ""


        val params = hashMapOf<String, String>()
        try {
            getRand = RandomUtil.randomLen16()
            val a = Md5Utils.md5By16(getRand)!!
            val firstSlice = a.substring(0, 8)
            val secondSlice = a.substring(8, 16)
            passwordMd5 = AESUtils.Encrypt(password, a, secondSlice + firstSlice);
            // internationalCode is sent only when non-empty, but the signature always includes
            // getCountryCode(internationalCode). That returns "" for null or empty input, so the
            // signed string then starts with the phone.
            if (!internationalCode.isNullOrEmpty()) {
                params["internationalCode"] = getCountryCode(internationalCode)
            }
            params["phone"] = phone
            params["pwd"] = passwordMd5
            params["random"] = getRand
            params["userDomain"] = GlobalConfig.getUserDomain();

            // Signed order: country code without '+', phone, encrypted password, random, then the
            // user-domain secret. For example, "+1" and phone "555" start the string as "1555".
            params["signature"] =
                SHA256Util.getSHA256StrJava(
                    getCountryCode(internationalCode)
                            + phone + passwordMd5
                            + getRand
                            + GlobalConfig.getUserDomainSecret()
                )!!;
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
            callback.onResult(QuecResult<Unit>(e))
            return
        }
        QuecHttp.request(
            url = HttpUrl.getPhonePwdLogin(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = {
                dealWithLoginResult(it, callback = callback)
            }
        )
    }

    //facebook平台登录
    override fun facebookAuthLogin(
        appId: String,
        code: String,
        callback: QuecCallback<Unit>
    ) {

        // Any exception while building the map, including a null signature reaching !!, is passed
        // to the caller as QuecResult(e), and no request is made.
        val params = hashMapOf<String, String>()
        try {
            params["appId"] = appId
            params["code"] = code
            params["userDomain"] = GlobalConfig.getUserDomain();
            // The signature covers appId, code and the secret, in that order.
            params["signature"] = SHA256Util.getSHA256StrJava(
                appId + code + GlobalConfig.getUserDomainSecret()
            )!!;
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
            callback.onResult(QuecResult<Unit>(e))
            return
        }
        QuecHttp.request(
            url = HttpUrl.getFacebookAuthLogin(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = {
                dealWithLoginResult(it, callback = callback)
            }
        )
    }

    //google平台登录
    override fun googleAuthLogin(
        idToken: String,
        callback: QuecCallback<Unit>
    ) {

        val params = hashMapOf<String, String>()
        try {
            params["idToken"] = idToken
            params["userDomain"] = GlobalConfig.getUserDomain();

            // Only idToken and the secret are signed.
            params["signature"] = SHA256Util.getSHA256StrJava(
                idToken + GlobalConfig.getUserDomainSecret()
            )!!;
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
            callback.onResult(QuecResult<Unit>(e))
            return
        }
        QuecHttp.request(
            url = HttpUrl.getGoogleAuthLogin(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = {
                dealWithLoginResult(it, callback = callback)
            }
        )


    }

    //twitter平台登录
    override fun twitterAuthLogin(
        appId: String,
        oauthToken: String,
        oauthTokenSecret: String,
        callback: QuecCallback<Unit>
    ) {
        val params = hashMapOf<String, String>()
        try {
            params["appId"] = appId
            params["oauthToken"] = oauthToken
            params["oauthTokenSecret"] = oauthTokenSecret
            params["userDomain"] = GlobalConfig.getUserDomain();

            // The signed string is appId, oauthToken, oauthTokenSecret, then the secret.
            params["signature"] = SHA256Util.getSHA256StrJava(
                appId + oauthToken + oauthTokenSecret + GlobalConfig.getUserDomainSecret()
            )!!;
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
            callback.onResult(QuecResult<Unit>(e))
            return
        }
        QuecHttp.request(
            url = HttpUrl.getTwitterAuthLogin(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = {
                dealWithLoginResult(it, callback = callback)
            }
        )
    }




    //手机号登录
    override fun loginWithMobile(
        mobile: String,
        code: String,
        internationalCode: String?,
        callback: QuecCallback<Unit>
    ) {

        // No random value or encrypted password is used here. The SMS code itself is sent as
        // smsCode and is signed.
        val params = hashMapOf<String, String>()
        params["phone"] = mobile
        params["smsCode"] = code
        params["userDomain"] = GlobalConfig.getUserDomain();
        if (!internationalCode.isNullOrEmpty())
            params["internationalCode"] = getCountryCode(internationalCode)

        // Signed as country code without '+' (empty when absent), phone, SMS code, then the
        // secret. This block is not wrapped in try, so an exception here propagates to the caller
        // instead of reaching the callback.
        params["signature"] =
            SHA256Util.getSHA256StrJava(
                getCountryCode(internationalCode) + mobile + code + GlobalConfig.getUserDomainSecret()
            )!!

        QuecHttp.request(
            url = HttpUrl.getPhoneSmsCodeLogin(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = {
                dealWithLoginResult(it, callback = callback)
            }
        )
    }

    //手机号注册
    override fun registerByPhone(
        phone: String,
        code: String,
        password: String,
        internationalCode: String,
        callback: QuecCallback<Unit>
    ) {
        // Password encryption works as in the other methods; the SMS code travels as smsCode.
        var passwordMd5: String? = null
        var getRand: String? = null
        try {
            getRand = RandomUtil.randomLen16()
            val a = Md5Utils.md5By16(getRand)!!
            val firstSlice = a.substring(0, 8)
            val secondSlice = a.substring(8, 16)
            passwordMd5 = AESUtils.Encrypt(password, a, secondSlice + firstSlice)
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
        }
        val params = hashMapOf<String, String>()
        params["phone"] = phone
        params["pwd"] = passwordMd5!!
        params["smsCode"] = code
        params["random"] = getRand!!
        params["userDomain"] = GlobalConfig.getUserDomain()
        // internationalCode is non-null in this overload, and an empty string leaves the field
        // out.
        if (internationalCode.isNotEmpty())
            params["internationalCode"] = getCountryCode(internationalCode)
        QuecHttp.request(
            url = HttpUrl.getPhonePwdRegister(),
            method = RequestMethod.POST,
            Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )

    }

    //手机号注册
    override fun registerByPhone(
        phone: String,
        code: String,
        password: String,
        privacyVersion: String,
        serviceVersion: String,
        internationalCode: String?,
        callback: QuecCallback<Unit>
    ) {
        var passwordMd5: String? = null
        var getRand: String? = null
        try {
            getRand = RandomUtil.randomLen16()
            val a = Md5Utils.md5By16(getRand)!!
            val firstSlice = a.substring(0, 8)
            val secondSlice = a.substring(8, 16)
            passwordMd5 = AESUtils.Encrypt(password, a, secondSlice + firstSlice)
        } catch (e: java.lang.Exception) {
            QLog.e(e.message)
        }
        // A body object with the same agreement pair as the email overload: type 1 with
        // privacyVersion and type 2 with serviceVersion.
        val entity = RegisterPhoneParams().apply {
            this.phone = phone
            pwd = passwordMd5
            this.smsCode = code
            this.random = getRand
            userDomain = GlobalConfig.getUserDomain();
            if (!internationalCode.isNullOrEmpty())
                this.internationalCode = getCountryCode(internationalCode)

            agreementList = mutableListOf(
                RegisterPhoneParams.AgreementList().apply {
                    protocolType =
                        1; this.privacyVersion = privacyVersion
                },
                RegisterPhoneParams.AgreementList().apply {
                    protocolType =
                        2; this.privacyVersion = serviceVersion
                }
            )

        }
        // Sent as a body to the second phone-register endpoint, not as form fields.
        QuecHttp.request(
            url = HttpUrl.getPhonePwdRegister2(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = entity,
            callback = callback
        )
    }

    //手机短信发送
    override fun sendVerifyCodeByPhone(
        phone: String,
        internationalCode: String?,
        codeType: Int,
        callback: QuecCallback<Unit>
    ) {


        val params = hashMapOf<String, String>()
        // A new random value and a millisecond timestamp make each signature different. Both are
        // also sent, so the form fields hold the values that were signed. Signed order: phone,
        // codeType as a decimal, random, ts, then the secret.
        val random = RandomUtil.randomLen16()
        val ts = System.currentTimeMillis()
        val sign = QuecEncryptUtil.encryptSHA256ToString(
            phone + codeType + random + ts + GlobalConfig.getUserDomainSecret()
        )
        // This field is always sent. When internationalCode is null, its value is an empty string.
        params["internationalCode"] = getCountryCode(internationalCode)
        params["phone"] = phone
        params["userDomain"] = GlobalConfig.getUserDomain()
        params["codeType"] = codeType.toString()
        params["random"] = random
        params["ts"] = ts.toString()
        params["signature"] = sign!!
        QuecHttp.request(
            url = HttpUrl.getV2SendPhoneSmsCode(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //手机国家号匹配
    override fun validateInternationalPhone(
        phone: String,
        internationalCode: String,
        callback: QuecCallback<Unit>
    ) {
        val params = hashMapOf<String, String>()
        if (internationalCode.isNotEmpty())
            // This endpoint takes the code under the key nationalCode, which is omitted when
            // empty. No userDomain is sent.
            params["nationalCode"] = getCountryCode(internationalCode)
        params["phone"] = phone
        QuecHttp.request(
            url = HttpUrl.getValidateInternationalPhone(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }



    //手机验证码验证
    override fun validateSmsCode(
        phone: String,
        smsCode: String,
        internationalCode: String?,
        isDisabled: Int?,
        callback: QuecCallback<Unit>
    ) {
        val params = hashMapOf<String, String>()
        params["phone"] = phone
        params["smsCode"] = smsCode
        params["userDomain"] = GlobalConfig.getUserDomain();
        // isDisabled is sent only when positive, as in validateEmailCodeByUserEmail.
        if (isDisabled != null && isDisabled > 0)
            params["isDisabled"] = isDisabled.toString()

        if (!internationalCode.isNullOrEmpty())
            params["internationalCode"] = getCountryCode(internationalCode)
        QuecHttp.request(
            url = HttpUrl.getValidateSmsCode(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )

    }

    //更新手机号
    override fun updatePhone(
        newPhone: String,
        newInternationalCode: String,
        newPhoneCode: String,
        oldPhone: String,
        oldInternationalCode: String,
        oldPhoneCode: String,
        callback: QuecCallback<Unit>
    ) {

        val params = hashMapOf<String, String>()
        // Both the old and the new code go through getCountryCode, so "+1" and "1" send the same
        // value. Each number carries its own verification code.
        params["newInternationalCode"] = getCountryCode(newInternationalCode)
        params["newPhone"] = newPhone
        params["newPhoneCode"] = newPhoneCode
        params["oldInternationalCode"] = getCountryCode(oldInternationalCode)
        params["oldPhone"] = oldPhone
        params["oldPhoneCode"] = oldPhoneCode

        QuecHttp.request(
            url = HttpUrl.getUpdatePhone(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //更新用户地址
    override fun updateUserAddress(
        address: String,
        callback: QuecCallback<Unit>
    ) {

        // updateUserAddress, updateUserIcon, updateUserNickName, updateUserSex, updateUserLang,
        // updateUserNationality and updateUserTimezone all PUT to the same user-info endpoint,
        // each with exactly one field. None of them updates the cached user_model, so getUserModel
        // returns the old values until getUserInfo runs again.
        val params = hashMapOf<String, String>()
        params["address"] = address

        QuecHttp.request(
            url = HttpUrl.getUpdateUserInfor(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //更新用户头像
    override fun updateUserIcon(
        imagePath: String,
        callback: QuecCallback<Unit>
    ) {

        val params = hashMapOf<String, String>()
        // headImage receives imagePath as given; this method uploads no file.
        params["headImage"] =  imagePath
        QuecHttp.request(
            url = HttpUrl.getUpdateUserInfor(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }



    /**
     * The form key is "nikeName", as written; renaming it changes the field the server receives.
     */
    override fun updateUserNickName(
        nikeName: String,
        callback: QuecCallback<Unit>
    ) {


        val params = hashMapOf<String, String>()
        params["nikeName"] = nikeName

        QuecHttp.request(
            url = HttpUrl.getUpdateUserInfor(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )


    }

    override fun updateUserSex(
        sex: Int,
        callback: QuecCallback<Unit>
    ) {

        val params = hashMapOf<String, String>()
        // sex is sent as its decimal string, and its range is not checked.
        params["sex"] = sex.toString()

        QuecHttp.request(
            url = HttpUrl.getUpdateUserInfor(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )

    }

    override fun updatePassword(
        newPassword: String,
        oldPassword: String,
        callback: QuecCallback<Unit>
    ) {

        // One random value, and the key and IV derived from it, encrypt both passwords. The server
        // therefore gets a single random field for both newPwd and oldPwd.
        var newPasswordMd5: String? = null
        var oldPasswordMd5: String? = null
        var getRand: String? = null
        try {
            getRand = RandomUtil.randomLen16()
            val a = Md5Utils.md5By16(getRand)!!
            val firstSlice = a.substring(0, 8)
            val secondSlice = a.substring(8, 16)
            val aesRand = secondSlice + firstSlice
            newPasswordMd5 = AESUtils.Encrypt(newPassword, a, aesRand)
            oldPasswordMd5 = AESUtils.Encrypt(oldPassword, a, aesRand)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val params = hashMapOf<String, String>()
        params["newPwd"] = newPasswordMd5!!
        params["oldPwd"] = oldPasswordMd5!!
        params["random"] = getRand!!
        QuecHttp.request(
            url = HttpUrl.getChangeUserPassword(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    override fun deleteUser(type: Int?, callback: QuecCallback<Unit>) {
        // removePushToken(true) deletes every stored push token. If any delete was sent, the
        // account deletion waits 1500 ms, so those requests start while the token is still stored;
        // a successful deletion clears that token.
        QuecThreadUtil.Wait(if (removePushToken(true)) 1500L else 0) {
            val params = hashMapOf<String, String>()
            // type is sent only when it is positive.
            if (type != null && type > 0) params["type"] = type.toString()
            QuecHttp.request(
                url = HttpUrl.getUserDelete(),
                method = RequestMethod.DELETE,
                responseClass = Unit::class.java,
                option = QuecRequestOption().apply { formBody = params },
                callback = {
                    if (it.isSuccess) {
                        // Local login data is cleared only on success; on failure the tokens stay.
                        clearLoginInfo()
                    }
                    callback.onResult(it)
                }
            )
        }
    }

    //获取用户信息
    override fun getUserInfo(callback: QuecCallback<QuecUserModel>) {
        // checkTokenValid runs before the request. On success, the returned profile's uid and the
        // whole model are cached, and getUserModel reads that cache.
        QuecTokenManager.checkTokenValid()
        QuecHttp.request(
            url = HttpUrl.getQueryUserInfo(),
            method = RequestMethod.GET,
            responseClass = QuecUserModel::class.java,
            callback = {
                if (it.isSuccess) {
                    MmkvManager.getInstance().put("uid", it.data.uid)
                    MmkvManager.getInstance().put("user_model", it.data)
                }
                callback.onResult(it)
            }
        )
    }

    //登出
    override fun logout(callback: QuecCallback<Unit>) {
        // Does the same push-token cleanup and conditional 1500 ms wait as deleteUser before the
        // logout request.
        QuecThreadUtil.Wait(if (removePushToken(true)) 1500L else 0) {
            QuecHttp.request(
                url = HttpUrl.getUserLogout(),
                method = RequestMethod.DELETE,
                responseClass = Unit::class.java,
                callback = {
                    if (it.isSuccess) {
                        // Cleared only when the logout call succeeds.
                        clearLoginInfo()
                    }
                    callback.onResult(it)
                }
            )
        }
    }

    //重置密码  手机号方式
    override fun resetPasswordByPhone(
        phone: String,
        code: String,
        internationalCode: String?,
        password: String?,
        callback: QuecCallback<Unit>
    ) {
        val params = hashMapOf<String, String>()
        // pwd and random are added only when password is non-empty. With null or "", the request
        // carries only code, phone, userDomain and the optional country code.
        if (!TextUtils.isEmpty(password)) {
            var passwordMd5: String? = null
            var getRand: String? = null
            try {
                getRand = RandomUtil.randomLen16()
                val a = Md5Utils.md5By16(getRand)!!
                val firstSlice = a.substring(0, 8)
                val secondSlice = a.substring(8, 16)
                val aesRand = secondSlice + firstSlice
                passwordMd5 = AESUtils.Encrypt(password, a, aesRand)
            } catch (e: java.lang.Exception) {
                QLog.e(e.message)
            }

            // The random value sent must be the one that derived this key, which is why both come
            // from the same block.
            params["pwd"] = passwordMd5!!
            params["random"] = getRand!!
        }
        params["code"] = code
        params["phone"] = phone
        params["userDomain"] = GlobalConfig.getUserDomain();

        if (!internationalCode.isNullOrEmpty())
            params["internationalCode"] = getCountryCode(internationalCode)

        QuecHttp.request(
            url = HttpUrl.getUserPwdReset(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //重置密码 邮箱方式
    override fun resetPasswordByEmail(
        code: String,
        email: String,
        internationalCode: String?,
        password: String?,
        callback: QuecCallback<Unit>
    ) {
        val params = hashMapOf<String, String>()
        // Works like the phone reset but is keyed by email. internationalCode is still sent when
        // present.
        if (!TextUtils.isEmpty(password)) {
            var passwordMd5: String? = null
            var getRand: String? = null
            try {
                getRand = RandomUtil.randomLen16()
                val a = Md5Utils.md5By16(getRand)!!
                val firstSlice = a.substring(0, 8)
                val secondSlice = a.substring(8, 16)
                val aesRand = secondSlice + firstSlice
                passwordMd5 = AESUtils.Encrypt(password, a, aesRand)
            } catch (e: java.lang.Exception) {
                QLog.e(e.message)
            }
            params["pwd"] = passwordMd5!!
            params["random"] = getRand!!

        }
        params["code"] = code
        params["email"] = email
        params["userDomain"] = GlobalConfig.getUserDomain();

        if (!internationalCode.isNullOrEmpty())
            params["internationalCode"] = getCountryCode(internationalCode)

        QuecHttp.request(
            url = HttpUrl.getUserPwdReset(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //一键登录
    override fun oneKeyLogin(
        model: QuecOneKeyLoginModel,
        callback: QuecCallback<Unit>
    ) {

        // Each missing model field falls back to a fixed default. msgid becomes a random number
        // from 0 to 999999999, and systemtime becomes the current local time as 17 digits, from
        // the year down to milliseconds.
        val appid = model.appid ?: "YOUR_APP_ID"
        val version = model.version ?: "2.0"
        val msgid = model.msgid ?: Random().nextInt(1000000000).toString()
        val systemtime = model.systemtime ?: SimpleDateFormat(
            "yyyyMMddHHmmssSSS",
            Locale.ENGLISH
        ).format(Date())
        val strictcheck = model.strictcheck ?: "0"


        //App授权凭证
        val token = model.loginToken
        val appSecret: String = model.appSecret ?: "YOUR_APP_SECRET"
        // The sign is an MD5 over appid, version, msgid, systemtime, strictcheck, token and
        // appSecret, joined with no separator. appSecret is used only here and never sent, while
        // every other signed value is also put in the form.
        val sign =
            MD5STo16Byte.getMD5Str32("$appid$version$msgid$systemtime$strictcheck$token$appSecret")
        QuecHttp.request(
            url = HttpUrl.getPhoneOneKeyLogin(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply {
                // userDomain is sent but is not part of the sign.
                formBody = hashMapOf<String, String>().apply {
                    put("appid", appid)
                    put("version", version)
                    put("strictcheck", strictcheck)
                    put("token", token)
                    put("sign", sign)
                    put("userDomain", GlobalConfig.getUserDomain())
                    put("systemtime", systemtime)
                    put("msgid", msgid)
                }
            },
            callback = {
                dealWithLoginResult(it, callback)
            }
        )
    }

    //邮箱注册验证
    override fun checkEmailRegister(
        email: String,
        callback: QuecCallback<Boolean>
    ) {
        // GET request with email and userDomain as URL parameters; the Boolean answer goes
        // straight to the caller.
        val params = hashMapOf<String, String>()
        params["email"] = email

        params["userDomain"] = GlobalConfig.getUserDomain();
        QuecHttp.request(
            url = HttpUrl.getCheckEmailRegister(),
            method = RequestMethod.GET,
            responseClass = Boolean::class.java,
            option = QuecRequestOption().apply { urlParams = params },
            callback = callback
        )
    }

    //检查本地登录状态(token是否有效)
    override fun checkUserLoginState(callback: QuecCallback<Boolean>) {
        // token 不存在 直接false
        if (TextUtils.isEmpty(QuecTokenManager.AccessToken))
            // With no token, the callback is answered at once with success true, data false and
            // code 200.
            return callback.onResult(
                QuecResult<Boolean>(
                    true,
                    false,
                    200,
                    "token does`t exist"
                )
            )
        // 刷新token 未过期，直接true登录
        val refreshTime = QuecTokenManager.RefreshTokenInvalidTime
        // RefreshTokenInvalidTime is compared in seconds. Example: now at 1000 s with refresh
        // expiry at 1500 s answers true at once, without a network call, even if the access token
        // has lapsed.
        if (System.currentTimeMillis() / 1000 < refreshTime)
            return callback.onResult(QuecResult<Boolean>(true, true))
        // Otherwise refreshToken runs on a worker thread, and the callback is answered on the main
        // thread.
        QuecThreadUtil.RunSubThread {
            val result = QuecTokenManager.refreshToken()
            QuecThreadUtil.RunMainThread {
                // 刷新成功直接登录
                when (result) {
                    // SUCCESS maps to data true. FAIL and INVALID both map to data false with code
                    // 400, but with different messages.
                    QuecTokenManager.RefreshResult.SUCCESS -> {
                        return@RunMainThread callback.onResult(QuecResult<Boolean>(true, true))
                    }
                    QuecTokenManager.RefreshResult.FAIL -> {
                        return@RunMainThread callback.onResult(
                            QuecResult<Boolean>(
                                true,
                                false,
                                400,
                                "refresh token fail"

                            )
                        )
                    }
                    QuecTokenManager.RefreshResult.INVALID -> {
                        return@RunMainThread callback.onResult(
                            QuecResult<Boolean>(
                                true,
                                false,
                                400,
                                "refresh token expire"

                            )
                        )
                    }
                    else -> {

                    }
                }
            }
        }
    }

    //授权code登录
    override fun loginByAuthCode(authCode: String, callback: QuecCallback<Unit>) {
        // Takes the domain and secret from QuecCommonManager instead of GlobalConfig and names the
        // field sign. It signs userDomain + domainSecret + authCode, with the secret placed before
        // the code.
        val params = hashMapOf<String, String>()
        params["authCode"] = authCode
        params["userDomain"] = QuecCommonManager.getInstance().userDomain
        params["sign"] = SHA256Util.getSHA256StrJava(
            QuecCommonManager.getInstance().userDomain
                    + QuecCommonManager.getInstance().domainSecret
                    + authCode
        )!!
        QuecHttp.request(
            url = HttpUrl.getLoginByAuthCode(),
            method = RequestMethod.POST,
            responseClass = LoginSuccess.DataDTO::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = {
                dealWithLoginResult(it, callback = callback)
            }
        )
    }

    //更新用户语言设置
    override fun updateUserLang(lang: Int, callback: QuecCallback<Unit>) {
        val params = hashMapOf<String, String>()
        params["lang"] = lang.toString()
        QuecHttp.request(
            url = HttpUrl.getUpdateUserInfor(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }
    //更新用户国家地区
    override fun updateUserNationality(nationality: Int, callback: QuecCallback<Unit>) {
        val params = hashMapOf<String, String>()
        params["nationality"] = nationality.toString()
        QuecHttp.request(
            url = HttpUrl.getUpdateUserInfor(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //更新用户时区
    override fun updateUserTimezone(timezone: Int, callback: QuecCallback<Unit>) {
        val params = hashMapOf<String, String>()
        params["timezone"] = timezone.toString()
        QuecHttp.request(
            url = HttpUrl.getUpdateUserInfor(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    //查询所有可选语言列表
    override fun getQueryLanguageList(callback: QuecCallback<List<LangBean>>) {
        // requestWithOriginalResult returns the raw response text in data. On a failed request,
        // code, msg and subCode are forwarded with null data.
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getQueryLanguageList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply { urlParams = hashMapOf<String, String>() },
            callback = {
                if (!it.isSuccess) {
                    callback.onResult(QuecResult<List<LangBean>>(false,null,it.code,it.msg,it.subCode))
                    return@requestWithOriginalResult
                }
                val result = QuecGsonUtil.getGson().fromJson<QuecResult<List<LangBean>>>(
                    it.data as String,
                    object : TypeToken<QuecResult<List<LangBean>>>() {}.type
                )
                result.isSuccess = result.successCode()
                callback.onResult(result)
            }
        )
    }

    /**
     * Follows the same raw-parse flow as getQueryLanguageList. The TypeToken keeps the
     * List<LangBean> element type for Gson, and isSuccess is then reset from successCode() so it
     * follows the parsed code.
     */
    override fun getNationalityList(callback: QuecCallback<List<LangBean>>) {
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getNationalityList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply { urlParams = hashMapOf<String, String>() },
            callback = {
                if (!it.isSuccess) {
                    callback.onResult(QuecResult<List<LangBean>>(false,null,it.code,it.msg,it.subCode))
                    return@requestWithOriginalResult
                }
                val result = QuecGsonUtil.getGson().fromJson<QuecResult<List<LangBean>>>(
                    it.data as String,
                    object : TypeToken<QuecResult<List<LangBean>>>() {}.type
                )
                result.isSuccess = result.successCode()
                callback.onResult(result)
            }
        )
    }

    /**
     * Same flow for the timezone list: the raw text is parsed into the envelope, and its success
     * flag is recomputed before the caller gets it.
     */
    override fun getTimezoneList(callback: QuecCallback<List<LangBean>>) {
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getTimezoneList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply { urlParams = hashMapOf<String, String>() },
            callback = {
                if (!it.isSuccess) {
                    callback.onResult(QuecResult<List<LangBean>>(false,null,it.code,it.msg,it.subCode))
                    return@requestWithOriginalResult
                }
                val result = QuecGsonUtil.getGson().fromJson<QuecResult<List<LangBean>>>(
                    it.data as String,
                    object : TypeToken<QuecResult<List<LangBean>>>() {}.type
                )
                result.isSuccess = result.successCode()
                callback.onResult(result)
            }
        )
    }

    //退出账号清除登录信息
    private fun clearLoginInfo() {
        // Clears the tokens and the cached uid and profile. The push-token keys and
        // currentUseToken are left as they are.
        QuecTokenManager.clearToken()

        MmkvManager.getInstance().remove("uid")
        MmkvManager.getInstance().remove("user_model")
    }

    /**
     * 国家代码处理 去掉字符 +
     */
    private fun getCountryCode(input: String?): String {
        // Removes every '+', not only a leading one, so "+1" and "1+" both become "1". Null gives
        // an empty string, which several callers put into signatures.
        if (input != null) {
            return input.replace("+", "", ignoreCase = false);
        }
        return "";
    }

}
