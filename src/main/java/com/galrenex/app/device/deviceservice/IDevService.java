package com.galrenex.app.device.deviceservice;

import android.content.Context;

import com.galrenex.app.device.bean.BatchControlDevice;
import com.galrenex.app.device.bean.BatchDeleteCloudTiming;
import com.galrenex.app.device.bean.BindingPureBtDeviceParam;
import com.galrenex.app.device.bean.CloudTiming;
import com.galrenex.app.device.bean.CloudTimingList;
import com.galrenex.app.device.bean.DeviceAssociationBean;
import com.galrenex.app.device.bean.DeviceChartListBean;
import com.galrenex.app.device.bean.DeviceCodeList;
import com.galrenex.app.device.bean.DeviceCompareBean;
import com.galrenex.app.device.bean.DeviceDisassociationBean;
import com.galrenex.app.device.bean.PureBtDeviceBean;
import com.galrenex.app.device.bean.TrackBean;
import com.galrenex.app.device.bean.UnbindingDeviceBean;
import com.galrenex.app.device.bean.UpdateGroup;
import com.galrenex.app.device.bean.UpgradeDeviceBean;
import com.galrenex.app.device.bean.UpgradePlan;
import com.galrenex.app.device.callback.IDeviceTSLCallBack;
import com.galrenex.app.device.callback.IDeviceTSLModelCallback;
import com.galrenex.app.device.param.AddDeviceParam;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;

import java.util.List;
import java.util.Map;

/**
 * IDeviceService 接口，已过时
 */
@Deprecated
public interface IDevService {

    /**
     * 添加设备分组
     *
     * @param groupName 群组名称
     * @param callback  回调函数payload返回群组 id
     */
    void addDeviceGroup(String groupName, IHttpCallBack callback);

    /**
     * 删除设备分组
     *
     * @param groupId  群组id
     * @param callback 回调函数
     */
    void deleteDeviceGroup(String groupId, IHttpCallBack callback);

    /**
     * 根据groupId查询设备分组
     *
     * @param groupId  群组id
     * @param callback 回调函数
     */
    void queryDeviceGroup(String groupId, IHttpCallBack callback);

    /**
     * 根据groupId修改设备分组
     *
     * @param groupId  群组id
     * @param callback 回调函数
     */
    void updateDeviceGroup(UpdateGroup groupId, IHttpCallBack callback);

    /**
     * 分组分享列表
     *
     * @param groupId  群组ID
     * @param callback 回调函数返回DeviceGroupUserInfo(在线状态、userID、nickname等)
     */
    void deviceGroupShareUserList(String groupId, IHttpCallBack callback);

    /**
     * 分页查询自己的设备分组
     *
     * @param pageNo   页号，从1开始
     * @param pageSize 每页记录数
     * @param callback 回调函数返回群组列表
     */
    void queryDeviceGroupList(int pageNo, int pageSize, IHttpCallBack callback);

    /**
     * 向设备分组添加多个设备
     *
     * @param groupId  群组id
     * @param devices  device一个json string的list，
     *                 例如：[{"productKey":"aaa","deviceName":"bbb"}, {"productKey":"aaa","deviceName":"ccc"}]
     * @param callback 回调函数
     */
    void addDeviceToGroup(String groupId, List<AddDeviceParam> devices, IHttpCallBack callback);

    /**
     * 查询不在设备分组中的设备列表
     *
     * @param pageNo   页号
     * @param pageSize 每页记录数
     * @param callback 回调函数返回设备列表
     */
    void getDeviceListByNotInDeviceGroup(int pageNo, int pageSize, String devEui, IHttpCallBack callback);

    /**
     * 根据设备名称查询它已添加的群组
     *
     * @param productKey 产品的productKey
     * @param deviceName 设备的devName
     * @param callback   回调函数返回设备信息
     */
    void queryGroupListByDevice(String productKey, String deviceName, IHttpCallBack callback);

