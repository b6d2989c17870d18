/*
 * Collects string keys, numeric type codes and a class name as public static constants shared
 * across the user SDK; nothing here runs any logic.
 */
package com.galrenex.app.usersdk.constant;

/**
 * description: 用户相关常量静态类
 */


public class UserConstant {
    public static final String KEY_USER_MODEL = "user_model";
    public static final String KEY_USER_UID = "uid";


    /**
     * A class name held as text, so renaming or moving that class leaves this string stale with no
     * compile error.
     */
    public static final String USER_SERVICE_IMPL = "com.galrenex.app.usersdk.userservice.IUserServiceImpl";
    public static final String All_PRODUCT_LIST = "user_all_product_list_";
    public static final String QUEC_LOGIN_COUNTRY_MCC = "QUEC_LOGIN_COUNTRY_MCC";
    public static final String QUEC_MQ_RE_STR = "QUEC_MQ_RE_STR";

    public static final String MESSAGE_DEVICE_ID = "ali_device_id";

    public static final String MMKV_KEY_IS_LOGIN = "isLogin";
    public static final String MMKV_KEY_FCM_TOKEN = "fcm_token";

    public static final String MOBILE_APPID = "YOUR_MOBILE_APPID";
    public static final String MOBILE_APP_SECRET = "YOUR_MOBILE_APP_SECRET";

    public static final int TYPE_SMS_CODE_RESET_PASSWORD = 1;//重置密码
    /**
     * LINK, DEL and LOGIN all equal 2, so a received value of 2 cannot be mapped back to one
     * purpose.
     */
    public static final int TYPE_SMS_CODE_LINK = 2; //绑定
    public static final int TYPE_SMS_CODE_DEL=2; //解除绑定
    public static final int TYPE_SMS_CODE_LOGIN=2;  //登录
    public static final int TYPE_SMS_CODE_REGISTER=3;  //注册
    public static final int TYPE_SMS_CODE_LOGOFF=4;  //注销

    /**
     * Email types form a numbering separate from the SMS types: 2 means reset password here but
     * link, unbind or login for SMS, so the two sets must not be mixed.
     */
    public static final int TYPE_SEND_EMAIL_REGISTER = 1; // 邮箱验证码类型：注册

    public static final int TYPE_SEND_EMAIL_RESET_PASSWORD = 2; // 邮箱验证码类型：修改密码

    public static final int TYPE_SEND_EMAIL_LINK = 3; // 邮箱验证码类型：绑定

    public static final int TYPE_SEND_EMAIL_DEL = 4; // 邮箱验证码类型：解除绑定

    public static final int TYPE_SEND_EMAIL_REMOVE = 5; // 邮箱验证码类型：删除邮箱

}
