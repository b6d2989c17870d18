package com.galrenex.app.usersdk.userservice;

import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.IHttpUpLoadFile;
import com.galrenex.app.quecnetwork.httpservice.IResponseCallBack;
import com.galrenex.app.usersdk.bean.OneKeyBean;
import com.galrenex.app.usersdk.bean.PushSettingModel;
import com.galrenex.app.usersdk.bean.RegisterEmailParams;
import com.galrenex.app.usersdk.bean.RegisterPhoneParams;
import com.galrenex.basic.common.entity.QuecCallback;

import java.io.File;
import java.util.List;

/**
 * <p>
 * 要获取这个类的对象必须通过:
 * {@link com.galrenex.app.usersdk.utils.UserServiceFactory#getService(Class)}
 * 来获得这个类的对象
 * </p>
 * <p>
 * 参考示例如下:
 * IUserService preference = UserServiceFactory.getInstance().getService(IUserService.class);
 * </p>
 */
@Deprecated
public interface IUserService {
    /**
     * 用户登录
     *
     * @param email      用户电子邮件
     * @param pwd        用户登录密码
     * @param myCallBack 回调
     */
    void emailPwdLogin(String email, String pwd, IResponseCallBack myCallBack);

    /**
     * 用户登录
     *
     * @param countryCode 国家码
     * @param phone       电话
     * @param pwd         密码
     * @param myCallBack  返回结果
     */
    void phonePwdLogin(String countryCode, String phone, String pwd, IResponseCallBack myCallBack);

    /**
     * 用户登录
     *
     * @param countryCode 国家码
     * @param phone       电话
     * @param messageCode 验证码
     * @param myCallBack  返回结果
     */
    void phoneSmsCodeLogin(String countryCode, String phone, String messageCode, IResponseCallBack myCallBack);

    /**
     * 一键登录
     *
     * @param oneKeyBean 一键登录密令信息
     * @param callBack   回调
     */
    void phoneOneKeyLogin(OneKeyBean oneKeyBean, IHttpCallBack callBack);

    /**
     * mcc获取对应的mq地址
     *
     * @param mcc
     * @param callBack
     */
    void getDeviceMQUrlByMcc(String mcc, IHttpCallBack callBack);

    /**
     * 获取图片验证服务密令
     *
     * @param callBack
     */
    void getLicense(IHttpCallBack callBack);

    /**
     * 用户退出登录
     */
    void userLogout(IHttpCallBack callBack);


    /**
     * 用户登出(清除当前设备Fcm配置)
     *  @param fcmToken 设备fcmToken
     * @param callBack 返回结果
     */
    void userLogout2(String fcmToken, final IHttpCallBack callBack);

    /**
     * 清除token
     */
    void clearToken();

    /**
     * 获取token
     */
    String getToken();

    /**
     * 邮箱注册(无负载-便于后续扩展)
     *
     * @param email
     * @param password
     * @param verificationCode
     * @param nationality      国籍：查询国籍列表接口
     * @param callBack
     */
    void emailPwdRegister(String email, String password, String verificationCode, int nationality, int language, int timezone, IHttpCallBack callBack);

    /**
     * 邮箱注册(无负载-便于后续扩展)
     *
     * @param email              电子邮件
     * @param password           登录密码
     * @param verificationCode   验证码
     * @param nationalityId      国籍id
     * @param agreementId        同意书id
     * @param agreementListBeans 同意书版本id
     * @param callBack           回调
     */
    void emailPwdRegister2(String email, String password, String verificationCode, int nationalityId, int agreementId,
                           int languageId, List<RegisterEmailParams.AgreementList> agreementListBeans, IHttpCallBack callBack);

    /**
     * 手机注册(无负载-便于后续扩展)
     *
     * @param phone
     * @param password
     * @param verificationCode
     * @param nationality      国籍：查询国籍列表接口
     * @param callBack
     */
    void phonePwdRegister(String areaCode, String phone, String password, String verificationCode, String nationality, String language, String timezone, IHttpCallBack callBack);

    /**
     * 手机注册(有负载)
     *
     * @param areaCode           国家码
     * @param phone              手机
     * @param password           登录密码
     * @param verificationCode   验证码
     * @param nationalityId      国籍ID
     * @param agreementId        同意书ID
     * @param agreementListBeans 同意书协议
     * @param callBack           回调
     */
    void phonePwdRegister2(String areaCode, String phone, String password, String verificationCode, String nationalityId, String agreementId,
                           String languageId, List<RegisterPhoneParams.AgreementList> agreementListBeans, IHttpCallBack callBack);

    /**
     * 用户通过邮件信息更换/重置用户登录密码
     *
     * @param email        电子邮件
     * @param verifyCode   验证码
     * @param new_password 新密码
     * @param language     区域
     * @param callBack     结果
     */
    void userPwdResetByEmail(String email, String verifyCode, String new_password, String language, IHttpCallBack callBack);

    /**
     * 用户通过手机信息更换/重置用户登录密码
     *
     * @param areaCode     国家码
     * @param phone        电话
     * @param verifyCode   验证码
     * @param new_password 新密码
     * @param callBack     回调
     */
    void userPwdResetByPhone(String areaCode, String phone, String verifyCode, String new_password, IHttpCallBack callBack);