    /**
     * 删除设备分组下面的设备
     *
     * @param groupId  群组id
     * @param devices  群组下设备
     *                 例如：[{"productKey":"aaa","deviceName":"bbb"}, {"productKey":"aaa","deviceName":"ccc"}]
     * @param callback 回调函数
     */
    void deleteDeviceToGroup(String groupId, List<AddDeviceParam> devices, IHttpCallBack callback);

    /**
     * 查询设备分组下面的设备信息
     *
     * @param pageNo   页号
     * @param pageSize 每页记录数
     */
    void getGroupDeviceList(String groupId, String accountCode, int pageNo, int pageSize, IHttpCallBack callback);

    /**
     * 接受用户设备分组分享
     *
     * @param shareId  分享Id
     * @param callback 回调函数
     */
    void acceptDeviceGroupShare(String shareId, IHttpCallBack callback);

    /**
     * 该接口须在设备蓝牙已经配网成功的条件下可以调用该接口
     * <p>
     * 蓝牙配网绑定接口
     *
     * @param productKey     产品Key
     * @param deviceName 设备名
     * @param bluetoothName  设备蓝牙名
     * @param moduleName     模块名
     * @param callback       回调函数，payload 返回userId
     */
    void bindDeviceByBlueTooth(String productKey, String deviceName, String bluetoothName, String moduleName, IHttpCallBack callback);

    /**
     * 该接口须在设备wifi已经配网成功的条件下可以调用该接口
     * <p>
     * WIFI配网绑定接口
     *
     * @param productKey
     * @param deviceName
     * @param moduleName
     * @param productName
     * @param callback
     */
    void bindDeviceByWifi(String productKey, String deviceName, String moduleName, String productName, IHttpCallBack callback);

    /**
     * Overload of the WIFI binding call that also sends a capabilities bitmask. The bitmask
     * travels with the binding request, so any bit meaning must match what the receiving side
     * expects. Use the five-argument overload when no capabilities are sent.
     */
    void bindDeviceByWifi(String productKey, String deviceName, String moduleName, String productName, int capabilitiesBitmask, IHttpCallBack callback);


    /**
     * 音频配网绑定接口
     *
     * @param productKey
     * @param deviceName
     * @param moduleName
     * @param callback
     */
    void bindDeviceSn(String productKey, String deviceName, String moduleName, IHttpCallBack callback);


    /**
     * 更新设备英文名
     *
     * @param deviceId 设备ID
     * @param callback 回调
     */
    void changeShareDeviceName(String deviceId, String devEn, IHttpCallBack callback);

    /**
     * 接受用户分享
     *
     * @param devId    设备ID
     * @param shareId  分享ID
     * @param callback 回调函数
     */
    void acceptShareDevice(String devId, String shareId, IHttpCallBack callback);

    /**
     * 用户取消分享接口，用户根据share id将分享取消，和 shareUserunshare的区别为此为个人取消，他和拥有人取消是个一对多的取消。
     *
     * @param shareId  分享ID
     * @param callback 回调
     */
    void cancelShareByReceiver(String shareId, IHttpCallBack callback);

    /**
     * 用户取消分享接口，设备拥有者将分享取消，和 user unshare的区别为此为一对多的取消。
     *
     * @param shareId  分享ID
     * @param callback 回调
     */
    void cancelShareByOwner(String shareId, IHttpCallBack callback);

    /**
     * 查询当前正在分享的设备列表
     *
     * @param userId
     * @param callback 回调
     */
    void queryAcceptSharedDeviceGroup(String userId, IHttpCallBack callback);

    /**
     * 查询设备是否被绑定
     * @param producteyKey
     * @param deviceName
     */
    void getDeviceInfoByBinding(String producteyKey,String deviceName,IHttpCallBack callback);


    /**
     * 获取下载地址
     *
     * @param callback
     */
    void getQueryProductPanelLanguage(String productKey, String version, IHttpCallBack callback);

