/*
 * Implements the client side of user-account operations: verification codes, registration, login,
 * password reset and change, profile edits, the message inbox, push tokens, terms and consent
 * records, and a few lookup lists. Almost every method fills a string map with form fields, takes
 * the HttpServiceManager from HttpServiceFactory, sends one request to a URL built by HttpUrl, and
 * passes the raw response string or the throwable to the caller's callback. Passwords are
 * AES-encrypted with a key derived from a fresh 16-character random value, and that random value
 * is sent in the same request. Several calls also add a SHA-256 signature over selected fields
 * plus the user-domain secret. Login calls share dealWithLoginResult, which stores tokens in
 * QuecTokenManager before it reports success. The class keeps no fields, so all shared state lives
 * in singletons such as QuecTokenManager, QuecSdkConfig, GlobalConfig and MmkvManager.
 */
package com.galrenex.app.usersdk.userservice;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galrenex.app.common.tools.utils.GlobalConfig;
import com.galrenex.app.quecnetwork.http.RequestMethod;
import com.galrenex.app.quecnetwork.httpservice.AbstractHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.IHttpUpLoadFile;
import com.galrenex.app.quecnetwork.httpservice.IResponseCallBack;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.app.quecnetwork.utils.QuecTokenManager;
import com.galrenex.app.quecnetwork.v2.QuecHttp;
import com.galrenex.app.quecnetwork.v2.QuecRequestOption;
import com.galrenex.app.quecnetwork.bean.LoginSuccess;
import com.galrenex.app.usersdk.bean.MsgPushSettingModel;
import com.galrenex.app.usersdk.bean.OneKeyBean;
import com.galrenex.app.usersdk.bean.PushSettingModel;
import com.galrenex.app.usersdk.bean.RegisterEmailParams;
import com.galrenex.app.usersdk.bean.RegisterPhoneParams;
import com.galrenex.app.usersdk.constant.HttpUrl;
import com.galrenex.app.usersdk.service.QuecUserService;
import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.utils.QuecAppUtil;
import com.galrenex.basic.common.utils.QuecEncryptUtil;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.QuecNetUtils;
import com.galrenex.sdk.QuecSdkConfig.QuecSdkConfig;
import com.galrenex.basic.quecEncypt.AESUtils;
import com.galrenex.basic.quecEncypt.MD5STo16Byte;
import com.galrenex.basic.quecEncypt.Md5Utils;
import com.galrenex.basic.quecEncypt.RandomUtil;
import com.galrenex.basic.quecEncypt.SHA256Util;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.basic.quecmmkv.MmkvManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户服务
 */
@Deprecated
public class IUserServiceImpl implements IUserService {
    /**
     * Requests an SMS code through the v2 endpoint. Unlike sendPhoneSmsCode, it signs codeType
     * instead of ssid and stid, and it puts no ssid or stid into the form.
     */
    @Override
    public void sendV2PhoneSmsCode(String internationalCode, String phone, int codeType, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // A new random value and timestamp are made on every call, so two requests for the same
        // phone never carry the same signature.
        String random = RandomUtil.randomLen16();
        long ts = System.currentTimeMillis();
        // The hash input joins phone, codeType, random, ts and the secret with no separators, in
        // this exact order. For example, phone "555", codeType 1, random r and ts 1000 give "5551"
        // + r + "1000" + secret. Changing the order or how codeType is turned into text changes
        // the hash.
        String sign = phone + codeType + random + ts + GlobalConfig.getUserDomainSecret();
        // The domain secret is only part of the hash input. Only the hash result goes into the
        // form, under signature.
        sign = QuecEncryptUtil.encryptSHA256ToString(sign);
        info.put("internationalCode", internationalCode);
        info.put("phone", phone);
        info.put("userDomain", GlobalConfig.getUserDomain());
        info.put("codeType", String.valueOf(codeType));
        info.put("random", random);
        info.put("ts", String.valueOf(ts));
        info.put("signature", sign);
        // The manager is fetched from the factory on every call; this class never keeps a
        // reference to it.
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        loginTtpServiceManager.request(HttpUrl.getV2SendPhoneSmsCode(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                // The body is passed on unparsed. A server-side error code inside a normal
                // response still arrives through onSuccess, and only transport failures reach
                // onFail.
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });

    }