    /**
     * 修改用户登录密码
     *
     * @param old_password 旧密码
     * @param new_password 新密码
     * @param callBack     回调
     */
    void changeUserPassword(String old_password, String new_password, IHttpCallBack callBack);

    /**
     * 查询用户信息
     *
     * @param callBack 回调
     */
    void queryUserInfo(IHttpCallBack callBack);

    /**
     * 更新用户昵称
     *
     * @param nickName 用户昵称
     * @param callBack 回调
     */
    void updateUserNickName(String nickName, IHttpCallBack callBack);

    /**
     * 更新用户头像
     *
     * @param image    头像路径
     * @param callBack 回调
     */
    void updateUserHeadImage(String image, IHttpCallBack callBack);

    /**
     * 更新用户地址
     *
     * @param address  地址
     * @param callBack 回调
     */
    void updateUserAddress(String address, IHttpCallBack callBack);

    /**
     * 更新用户性别
     *
     * @param sex      性别
     * @param callBack 回调
     */
    void updateUserSex(int sex, IHttpCallBack callBack);

    /**
     * 更新用户语言
     *
     * @param language 语言
     * @param callBack 回调
     */
    void updateUserLanguage(int language, IHttpCallBack callBack);

    /**
     * 更新用户国籍
     *
     * @param Nationality 国籍
     * @param callBack    回调
     */
    void updateUserNationality(int Nationality, IHttpCallBack callBack);

    /**
     * 更新用户时区
     *
     * @param timezone 时区
     * @param callBack 回调
     */
    void updateUserTimezone(int timezone, IHttpCallBack callBack);

    /**
     * 更换用户手机号
     *
     * @param callBack 回调
     */
    void updatePhone(String newPhone, String newInternationalCode, String newPhoneCode, String oldPhone, String oldInternationalCode, String oldPhoneCode, IHttpCallBack callBack);

    /**
     * 已经注册账户
     *
     * @param email    用户电子邮件
     * @param callBack 回调
     */
    void checkEmailRegister(String email, IHttpCallBack callBack);

    /**
     * 根据手机信息已经注册账户
     *
     * @param phone    用户电话信息
     * @param callBack 回调
     */
    void phoneIsRegister(String countryCode, String phone, IHttpCallBack callBack);

    /**
     * 获取语言国籍时区列表
     *
     * @param productId 产品id
     * @param callBack  回调
     */
    void getAllProductListWithProductKey(String productId, IHttpCallBack callBack);

    /**
     * 获取语言列表
     *
     * @param callBack 回调
     */
    void queryLanguageList(IHttpCallBack callBack);

    /**
     * 获取国籍列表
     */
    void queryNationalityList(IHttpCallBack callBack);

    /**
     * 获取时区列表
     */
    void queryTimezoneList(IHttpCallBack callBack);

    /**
     * 查询用户留言类型
     */
    void queryUserMessageType(IHttpCallBack callBack);

    /**
     * 设置用户留言类型
     *
     * @param messageType 留言类型
     * @param callBack    回调
     */
    void setUserMessageType(String messageType, IHttpCallBack callBack);

    /**
     * 查询用户留言
     *
     * @param deviceKey   设备密钥
     * @param productName 产品名称
     * @param messageType 消息类型
     * @param pageNo      页码
     * @param pageSize    每页数量
     * @param unread      读取与否
     * @param keyword     关键字
     * @param sort        排序方式
     * @param callBack    回调
     */
    void queryUserMessageList(String deviceKey, String productName, int messageType, int pageNo, int pageSize, boolean unread, String keyword, String sort, IHttpCallBack callBack);

    /**
     * 查询用户消息列表
     *
     * @param deviceKey    设备id
     * @param productKey   产品密钥
     * @param startCreate  开始时间
     * @param finishCreate 结束时间
     * @param pageNo       页码
     * @param pageSize     每页数量
     * @param unread       读取与否
     * @param keyword      关键字
     * @param sort         排序
     */
    void queryUserMessageList(String deviceKey, String productKey, String startCreate, String finishCreate, int pageNo, int pageSize, boolean unread, String keyword, String sort, IHttpCallBack callBack);

    /**
     * 读取当前消息
     *
     * @param messageId 消息Id
     * @param callBack  回调
     */
    void userReadMessage(String messageId, int messageType, IHttpCallBack callBack);

    /**
     * 读取当前消息v2
     *
     * @param appId    用户消息id
     * @param deviceId 用户设备ID
     * @param callBack 回调
     */
    void userReadMessageV2(String appId, String deviceId, IHttpCallBack callBack);

    /**
     * 获取用户消息统计v1版本
     *
     * @param callBack 回调
     */
    void getMsgStats(IHttpCallBack callBack);

    /**
     * 获取用户消息统计v2版本
     *
     * @param callBack 回调
     */
    void getMsgStatsV2(IHttpCallBack callBack);