    /**
     * 通过Id查询多语言属性
     *
     * @param propertyId 需要查询属性的ID
     * @param callback   回调
     */
    void getAppPanelI18n(String propertyId, IHttpCallBack callback);

    /**
     * 查询设备列表
     *
     * @param accessToken
     * @param isAll
     * @param regBy
     * @param keyword
     * @param page
     * @param size
     */
    void queryUserDeviceListV2(String accessToken, boolean isAll, String regBy, String keyword, int page, int size,IHttpCallBack callback);

    /**
     * Unbinds a single device identified by productKey and deviceName. Results arrive only through
     * the callback.
     */
    void unBindDevice(String productKey, String deviceName, IHttpCallBack callback);

    /**
     * Unbind overload carrying an init flag, a random value and a password. These travel together
     * in one call, so a caller that sets isInit should also supply the random value and password
     * it belongs with. The three-argument form sends none of them.
     */
    void unBindDevice(String productKey, String deviceName, boolean isInit, String random, String pwd, IHttpCallBack callback);

    /**
     * Same parameter list as the six-argument bindDeviceByWifi overload. Callers can pick either
     * name, so a change to one signature should be made to the other as well to keep them
     * interchangeable.
     */
    void bindDeviceByWifiWithCapabilitiesBitmask(String productKey, String deviceName, String moduleName, String productName, int capabilitiesBitmask, IHttpCallBack callback);

    /**
     * 查询产品物模型（带缓存）
     *
     * @param context
     */
    void queryProductTSLWithCache(Context context, String proudctKey, IHttpCallBack callback);

    /**
     * Queries the product thing model by productKey without the Context-based cache path used by
     * queryProductTSLWithCache. Each call therefore goes through the callback rather than a local
     * copy.
     */
    void queryProductTSL(String productKey, IHttpCallBack callback);


    /**
     * 获取设备面板路径
     */
    void queryProductPanelPath(String productKey, String id, String version, String platform, String deviceName, String projectName, IHttpCallBack callback);

    //轨迹
    void getLocationHistory(TrackBean trackBean, IHttpCallBack callback);

    //设备关联
    void deviceAssociationConfig(String token, IHttpCallBack callback);

    /**
     * Removes a device association described by the bean. Results are delivered only through the
     * callback, so callers must not assume completion on return.
     */
    void deviceDisassociation(DeviceDisassociationBean deviceDisassociationBean, IHttpCallBack callback);

    /**
     * Creates associations from the list carried in the bean. It is the counterpart of
     * deviceDisassociation, and both take their whole payload as one bean.
     */
    void deviceAssociationWithList(DeviceAssociationBean deviceAssociationBean, IHttpCallBack callback);

    //点击完成通知后台
    void closeFinishTips(String productKey, String deviceName, IHttpCallBack callback);

    //获取设备关联项信息
    void getDeviceAssociationInfo(String productKey, String deviceName, String userId, String token, IHttpCallBack callback);

    //无登录态，获取在绑定中的设备信息（sn码）
    void getDeviceInfoByBinding(String productKey, String deviceId, String sn, Boolean isBinding, IHttpCallBack callback);

    //设备图表接口
    void getPropertyChartList(DeviceChartListBean deviceChartListBean, IHttpCallBack callback);

    //设备数据对比
    void getPropertyCompare(DeviceCompareBean deviceChartListBean, IHttpCallBack callback);

    //设备属性数据列表
    void getPropertyDataList(DeviceCodeList deviceCodeList, IHttpCallBack callback);

    /**
     * 是否可设置时区
     *
     * @param productKey
     * @param deviceName
     * @param callback
     */
    void getDeviceTimeZone(String productKey, String deviceName, IHttpCallBack callback);

    /**
     * 设置设备时区
     *
     * @param productKey
     * @param deviceName
     * @param callback
     */
    void setDeviceTimeZone(String productKey, String deviceName, String data, String timeZone, IHttpCallBack callback);