    /**
     * Requests an SMS code on the template-based endpoint. ssid and stid can be given explicitly,
     * or resolved from QuecSdkConfig.
     */
    @Override
    public void sendPhoneSmsCode(String internationalCode, String phone, int stType, String ssid, String stid, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // A null or empty ssid falls back to the SDK-wide value, so callers may pass either.
        if (TextUtils.isEmpty(ssid)) {
            ssid = QuecSdkConfig.getInstance().getQuecSsid();
        }
        // A caller-supplied stid always wins. Otherwise stType picks the template: 1 register, 2
        // reset password, 4 account cancellation. Any other value, including 0 and 3, uses the
        // login template.
        if (TextUtils.isEmpty(stid)) {
            //"type": 0 普通登录/其他, 1手机号码注册,2重置密码,4注销账号,
            switch (stType) {
                case 1:
                    stid = QuecSdkConfig.getInstance().getQuecStidRegister();
                    break;
                case 2:
                    stid = QuecSdkConfig.getInstance().getQuecStidResetPassword();
                    break;
                case 4:
                    stid = QuecSdkConfig.getInstance().getQuecAccountCancellation();
                    break;
                default:
                    stid = QuecSdkConfig.getInstance().getQuecStidLogin();
                    break;
            }
        }

        info.put("userDomain", GlobalConfig.getUserDomain());
        String random = RandomUtil.randomLen16();
        long ts = System.currentTimeMillis();
        // stid is resolved above before it enters the hash, so the signature covers the template
        // id that is actually sent. For example, stType 2 with an empty stid signs and sends the
        // reset-password id. The input order is phone, ssid, stid, random, ts, secret.
        String sign = phone + ssid + stid + random + ts + GlobalConfig.getUserDomainSecret();
        sign = QuecEncryptUtil.encryptSHA256ToString(sign);

        info.put("internationalCode", internationalCode);
        info.put("phone", phone);
        // ssid and stid go into the form as resolved, so the server receives the same values that
        // were hashed.
        info.put("ssid", ssid);
        info.put("stid", stid);
        info.put("random", random);
        info.put("ts", String.valueOf(ts));
        info.put("signature", sign);
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        loginTtpServiceManager.request(HttpUrl.getSendPhoneSmsCode(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);

            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Sends an email code through the v2 endpoint. Only email, emailType and userDomain are sent;
     * there is no signature and no template id.
     */
    @Override
    public void sendV2EmailCode(String email, int emailType, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("email", email);
        info.put("emailType", String.valueOf(emailType));
        info.put("userDomain", GlobalConfig.getUserDomain());
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        loginTtpServiceManager.request(HttpUrl.getV2UserSendEmail(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Sends an email code on the template-based endpoint. eaid and etid fall back to QuecSdkConfig
     * when empty, in the same way as ssid and stid for SMS.
     */
    @Override
    public void sendEmailCode(String eaid, String email, String etid, int type, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("email", email);
        // An empty eaid is replaced with the SDK-configured value, so eaid is always present in
        // the form.
        if (!TextUtils.isEmpty(eaid)) {
            info.put("eaid", eaid);
        } else {
            info.put("eaid", QuecSdkConfig.getInstance().getQuecEaid());
        }
        // A caller's etid is used as given. Otherwise type chooses it: 1 register, 2 reset
        // password, 3 delete account.
        if (!TextUtils.isEmpty(etid)) {
            info.put("etid", etid);
        } else {
            /**
             * type: 1：邮箱注册  2:重置密码  3:注销账号
             */
            switch (type) {
                case 1:
                    info.put("etid", QuecSdkConfig.getInstance().getQuecEtidRegister());
                    break;
                case 2:
                    info.put("etid", QuecSdkConfig.getInstance().getQuecEtidResetPassword());
                    break;
                case 3:
                    info.put("etid", QuecSdkConfig.getInstance().getQuecEtidDeleteAccouont());
                    break;
            }
        }
        info.put("userDomain", GlobalConfig.getUserDomain());
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        loginTtpServiceManager.request(HttpUrl.getUserSendEmail(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Registers with phone and password. The password is encrypted, and the optional profile
     * fields are added only when non-empty.
     */
    @Override
    public void phonePwdRegister(String phone, String pwd, String smsCode, String internationalCode, String lang, String nationality, String timezone, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        String encryptPwd = null;
        String random = null;
        try {
            // The key is the 16-character MD5 form of the random value. The IV is that key with
            // its two halves swapped: a key "0123456789abcdef" gives the IV "89abcdef01234567".
            // Because the same random goes into the form, the key and IV can be rebuilt from it.
            random = RandomUtil.randomLen16();
            String key = Md5Utils.md5By16(random);
            String stientificString = key.substring(0, 8);
            stientificString = key.substring(8, 16) + stientificString;
            encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
        } catch (Exception e) {
            // An encryption exception is only logged here; the method does not return, and the
            // request below is still built and sent.
            QLog.e(e.getMessage());
        }
        info.put("phone", phone);
        info.put("pwd", encryptPwd);
        info.put("smsCode", smsCode);
        info.put("random", random);
        info.put("userDomain", GlobalConfig.getUserDomain());
        // Each optional field is put only when it is non-empty, so the server sees the key as
        // missing rather than as a blank string.
        if (!TextUtils.isEmpty(internationalCode)) {
            info.put("internationalCode", internationalCode);
        }
        if (!TextUtils.isEmpty(lang)) {
            info.put("lang", lang);
        }
        if (!TextUtils.isEmpty(nationality)) {
            info.put("nationality", nationality);
        }
        if (!TextUtils.isEmpty(timezone)) {
            info.put("timezone", timezone);
        }
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // Registration does not store tokens. Only the login methods route through
        // dealWithLoginResult.
        loginTtpServiceManager.request(HttpUrl.getPhonePwdRegister(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Phone and password login. Unlike the register methods, any exception while encrypting or
     * signing calls onFail and returns before a request is made.
     */
    @Override
    public void phonePwdLogin(String phone, String pwd, String internationalCode, final IResponseCallBack back) {
        Map<String, String> info = new HashMap();
        String encryptPwd = null;
        String random = null;
        try {
            random = RandomUtil.randomLen16();
            String key = Md5Utils.md5By16(random);
            String stientificString = key.substring(0, 8);
            stientificString = key.substring(8, 16) + stientificString;
            encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
            // The form receives the original internationalCode here, before the variable is reused
            // as the signature buffer below. Moving this put after the concatenation would send
            // the joined string instead.
            if (!TextUtils.isEmpty(internationalCode)) {
                info.put("internationalCode", internationalCode);
            }
            info.put("phone", phone);
            info.put("pwd", encryptPwd);
            info.put("random", random);
            info.put("userDomain", GlobalConfig.getUserDomain());
            // The hash input is internationalCode + phone + encryptPwd + random + secret. It signs
            // the ciphertext, not the plain password, so the signature matches the pwd field
            // exactly as sent.
            internationalCode = internationalCode + phone + encryptPwd + random + GlobalConfig.getUserDomainSecret();
            String signature = null;
            signature = SHA256Util.getSHA256StrJava(internationalCode);

            info.put("signature", signature);
        } catch (Exception e) {
            QLog.e(e.getMessage());
            back.onFail(e);
            return;
        }
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // dealWithLoginResult turns the raw response into token storage plus onSuccess, onError or
        // onFail on the IResponseCallBack.
        loginTtpServiceManager.request(HttpUrl.getPhonePwdLogin(), RequestMethod.POST, info, dealWithLoginResult(back));
    }

    /**
     * SMS-code login. It has no password encryption or random field; the signature covers
     * internationalCode, phone, smsCode and the secret.
     */
    @Override
    public void phoneSmsCodeLogin(String phone, String smsCode, String internationalCode, final IResponseCallBack back) {
        Map<String, String> info = new HashMap();
        info.put("phone", phone);
        info.put("smsCode", smsCode);
        info.put("userDomain", GlobalConfig.getUserDomain());
        // As in phonePwdLogin, the original code is stored in the form before the variable is
        // overwritten with the signature input.
        if (!TextUtils.isEmpty(internationalCode)) {
            info.put("internationalCode", internationalCode);
        }
        internationalCode = internationalCode + phone + smsCode + GlobalConfig.getUserDomainSecret();
        String signature = null;
        signature = SHA256Util.getSHA256StrJava(internationalCode);
        info.put("signature", signature);
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        loginTtpServiceManager.request(HttpUrl.getPhoneSmsCodeLogin(), RequestMethod.POST, info, dealWithLoginResult(back));
    }

    @Override
    public void queryUserInfo(final IHttpCallBack callback) {
        // Token validity is checked before the request. Nothing it returns is read here, and the
        // request is always issued afterwards.
        QuecTokenManager.INSTANCE.checkTokenValid();
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // A GET with a null parameter map, so no query fields are added by this class.
        manager.request(HttpUrl.getQueryUserInfo(), RequestMethod.GET, null, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Deletes the account. type is sent as text under the key type on a DELETE request.
     */
    @Override
    public void deleteUser(int type, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("type", String.valueOf(type));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUserDelete(), RequestMethod.DELETE, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                // The local token is cleared only on success, and before the callback runs, so the
                // caller's success handler already sees no token. A failed deletion leaves the
                // token in place.
                QuecTokenManager.INSTANCE.clearToken();
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Resets a password with an SMS code. The same endpoint and code path are shared with
     * userPwdResetByEmail.
     */
    @Override
    public void userPwdResetByPhone(String internationalCode, String smsCode, String phone, String pwd, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        String encryptPwd = null;
        String random = null;
        // pwd and random are added only when a new password is given. An empty pwd sends just the
        // code and the identity fields.
        if (!TextUtils.isEmpty(pwd)) {
            try {
                random = RandomUtil.randomLen16();
                String key = Md5Utils.md5By16(random);
                String stientificString = key.substring(0, 8);
                stientificString = key.substring(8, 16) + stientificString;
                encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
            } catch (Exception e) {
                QLog.e(e.getMessage());
            }
            info.put("pwd", encryptPwd);
            info.put("random", random);
        }
        // The verification code goes under code here, whereas login and register send it as
        // smsCode.
        info.put("code", smsCode);
        info.put("phone", phone);
        info.put("userDomain", GlobalConfig.getUserDomain());
        if (!TextUtils.isEmpty(internationalCode)) {
            info.put("internationalCode", internationalCode);
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // PUT to the shared reset URL. The email variant differs only by sending email in place of
        // phone.
        manager.request(HttpUrl.getUserPwdReset(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Email counterpart of userPwdResetByPhone. Encryption and the optional pwd handling are
     * identical, and the same getUserPwdReset URL is used.
     */
    @Override
    public void userPwdResetByEmail(String internationalCode, String emailCode, String email, String pwd, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        String encryptPwd = null;
        String random = null;
        if (!TextUtils.isEmpty(pwd)) {
            try {
                random = RandomUtil.randomLen16();
                String key = Md5Utils.md5By16(random);
                String stientificString = key.substring(0, 8);
                stientificString = key.substring(8, 16) + stientificString;
                encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
            } catch (Exception e) {
                QLog.e(e.getMessage());
            }
            info.put("pwd", encryptPwd);
            info.put("random", random);
        }
        // The email code is sent under the same key, code, as the SMS code in the phone variant.
        info.put("code", emailCode);
        info.put("email", email);
        info.put("userDomain", GlobalConfig.getUserDomain());
        if (!TextUtils.isEmpty(internationalCode)) {
            info.put("internationalCode", internationalCode);
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUserPwdReset(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                // The raw response is printed to standard output before it is relayed unchanged.
                System.out.println("userPwdResetByEmail---:" + response);
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Registration check by phone as a GET. internationalCode is optional and added only when
     * non-empty.
     */
    @Override
    public void phoneIsRegister(String internationalCode, String phone, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        if (!TextUtils.isEmpty(internationalCode)) {
            info.put("internationalCode", internationalCode);
        }
        info.put("phone", phone);
        info.put("userDomain", GlobalConfig.getUserDomain());
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getPhoneIsRegister(), RequestMethod.GET, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Registration check by email. It sends email and userDomain as GET parameters and nothing
     * else.
     */
    @Override
    public void checkEmailRegister(String email, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("email", email);
        info.put("userDomain", GlobalConfig.getUserDomain());
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getCheckEmailRegister(), RequestMethod.GET, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Validates a phone format with the server. The prefix goes under nationalCode, not
     * internationalCode, and no userDomain is sent.
     */
    @Override
    public void validateInternationalPhone(String internationalCode, String phone, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("nationalCode", internationalCode);
        info.put("phone", phone);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getValidateInternationalPhone(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Checks an SMS code by POST. isDisabled is always sent, as the stringified int, so 0 goes out
     * as "0".
     */
    @Override
    public void validateSmsCode(String phone, String smsCode, String internationalCode, int is_disabled, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("phone", phone);
        info.put("smsCode", smsCode);
        info.put("userDomain", GlobalConfig.getUserDomain());
        info.put("isDisabled", String.valueOf(is_disabled));
        if (!TextUtils.isEmpty(internationalCode)) {
            info.put("internationalCode", internationalCode);
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getValidateSmsCode(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Checks an email code by GET. The code is sent under code, and no userDomain is included.
     */
    @Override
    public void validateEmailCode(String email, String emailCode, int is_disabled, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("email", email);
        info.put("code", emailCode);
        // Only a positive is_disabled is sent. Zero or a negative value leaves the field out,
        // unlike validateSmsCode, which always includes it.
        if (is_disabled > 0) {
            info.put("isDisabled", String.valueOf(is_disabled));
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getValidateEmailCode(), RequestMethod.GET, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Changes the bound phone. All six fields are put unconditionally, the new number's code next
     * to the old number's code.
     */
    @Override
    public void updatePhone(String newInternationalCode, String newPhone, String newPhoneCode, String oldInternationalCode, String oldPhone, String oldPhoneCode,
                            final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("newInternationalCode", newInternationalCode);
        info.put("newPhone", newPhone);
        info.put("newPhoneCode", newPhoneCode);
        info.put("oldInternationalCode", oldInternationalCode);
        info.put("oldPhone", oldPhone);
        info.put("oldPhoneCode", oldPhoneCode);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdatePhone(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Updates the address. This and the following update methods each PUT one field to the same
     * getUpdateUserInfor URL, so each call changes a single profile attribute.
     */
    @Override
    public void updateUserAddress(String address, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("address", address);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdateUserInfor(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void updateUserHeadImage(String headImage, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // Only headImage is sent. Uploading the image itself is done separately by uploadFile.
        info.put("headImage", headImage);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdateUserInfor(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void updateUserLanguage(int lang, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // The language is sent as the decimal text of the int id; queryLanguageList supplies the
        // list it is chosen from.
        info.put("lang", String.valueOf(lang));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdateUserInfor(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void updateUserNickName(String nickName, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // The nickname goes under the key nikeName, and the endpoint reads the field by that exact
        // key.
        info.put("nikeName", nickName);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdateUserInfor(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void updateUserSex(int sex, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // sex is sent as the decimal text of the int, with no range check here.
        info.put("sex", String.valueOf(sex));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdateUserInfor(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void updateUserTimezone(int timezone, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // The timezone is sent as an int id, not an offset string; queryTimezoneList supplies the
        // available ids.
        info.put("timezone", String.valueOf(timezone));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdateUserInfor(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void updateUserNationality(int nationality, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // The nationality is sent as an int id, taken from the list returned by
        // queryNationalityList.
        info.put("nationality", String.valueOf(nationality));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUpdateUserInfor(), RequestMethod.PUT, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void userLogout(final IHttpCallBack back) {
        // Delegates with an empty push token, so the logout request carries no deviceId field.
        userLogout2("", back);
    }

    /**
     * pushToken 删除token
     */
    @Override
    public void userLogout2(String pushToken, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // deviceId is added only for a non-empty pushToken. Unlike deleteUser, success here does
        // not call clearToken; the callback receives the response as is.
        if (!TextUtils.isEmpty(pushToken)) {
            info.put("deviceId", pushToken);
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUserLogout(), RequestMethod.DELETE, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {

                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Changes the password while logged in. No phone, email or userDomain is sent, only the two
     * encrypted passwords and the random value.
     */
    @Override
    public void changeUserPassword(String newPwd, String oldPwd, final IHttpCallBack callback) {
        String newPwdEn = null;
        String oldPwdEn = null;
        String random = null;
        try {
            // One random value, and so one key and IV, encrypts both passwords. This is why a
            // single random field serves both newPwd and oldPwd.
            random = RandomUtil.randomLen16();
            String key = Md5Utils.md5By16(random);
            String stientificString = key.substring(0, 8);
            stientificString = key.substring(8, 16) + stientificString;
            newPwdEn = AESUtils.Encrypt(newPwd, key, stientificString);
            oldPwdEn = AESUtils.Encrypt(oldPwd, key, stientificString);
        } catch (Exception e) {
            // A failure is printed, not logged through QLog, and the method goes on to send the
            // request.
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap();
        map.put("newPwd", newPwdEn);
        map.put("oldPwd", oldPwdEn);
        map.put("random", random);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getChangeUserPassword(), RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Fetches the language list by GET with no parameters and relays the raw body.
     */
    @Override
    public void queryLanguageList(final IHttpCallBack callback) {
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getQueryLanguageList(), RequestMethod.GET, null, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Fetches the nationality list by GET with no parameters; the response is passed on unparsed.
     */
    @Override
    public void queryNationalityList(final IHttpCallBack callback) {
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getNationalityList(), RequestMethod.GET, null, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });

    }

    /**
     * Fetches the timezone list by GET with no parameters.
     */
    @Override
    public void queryTimezoneList(final IHttpCallBack callback) {
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getTimezoneList(), RequestMethod.GET, null, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Sends a registration email code with only the email field. Unlike sendEmailCode, it has no
     * template ids and no userDomain.
     */
    @Override
    public void sendEmailRegisterCode(String email, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("email", email);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getSendEmailRegisterCode(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Registers with email and password. It encrypts the password the same way as
     * phonePwdRegister, but takes the optional fields as ints.
     */
    @Override
    public void emailPwdRegister(String code, String email, String pwd, int lang, int nationality, int timezone, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        String encryptPwd = null;
        String random = null;
        try {
            random = RandomUtil.randomLen16();
            String key = Md5Utils.md5By16(random);
            String stientificString = key.substring(0, 8);
            stientificString = key.substring(8, 16) + stientificString;
            encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
        } catch (Exception e) {
            QLog.e(e.getMessage());
        }
        info.put("code", code);
        info.put("pwd", encryptPwd);
        info.put("email", email);
        info.put("random", random);
        info.put("userDomain", GlobalConfig.getUserDomain());
        // For the int options, 0 or below means unset, and the key is then left out. For example,
        // lang 0, nationality 3 and timezone 0 send only nationality=3.
        if (lang > 0) {
            info.put("lang", String.valueOf(lang));
        }
        if (nationality > 0) {
            info.put("nationality", String.valueOf(nationality));
        }
        if (timezone > 0) {
            info.put("timezone", String.valueOf(timezone));
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getEmailPwdRegister(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Email and password login. An encryption exception is only logged here, whereas phonePwdLogin
     * reports it through onFail and stops.
     */
    @Override
    public void emailPwdLogin(String email, String pwd, final IResponseCallBack back) {
        Map<String, String> info = new HashMap();
        String encryptPwd = null;
        String random = null;
        try {
            random = RandomUtil.randomLen16();
            String key = Md5Utils.md5By16(random);
            String stientificString = key.substring(0, 8);
            stientificString = key.substring(8, 16) + stientificString;
            encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
        } catch (Exception e) {
            QLog.e(e.getMessage());
        }
        info.put("pwd", encryptPwd);
        info.put("email", email);
        info.put("random", random);
        info.put("userDomain", GlobalConfig.getUserDomain());
        // The hash input is email + encryptPwd + random + secret. Unlike the phone login, it has
        // no leading internationalCode.
        String sign = email + encryptPwd + random + GlobalConfig.getUserDomainSecret();
        String signature = SHA256Util.getSHA256StrJava(sign);
        info.put("signature", signature);
        HttpServiceManager loginTtpServiceManager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // Shares login-result handling with the phone logins, so tokens are saved the same way.
        loginTtpServiceManager.request(HttpUrl.getEmailPwdLogin(), RequestMethod.POST, info, dealWithLoginResult(back));
    }

    /**
     * Sends a password-reset email code, with the email as the only field.
     */
    @Override
    public void sendEmailRepwdCode(String email, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        info.put("email", email);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getSendEmailRepwdCode(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public String getToken() {
        // Returns the access token currently held by QuecTokenManager; no network call is made.
        return QuecTokenManager.INSTANCE.getAccessToken();
    }

    @Override
    public void clearToken() {
        // Clears the stored tokens locally without telling the server, unlike userLogout.
        QuecTokenManager.INSTANCE.clearToken();
    }

    /**
     * Uploads a file in two steps. First it fetches user info, and it uploads only if the JSON
     * code there is 200.
     */
    @Override
    public void uploadFile(final File file, final IHttpUpLoadFile callback) {
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // This preliminary GET acts as a gate. On a transport failure, callback.onFail runs, and
        // onStart and the progress callbacks are never called.
        manager.request(HttpUrl.getQueryUserInfo(), RequestMethod.GET, null, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                try {
                    JSONObject rJb = new JSONObject(response);
                    // getInt throws JSONException when code is missing or is not a number. The
                    // catch below turns that into onFail.
                    int code = rJb.getInt("code");
                    if (code == 200) {
                        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
                        // The file goes under the multipart field name file, with null extra
                        // parameters. Each of the five upload events is forwarded one-to-one to
                        // the caller.
                        manager.upLoadFile(HttpUrl.getFileUpload(), "file", file, null, new IHttpUpLoadFile() {
                            @Override
                            public void onSuccess(String result) {
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onFail(Throwable e) {
                                callback.onFail(e);
                            }

                            @Override
                            public void onStart() {
                                callback.onStart();
                            }

                            @Override
                            public void onLoading(long total, long current) {
                                callback.onLoading(total, current);
                            }

                            @Override
                            public void onFinished() {
                                callback.onFinished();
                            }
                        });
                    } else {
                        // A non-200 gate response is wrapped whole as the exception message, so
                        // the caller can read the server's reply from getMessage.
                        callback.onFail(new Exception(response));
                    }
                } catch (JSONException e) {
                    QLog.e(e.getMessage());
                    callback.onFail(e);
                }
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * One-key phone login. It builds a signed request from the bean's token and returns the raw
     * response; tokens are not saved here, unlike the other login methods.
     */
    @Override
    public void phoneOneKeyLogin(OneKeyBean bean, final IHttpCallBack callback) {
        // systemtime is a 17-digit local timestamp down to milliseconds. The same string is both
        // signed and sent, so it must be formatted only once.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String systemTime = simpleDateFormat.format(new Date());
        Random mRandom = new Random();
        // msgid is a random int from 0 to 999,999,999 in decimal text. It is both part of the
        // signature input and sent as msgid, so the two must be the same value.
        String mQrandom = String.valueOf(mRandom.nextInt(1000000000));
        String version = "2.0";
        String appId = "YOUR_APP_ID";
        StringBuffer temp = new StringBuffer();
        // The sign input order is appid, version, msgid, systemtime, the strictcheck value "0",
        // the token, and then the fixed key text. Only the hash of the key text is sent, never the
        // text itself.
        temp.append(appId).append(version).append(mQrandom).append(systemTime).append("0");
        temp.append(bean.getToken()).append("YOUR_APP_KEY");
        String tempStr = temp.toString();
        String sign = MD5STo16Byte.getMD5Str32(tempStr);

        Map<String, String> info = new HashMap();
        info.put("appid", appId);
        info.put("version", version);
        // strictcheck must stay "0" while the same "0" is appended in the sign input above, or the
        // signature no longer matches the fields.
        info.put("strictcheck", "0");
        info.put("token", bean.getToken());
        info.put("sign", sign);
        info.put("userDomain", GlobalConfig.getUserDomain());
        info.put("systemtime", systemTime);
        // mQrandom is reused here so that msgid matches the value that was signed.
        info.put("msgid",mQrandom);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getPhoneOneKeyLogin(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }


        });
    }

    /**
     * Message list with a msgType filter. Each filter is added only when set: strings when
     * non-empty, msgType when positive.
     */
    @Override
    public void queryUserMessageList(String pk, String dk, int msgType, int page, int pageSize, boolean isAsc, String orderBy, String msgTitleLanguage, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        // orderBy is sent under the key content and msgTitleLanguage under title; the endpoint
        // reads these key names.
        if (!TextUtils.isEmpty(orderBy))
            info.put("content", orderBy);
        if (!TextUtils.isEmpty(msgTitleLanguage))
            info.put("title", msgTitleLanguage);
        if (!TextUtils.isEmpty(pk)) {
            info.put("pk", pk);
        }
        if (!TextUtils.isEmpty(dk)) {
            info.put("dk", dk);
        }
        info.put("page", String.valueOf(page));
        info.put("pageSize", String.valueOf(pageSize));
        // isRead is added only when isAsc is true, as the text "true". false omits the key instead
        // of sending "false".
        if (isAsc)
            info.put("isRead", String.valueOf(isAsc));
        if (msgType > 0) {
            info.put("msgType", String.valueOf(msgType));
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // This overload uses getMessage_list, while the label-based overload below uses
        // getMessageList.
        manager.request(HttpUrl.getMessage_list(), RequestMethod.GET, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Message-list overload that filters by first and secondary label lists instead of msgType.
     * The other optional fields are handled identically.
     */
    @Override
    public void queryUserMessageList(String pk, String dk, String firstLabelList, String secondaryLabelList,
                                     int page, int pageSize, boolean isAsc, String orderBy, String msgTitleLanguage, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        if (!TextUtils.isEmpty(orderBy))
            info.put("content", orderBy);
        if (!TextUtils.isEmpty(msgTitleLanguage))
            info.put("title", msgTitleLanguage);
        if (!TextUtils.isEmpty(pk)) {
            info.put("pk", pk);
        }
        if (!TextUtils.isEmpty(dk)) {
            info.put("dk", dk);
        }
        info.put("page", String.valueOf(page));
        info.put("pageSize", String.valueOf(pageSize));
        if (isAsc)
            info.put("isRead", String.valueOf(isAsc));
        // The label lists are forwarded as the caller's strings, with no splitting or joining
        // here.
        if (!TextUtils.isEmpty(firstLabelList)) {
            info.put("firstLabelList", firstLabelList);
        }
        if (!TextUtils.isEmpty(secondaryLabelList)) {
            info.put("secondaryLabelList", secondaryLabelList);
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getMessageList(), RequestMethod.GET, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Marks messages read. msgId is sent under msgIdList, and msgType is sent only when positive.
     * With neither set, the POST goes out with an empty form.
     */
    @Override
    public void userReadMessage(String msgId, int msgType, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        if (!TextUtils.isEmpty(msgId)) {
            info.put("msgIdList", msgId);
        }
        if (msgType > 0) {
            info.put("msgType", String.valueOf(msgType));
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUser_read_message(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Label-based variant of userReadMessage. The firstLabelList filter replaces msgType, and the
     * URL is different.
     */
    @Override
    public void userReadMessageV2(String msgId, String firstTitleLabelList, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        if (!TextUtils.isEmpty(msgId)) {
            info.put("msgIdList", msgId);
        }
        if (!TextUtils.isEmpty(firstTitleLabelList)) {
            info.put("firstLabelList", String.valueOf(firstTitleLabelList));
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUserReadMessageV2(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Deletes a message by DELETE. msgIdType is sent under the key language, and each field only
     * when non-empty.
     */
    @Override
    public void userDeleteMessage(String msgId, String msgIdType, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        if (!TextUtils.isEmpty(msgId)) {
            info.put("msgId", msgId);
        }
        if (!TextUtils.isEmpty(msgIdType)) {
            info.put("language", msgIdType);
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getUserDeleteMessage(), RequestMethod.DELETE, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void queryUserMessageType(final IHttpCallBack callback) {
        // An empty map rather than null is passed, so the request gets a non-null, empty parameter
        // set.
        HashMap<String, String> map = new HashMap<>();
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getQueryMessageType(), RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });

    }

    /**
     * Sets which push types are received. An empty recvMsgPushType sends the POST with no fields.
     */
    @Override
    public void setUserMessageType(String recvMsgPushType, final IHttpCallBack callback) {
        Map<String, String> info = new HashMap();
        if (!TextUtils.isEmpty(recvMsgPushType)) {
            info.put("recvMsgPushType", recvMsgPushType);
        }
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getMessage_type(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Fetches products for a product key and keeps the last good response in MMKV, so it can be
     * returned when the device is offline.
     */
    @Override
    public void getAllProductListWithProductKey(String productKeyStr, final IHttpCallBack callback) {

        final Map<String, String> info = new HashMap();
        info.put("pk", productKeyStr);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getProductList(), RequestMethod.GET, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {

                // The caller is notified first, and the cache is written after. The key is
                // "user_all_product_list_" plus the product key; for example, pk "abc" gives
                // "user_all_product_list_abc".
                callback.onSuccess(response);
                StringBuffer sb = new StringBuffer();
                sb.append("user_all_product_list").append("_").append(productKeyStr);
                MmkvManager.getInstance().put(sb.toString(), response);
            }

            @Override
            public void onFail(Throwable e) {
                // 无网络时返回本地缓存
                if (!QuecNetUtils.isNetworkConnected(QuecBaseApp.getInstance())) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("user_all_product_list").append("_").append(productKeyStr);
                    // The cache is consulted only when no network is detected. A failure while
                    // connected goes straight to onFail and does not read the cache.
                    String response = MmkvManager.getInstance().get(sb.toString(), "");
                    if (!TextUtils.isEmpty(response)) {
                        callback.onSuccess(response);
                    } else {
                        // A cache miss while offline still reports success, with an empty string,
                        // so callers must treat "" as a possible onSuccess value.
                        callback.onSuccess("");
                    }
                } else {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Fetches message statistics by GET with an empty parameter map.
     */
    @Override
    public void getMsgStats(IHttpCallBack callback) {
        HashMap<String, String> map = new HashMap<>();
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getMsgStats(), RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }


    /**
     * The v2 statistics call. It is identical apart from the URL.
     */
    @Override
    public void getMsgStatsV2(IHttpCallBack callback) {
        HashMap<String, String> map = new HashMap<>();
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getMsgStatsV2(), RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void setFcmRegistTokenByFcmToken(String fcmRegistToken, IHttpCallBack callback) {
        // The token is recorded in QuecUserService before the request is sent, so it is kept even
        // if registration with the server fails.
        QuecUserService.INSTANCE.setCurrentUseToken(fcmRegistToken);
        Map<String, String> map = new HashMap<>();
        map.put("fcmRegistToken", fcmRegistToken);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getFcmRegistTokenByFcmToken(), RequestMethod.POST, map, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Removes the token from the server with POST, not DELETE, and does not touch what
     * QuecUserService recorded.
     */
    @Override
    public void deleteFcmRegistTokenByFcmToken(String fcmRegistToken, IHttpCallBack callback) {
        Map<String, String> map = new HashMap<>();
        map.put("fcmRegistToken", fcmRegistToken);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getDeleteFcmRegistTokenByFcmToken(), RequestMethod.POST, map, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void getDeviceMQUrlByMcc(String ssid, IHttpCallBack callBack) {
        Map<String, String> mpa = new HashMap<>();
        // The bootstrap token from GlobalConfig is passed as the fourth argument, after a null
        // parameter map, in the five-argument request overload. ssid is built into the URL itself.
        mpa.put("token", GlobalConfig.bootstrapToken);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getDeviceBindAddressByMcc(ssid), RequestMethod.GET,null,mpa, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * Fetches the privacy policy or service terms for an app id. Here the ssid argument is sent as
     * appId, and platform is fixed to APP.
     */
    @Override
    public void getPrivacyOrServiceTerm(String ssid, String type, IHttpCallBack callBack) {
        Map<String, String> mpa = new HashMap<>();
        mpa.put("type", type);
        mpa.put("appId", ssid);
        mpa.put("platform", "APP");
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        // A plain IHttpCallBack is passed instead of AbstractHttpCallBack, so the result is
        // delivered through onSuccess(String) without processStringCallBack.
        manager.request(HttpUrl.getPrivacyOrServer(), RequestMethod.GET, mpa, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(Throwable throwable) {
                callBack.onFail(throwable);
            }
        });
    }

    @Override
    public void queryTermsOfServiceHistoryList(String appId, String type, IHttpCallBack callBack) {
        Map<String, String> mpa = new HashMap<>();
        // type is optional here and omitted when empty, whereas getPrivacyOrServiceTerm always
        // sends it.
        if (!TextUtils.isEmpty(type))
            mpa.put("type", type);
        mpa.put("platform", "APP");
        mpa.put("appId", appId);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.queryTermsOfServiceHistoryList(), RequestMethod.GET, mpa, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(Throwable throwable) {
                callBack.onFail(throwable);
            }
        });
    }

    @Override
    public void addConsentRecord(int type, int protocolType, String matchVersion, int status, int platform, IHttpCallBack callBack) {
        Map<String, String> mpa = new HashMap<>();
        // The int fields become text by concatenation with "". matchVersion is sent as
        // privacyVersion, and platform is sent under the key mode.
        mpa.put("type", "" + type);
        mpa.put("protocolType", "" + protocolType);
        mpa.put("privacyVersion", matchVersion);
        mpa.put("status", "" + status);
        mpa.put("mode", "" + platform);
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.addConsentRecord(), RequestMethod.POST, mpa, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(Throwable throwable) {
                callBack.onFail(throwable);
            }
        });
    }

    /**
     * Phone registration that adds agreement records. Instead of separate form fields, the whole
     * parameter object is serialized to JSON.
     */
    @Override
    public void phonePwdRegister2(String phone, String pwd, String smsCode, String internationalCode, String lang, String nationality, String timezone, List<RegisterPhoneParams.AgreementList> agreementList, IHttpCallBack callback) {
        String encryptPwd = null;
        String random = null;
        try {
            random = RandomUtil.randomLen16();
            String key = Md5Utils.md5By16(random);
            String stientificString = key.substring(0, 8);
            stientificString = key.substring(8, 16) + stientificString;
            encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
        } catch (Exception e) {
            QLog.e(e.getMessage());
        }
        RegisterPhoneParams params = new RegisterPhoneParams();
        params.setPhone(phone);
        params.setPwd(encryptPwd);
        params.setSmsCode(smsCode);
        params.setRandom(random);
        params.setUserDomain(GlobalConfig.getUserDomain());
        if (!TextUtils.isEmpty(internationalCode)) {
            params.setInternationalCode(internationalCode);
        }
        if (!TextUtils.isEmpty(lang)) {
            params.setLang(lang);
        }
        if (!TextUtils.isEmpty(nationality)) {
            params.setNationality(nationality);
        }
        if (!TextUtils.isEmpty(timezone)) {
            params.setTimezone(timezone);
        }
        // The agreement list is set only when it is non-null and non-empty. An empty list leaves
        // the property unset on the bean.
        if (agreementList != null && !agreementList.isEmpty()) {
            params.setAgreementList(agreementList);
        }
        Map<String, String> info = new HashMap<>();
        // The request carries one form entry, json, holding the Gson output of the bean. Unset
        // properties are null and are normally left out by Gson's default settings.
        info.put("json", new Gson().toJson(params));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getPhonePwdRegister2(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Email counterpart of phonePwdRegister2. The int options keep the positive-only rule of
     * emailPwdRegister.
     */
    @Override
    public void emailPwdRegister2(String code, String email, String pwd, int lang, int nationality, int timezone, List<RegisterEmailParams.AgreementList> agreementList, IHttpCallBack callback) {
        String encryptPwd = null;
        String random = null;
        try {
            random = RandomUtil.randomLen16();
            String key = Md5Utils.md5By16(random);
            String stientificString = key.substring(0, 8);
            stientificString = key.substring(8, 16) + stientificString;
            encryptPwd = AESUtils.Encrypt(pwd, key, stientificString);
        } catch (Exception e) {
            QLog.e(e.getMessage());
        }
        RegisterEmailParams params = new RegisterEmailParams();
        params.setCode(code);
        params.setPwd(encryptPwd);
        params.setEmail(email);
        params.setRandom(random);
        params.setUserDomain(GlobalConfig.getUserDomain());
        // Values of 0 or below leave lang, nationality or timezone unset on the bean, so they stay
        // out of the JSON.
        if (lang > 0) {
            params.setLang(String.valueOf(lang));
        }
        if (nationality > 0) {
            params.setNationality(String.valueOf(nationality));
        }
        if (timezone > 0) {
            params.setTimezone(String.valueOf(timezone));
        }
        if (agreementList != null && !agreementList.isEmpty()) {
            params.setAgreementList(agreementList);
        }
        Map<String, String> info = new HashMap<>();
        info.put("json", new Gson().toJson(params));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getEmailPwdRegister2(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void getOemAppMetadata(List<String> fieldNames, IHttpCallBack callback) {
        Map<String, String> info = new HashMap<>();
        // The raw map holds the list itself, so it is serialized as a JSON array. For example,
        // names a and b give {"fieldNames":["a","b"]}.
        Map params = new HashMap();
        params.put("fieldNames", fieldNames);
        info.put("json", QuecGsonUtil.INSTANCE.gsonString(params));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getOemAppMetadata(), RequestMethod.POST, info, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Fetches license data by GET with an empty parameter map.
     */
    @Override
    public void getLicense(IHttpCallBack callback) {
        HashMap<String, String> map = new HashMap<>();
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getLicenseUrl(), RequestMethod.GET, map, new AbstractHttpCallBack<String>() {

            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void deletePushToken(String pushToken, QuecCallback<String> callback) {
        // Uses the QuecHttp request path with a form body carrying pushToken. The response is
        // typed as String and delivered through QuecCallback instead of IHttpCallBack.
        QuecRequestOption option = new QuecRequestOption();
        HashMap<String, String> map = new HashMap<>();
        map.put("pushToken", pushToken);
        option.setFormBody(map);
        QuecHttp.INSTANCE.request("/enduserapi/deletePushToken", RequestMethod.DELETE, String.class, null, option, callback);
    }

    @Override
    public void addPushToken(String pushToken, IHttpCallBack callback) {
        Map<String, String> body = new HashMap<>();
        // deviceLanguage is read from the app's local language at call time, so the server stores
        // the language current when the token is added.
        String language = QuecAppUtil.INSTANCE.getLocalLanguage();
        Map params = new HashMap();
        params.put("deviceId", pushToken);
        params.put("deviceLanguage", language);
        // The push token goes under deviceId inside a JSON string in the single json form field,
        // not as a separate pushToken field.
        body.put("json", QuecGsonUtil.INSTANCE.gsonString(params));
        HttpServiceManager manager = HttpServiceFactory.getInstance().getService(HttpServiceManager.class);
        manager.request(HttpUrl.getAddPushTokenUrl(), RequestMethod.POST, body, new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Builds the callback shared by all password and SMS-code logins. It maps the raw login
     * response onto the three outcomes of IResponseCallBack.
     */
    private AbstractHttpCallBack<String> dealWithLoginResult(final IResponseCallBack callback) {
        return new AbstractHttpCallBack<String>() {
            @Override
            public void processStringCallBack(String response) {
                try {
                    Gson gson = new Gson();
                    LoginSuccess loginSuccess = gson.fromJson(response, LoginSuccess.class);
                    // A parsed response with code 200 is treated as a successful login. Any other
                    // code is reported through onError.
                    if (loginSuccess.getCode() == 200) {
                        // All four token values are saved before onSuccess, so the caller's
                        // success handler can already rely on the stored token. If data or either
                        // token object is missing, the resulting exception is caught below and
                        // reported as onFail.
                        QuecTokenManager.INSTANCE.saveToken(loginSuccess.getData().getAccessToken().getToken(),
                                loginSuccess.getData().getRefreshToken().getToken(),
                                loginSuccess.getData().getAccessToken().getExpirationTime(),
                                loginSuccess.getData().getRefreshToken().getExpirationTime());

                        callback.onSuccess();
                    } else {
                        try {
                            // The body is parsed again with JSONObject to read code and msg. A
                            // response without msg throws here and becomes onFail instead of
                            // onError.
                            JSONObject jSONObject = new JSONObject(response);
                            int code = jSONObject.getInt("code");
                            String msg = jSONObject.getString("msg");
                            callback.onError(code, msg);
                        } catch (Exception e) {
                            QLog.e(e.getMessage());
                            callback.onFail(e);
                        }

                    }
                } catch (Exception e) {
                    // This outer catch covers malformed JSON from Gson and any failure while
                    // saving tokens, so the caller always gets exactly one callback.
                    QLog.e(e.getMessage());
                    callback.onFail(e);
                }
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }
        };
    }


    /**
     * Posts the model as the request body through QuecHttp, with Object as the expected response
     * type, and passes the result straight to the caller.
     */
    @Override
    public void setMsgPushSetting(PushSettingModel info, QuecCallback<Object> callback) {
        QuecHttp.INSTANCE.request(HttpUrl.getSetMsgPushSettingUrl(), RequestMethod.POST,Object.class,
                info,null,callback);
    }

    @Override
    public void getMsgPushSetting(QuecCallback<PushSettingModel> callback) {
        // The response is parsed as MsgPushSettingModel and then unwrapped, so callers receive
        // PushSettingModel directly.
        QuecHttp.INSTANCE.request(HttpUrl.getGetMsgPushSettingUrl(), RequestMethod.GET, MsgPushSettingModel.class,
                null,null, new QuecCallback<MsgPushSettingModel>() {
            @Override
            public void onResult(QuecResult<MsgPushSettingModel> result) {
                // getData is read only when successCode() is true, and any other result gives a
                // null model. For example, a failed result with code 500 is passed on with success
                // false, a null model and code 500.
                PushSettingModel model = result.successCode()?result.getData().getPushSettingModel():null;
                // A new QuecResult is built that copies the success flag, code, msg and subCode
                // unchanged, so only the data type differs from the raw result.
                callback.onResult(new QuecResult<>(result.isSuccess(), model,result.getCode(),
                        result.getMsg(),result.getSubCode()));
            }
        });
    }

}