    /**
     * 删除用户消息
     *
     * @param messageId  消息id
     * @param deviceUrl  设备安全地址
     * @param callBack   回调
     */
    void userDeleteMessage(String messageId, String deviceUrl, IHttpCallBack callBack);

    /**
     * 删除用户
     *
     * @param userId   用户id
     * @param callBack 回调
     */
    void deleteUser(int userId, IHttpCallBack callBack);

    /**
     * 根据类型，获得国家的用户协议或者隐私权政策
     *
     * @param language
     * @param type     协议类型
     * @param callBack
     */
    void getPrivacyOrServiceTerm(String language, String type, IHttpCallBack callBack);

    /**
     * 根据类型获得国家的用户协议或者隐私权政策的历史版本
     *
     * @param language
     * @param type     协议类型
     * @param callBack
     */
    void queryTermsOfServiceHistoryList(String language, String type, IHttpCallBack callBack);

    /**
     * 给用户添加推送token
     *
     * @param pushToken
     */
    void addPushToken(String pushToken, IHttpCallBack callBack);


    /**
     * 注册设备fcm
     *
     * @param fcmToken 注册的fcm
     * @param callBack 返回结果
     */
    void setFcmRegistTokenByFcmToken(String fcmToken, final IHttpCallBack callBack);

    /**
     * 删除设备fcm
     *
     * @param fcmToken 注册的fcm
     * @param callBack 返回结果
     */
    void deleteFcmRegistTokenByFcmToken(String fcmToken, final IHttpCallBack callBack);

    /**
     * 删除用户的推送token
     *
     * @param pushToken
     */
    void deletePushToken(String pushToken, QuecCallback<String> callBack);

    /**
     * 根据协议向用户邮箱发送验证码
     *
     * @param email    邮箱地址
     * @param type     验证码类型
     * @param language 国家语言，而非APP语言
     * @param callBack 回调
     */
    void sendEmailCode(String email, String type, String language, int time, IHttpCallBack callBack);

    /**
     * 通过邮箱注册用户
     *
     * @param email    邮箱地址
     * @param callBack 回调
     */
    void sendEmailRegisterCode(String email, IHttpCallBack callBack);

    /**
     * 通过邮箱重置密码
     *
     * @param email    邮箱地址
     * @param callBack 回调
     */
    void sendEmailRepwdCode(String email, IHttpCallBack callBack);

    /**
     * 发送短信验证码至手机
     *
     * @param countryCode 国际代码
     * @param phone    手机号
     * @param type     短信验证码类型
     * @param language 国家语言，而非APP语言
     * @param timezone 时区
     * @param callBack 回调
     */
    void sendPhoneSmsCode(String countryCode, String phone, int type, String language, String timezone, IHttpCallBack callBack);

    /**
     * 验证邮箱的验证码
     *
     * @param email  邮箱地址
     * @param code   邮箱验证码
     * @param type   邮箱验证码类型
     * @param callBack 回调
     */
    void validateEmailCode(String email, String code, int type, IHttpCallBack callBack);

    /**
     * 验证短信的验证码
     *
     * @param countryCode 国际代码
     * @param phone    电话
     * @param code     验证码
     * @param type     验证码类型
     * @param callBack 回调
     */
    void validateSmsCode(String countryCode, String phone, String code, int type, IHttpCallBack callBack);


    /**
     * 向用户邮箱发送验证码
     *
     * @param email    邮箱地址
     * @param type     验证码类型
     * @param callBack 回调
     */
    void sendV2EmailCode(final String email, int type, IHttpCallBack callBack);

    /**
     * 发送短信验证码至手机
     *
     * @param countryCode 国际代码
     * @param phone    手机号
     * @param type     短信验证码类型
     * @param callBack 回调
     */
    void sendV2PhoneSmsCode(final String countryCode, final String phone, int type, IHttpCallBack callBack);


    /**
     * 将文件上传至服务器
     *
     * @param file
     * @param callBack 回调
     */
    void uploadFile(File file, IHttpUpLoadFile callBack);

    /**
     * 请求后台接口查验国际手机号
     *
     * @param countryCode 国际码
     * @param phone       手机
     * @param callBack    回调
     */
    void validateInternationalPhone(String countryCode, String phone, IHttpCallBack callBack);

    /**
     * 添加用户的协议同意记录
     *
     * @param type        同意类型
     * @param appId       app id
     * @param version     版本号
     * @param type_status 同意类型的状态
     * @param source      协议来源
     * @param callback    回调
     */
    void addConsentRecord(final int type, int appId, String version, final int type_status, int source, final IHttpCallBack callback);

    /**
     * 查询用户消息推送设置
     *
     * @param callBack
     */
    void getMsgPushSetting(QuecCallback<PushSettingModel> callBack);

    /**
     * 设置用户消息推送
     *
     * @param callBack 回调
     * @param params
     */
    void setMsgPushSetting(PushSettingModel params, QuecCallback<Object> callBack);


    /**
     * OEM APP 查询配置接口 批量
     *
     * @param callBack
     * @param keys
     */
    void getOemAppMetadata(List<String> keys ,IHttpCallBack callBack);

}