    //用户关联设备列表
    void queryUserDeviceList(String userId, int page, int size, IHttpCallBack callback);

    /**
     * Pages device events for the ids in list under one productKey. eventType and
     * settingOperationTypeId are longs, not ints, so ids beyond the int range are accepted. pageNo
     * and pageSize select the page in the same way as the other paged queries here.
     */
    void listDeviceEvent(List<String> list, String productKey, String startTime, long eventType, long settingOperationTypeId, int pageNo, int pageSize, IHttpCallBack callback);

    /**
     * 获取设备下拥有共享的用户列表
     *
     * @param deviceId
     * @param productKey
     * @param callback
     */
    void getDeviceShareUserList(String deviceId, String productKey, IHttpCallBack callback);

    //设备名修改成备注名
    void changeDeviceInfo(String deviceName, String nickName, String remark, IHttpCallBack callback);

    /**
     * 蓝牙纯配网绑定接口
     *
     * @param param
     * @param callback
     */
    void bindDeviceByPureBt(BindingPureBtDeviceParam param, QuecSimpleCallBack callback);

    /**
     * 批量软重置蓝牙配网凭证
     *
     * @param deviceList
     * @param callBack
     */
    void getPureBtResetCredentials(List<PureBtDeviceBean> deviceList, IHttpCallBack callBack);

    /**
     * 查询网关子设备列表
     *
     * @param productKey
     * @param deviceName
     * @param page
     * @param size
     */
    void getGatewayChildList(String productKey, String deviceName, int page, int size, IHttpCallBack callback);

    /**
     * Same arguments as getGatewayChildList, but routed through a cache. Results may come from a
     * stored copy rather than a fresh query.
     */
    void getGatewayChildListWithCache(String productKey, String deviceName, int page, int size, IHttpCallBack callback);


    /**
     * 批量解绑设备
     *
     * @param accessToken
     * @param deviceList
     * @param callback
     */
    void batchUnbindingDevice(String accessToken, List<UnbindingDeviceBean> deviceList, IHttpCallBack callback);

    /**
     * 获取产品描述
     *
     * @param productKey
     * @param callback
     */
    void getProductDescription(String productKey, IHttpCallBack callback);


    // 组用户共享
    void shareGroupInfo(long groupId, String accountCode, int desc, long extraValue, IHttpCallBack callback);

    //设备用户共享
    void shareDeviceInfo(long deviceId, String deviceKey, String accountCode, int desc, long extraValue, IHttpCallBack callback);

    //设备用户共享，拥有者取消共享
    void owerUserUnshare(String shareId, IHttpCallBack callback);

    //设备用户共享，被分享者取消共享
    void shareUserUnshare(String shareId, IHttpCallBack callback);

    //组用户共享改单独组名
    void shareUserSetDeviceGroupName(String lastGroupId, String newGroupName, IHttpCallBack callback);

    //设备用户共享改名
    void shareUserSetDeviceName(String deviceId, String deviceKey, String accountCode, String devName, IHttpCallBack callback);

    /**
     * 查询单个设备下的指令集
     * @param productKey
     * @param deviceName
     * @param callback
     */
    void queryDeviceInfo(String productKey, String deviceName,String language,IHttpCallBack callback);

    /**
     * 根据设备集合查询状态
     * @param deviceIds
     * @param productKey
     * @param propertyName
     * @param codes
     * @param startTime
     * @param endTime
     * @param callback
     */
    void queryBusinessAttributes(List<String> deviceIds, String productKey, String propertyName, List<String> codes, String startTime,String endTime, IHttpCallBack callback);

    /**
     * 根据设备集合查询状态有缓存
     * @param context
     * @param deviceIds
     * @param productKey
     * @param propertyName
     * @param codes
     * @param startTime
     * @param endTime
     * @param callback
     */
    void queryBusinessAttributesWithCache(Context context, List<String> deviceIds, String productKey, String propertyName, List<String> codes, String startTime,String endTime, IHttpCallBack callback);

    /**
     * 根据设备查找更新信息
     * @param productId
     * @param deviceName
     * @param callback
     */
    void queryFetchPlan(String productId, String deviceName,IHttpCallBack callback);

    //获取设备升级包详情
    void getLatestUpgradeDetails(String productKey, String deviceName, IHttpCallBack callback);
    /**
     * 根据列表查询获取设备的升级包详情
     * @param productKey
     * @param deviceName
     * @param planId
     * @param callback
     */
    void getUpgradeDetailsByPlanId(String productKey, String deviceName, String planId, IHttpCallBack callback);

    //上报设备升级状态
    void reportUpgradeStatus(String productKey, String deviceName, String deviceVer, int eventStatus, IHttpCallBack callback);

    //下发升级
    @Deprecated
    void userConfirmUpgrade(UpgradePlan upgradePlan, IHttpCallBack callback);


    /**
     * 随机混淆方式加密数据获取
     * @param productKey
     * @param deviceName
     * @param randomKey
     * @param callback
     */
    void randomDataEncryption(String productKey, String deviceName, String randomKey, String regServerDate,IHttpCallBack callback);


    //--------------------批量升级相关--------------------

    /**
     * 批量确认升级
     *
     * @param upgradePlanList
     */
    @Deprecated
    void userBatchConfirmUpgradeWithList(List<UpgradePlan> upgradePlanList, IHttpCallBack callback);

    // 批量查询设备升级详情
    @Deprecated
    void getBatchUpgradeDetailsWithList(List<UpgradeDeviceBean> upgradeDeviceBeanList, IHttpCallBack callback);

    //---------------------------------

    /**
     * 批量控制某一个产品下关联的手机或者关联的设备
     *
     * @param productKey  产品秘钥
     * @param deviceList  关联的手机或者设备
     * @param proplerType 用户属性设置=0001  设备属性设置=0002
     * @param valueType   如果是int类型填1   0代表string类型
     * @param value       属性值
     * @param cmd         revs
     * @param timeOut     revs
     */
    void batchControlDevice(String productKey, List<BatchControlDevice> deviceList, int proplerType, int valueType, int value, int cmd, int timeOut, IHttpCallBack iHttpCallBack);

    /**
     * 添加设备升级计划
     *
     * @param planId   升级计划ID
     */
    @Deprecated
    void addDeviceUpgrade(String planId, List<AddDeviceParam> devices, IHttpCallBack callback);

    /**
     * 分页获取设备升级列表
     *
     * @param planId   升级计划ID
     */
    @Deprecated
    void getUpgradeDeviceList(String planId, int page, int size, IHttpCallBack callback);

    /**
     * 获取固件升级包列表
     *
     * @param planId
     * @param page
     * @param size
     */
    @Deprecated
    void getUpgradePlanDeviceList(String planId, int page, int size, IHttpCallBack callback);

    /**
     * 删除设备升级计划
     *
     * @param planId
     * @param devices
     * @param callback
     */
    @Deprecated
    void deleteDeviceUpgrade(String planId, List<AddDeviceParam> devices, IHttpCallBack callback);

    /**
     * 获取设备升级状态
     */
    @Deprecated
    void getUpgradeStatus(String productKey, String deviceName, IHttpCallBack callback);

    /**
     * 获取用户设备升级配置
     */
    @Deprecated
    void getUserDeviceUpgradeSwitch(IHttpCallBack callback);

    /**
     * 设置用户设备升级配置
     */
    @Deprecated
    void setUserDeviceUpgradeSwitch(boolean upgradeConf, IHttpCallBack callback);

    /**
     * 查询用户是否可进行升级
     */
    @Deprecated
    void getUserIsHaveDeviceUpgrade(String userId, IHttpCallBack callback);

    /**
     * 获取设备升级配置
     */
    @Deprecated
    void getAutoUpgradeSwitch(String productKey, String deviceName, IHttpCallBack callback);

    /**
     * 设置设备升级配置
     */
    @Deprecated
    void setAutoUpgradeSwitch(String productKey, String deviceName, String val, IHttpCallBack callback);

    /**
     * 查询设备升级计划
     */
    @Deprecated
    void getDeviceUpgradePlan(String productKey, String deviceName, IHttpCallBack callback);

    /**
     * 中台的
     */
    void getProductTSLWithCache(String productKey, IDeviceTSLCallBack callback);

    /**
     * Reads the thing model only from local cache. It differs from getProductTSLWithCache in never
     * being described as fetching, so callers should expect the callback to report an empty or
     * failed result when nothing is cached.
     */
    void getProductTSLFromLocalCache(String productKey, IDeviceTSLCallBack callback);

    /**
     * Reads thing model values, narrowed by propertyIds and attrIds. It reports through
     * IDeviceTSLModelCallback instead of IHttpCallBack, so result handling differs from the
     * deprecated overload below.
     */
    void getProductTSLValueWithProductKey(String productKey, String deviceName, String unitId, String type,
                                          List<String> propertyIds, List<String> attrIds,
                                          IDeviceTSLModelCallback callback);

    /**
     * Deprecated overload keyed by i18nId and language, which reports through IHttpCallBack.
     * Prefer the list-based overload above.
     */
    @Deprecated
    void getProductTSLValueWithProductKey(Context context, String proudctKey, String i18nId, String type, String lanague, IHttpCallBack callback);



    /**
     * The method name is spelled "Corn" where the others use "Cron". Callers must use the name
     * exactly as written, since renaming it breaks every implementer.
     */
    void addCornJob(CloudTiming cloudTiming, IHttpCallBack callback);

    /**
     * Updates an existing cloud timing job described by the CloudTiming bean.
     */
    void setCronJob(CloudTiming cloudTiming, IHttpCallBack callback);

    /**
     * Lists cloud timing jobs. The query criteria are carried in the CloudTimingList bean.
     */
    void getCronJobList(CloudTimingList cloudTimingList, IHttpCallBack callback);

    /**
     * Fetches timing job info for the device given by devEui.
     */
    void getCronJobInfo(String devEui, IHttpCallBack callback);

    /**
     * Deletes several timing jobs in one request, all described by the bean.
     */
    void batchDeleteCronJob(BatchDeleteCloudTiming cloudTimingList, IHttpCallBack callback);

    //查询设备面板路径
    void queryProductPanelPath(Map<String, String> parmList, IHttpCallBack callback);

    /**
     * Looks up available panel versions from separate arguments. The Map overload below carries
     * the same request as key-value pairs.
     */
    void queryAvailablePanelVersionById(String productKey, int type, String version, String platform, int versionCode, IHttpCallBack callback);

    /**
     * Map form of the panel version query. Keys are passed as given, so their names must match
     * what the request expects.
     */
    void queryAvailablePanelVersionById(Map<String, String> parmList, IHttpCallBack callback);

    /**
     * Gets the per-product limit on timing jobs, reported through the callback named
     * maxCordCountcallback.
     */
    void getProductCornJobLimit(String proudctKey, IHttpCallBack maxCordCountcallback);

    /**
     * 获取不在线提醒信息
     * @param productKey
     * @param deviceName
     * @param callback 回调函数
     */
    void getOfflineReminderInfo(String productKey,String deviceName,IHttpCallBack callback);

    /**
     * 设置不在线提醒信息
     * @param isRemind 是否提醒
     * @param productKey
     * @param deviceName
     * @param callback 回调函数
     */
    void setOfflineReminder(int isRemind,String productKey,String deviceName,IHttpCallBack callback);

    /**
     * Checks the app version for the given applicationName, name and versionCode, all passed as
     * strings.
     */
    void getCheckOemAppVersion(String applicationName,String name,String versionCode,IHttpCallBack callback);
}
