/*
 * Builds endpoint address strings for device features. Each static method joins a base address
 * from GlobalConfig with a fixed path. The base is picked per service area: binding, OTA, device
 * group, data storage, CEP, category, i18n, QuecHub, user or voice. Nothing is cached, so the
 * string is rebuilt on every call and reflects whatever GlobalConfig returns at that moment. The
 * class keeps no state and needs no call order.
 */
package com.galrenex.app.device.constant;

import com.galrenex.app.common.tools.utils.GlobalConfig;

public class HttpUrl {

    /**
     * Every getter joins base and path by plain concatenation and adds no separator. If
     * getBaseBindingUrl() returned B, this returns B + "/enduserapi/bindDeviceSn". A base that
     * already ended in a slash would give a doubled slash before enduserapi.
     */
    public static String getBindDeviceSn(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/bindDeviceSn";
    }

    /**
     * Shares the binding base with the SN and Bluetooth variants, so one change to
     * getBaseBindingUrl() moves all three together; only the last path segment tells them apart.
     */
    public static String getBindDeviceDk(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/bindDeviceDk";
    }

    public static String getBindDeviceByBlueTooth(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/bindDeviceBt";
    }
    // 设备详情
    public static String getQueryDeviceInfo() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/deviceInfo";
    }

    // 解绑设备
    public static String getUnBindDevice() {
        // The method name says unbind, and the path it returns ends in unbundlingDeviceDk.
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/unbundlingDeviceDk";
    }

    //查询用户绑定设备列表
    public static String getQueryUserDeviceList(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/userDeviceList";
    }

    //分享二维码信息
    public static String getShareDeviceInfo() {
        // The path /enduserapi/shareInfo also appears in getShareGroupInfo. The two differ only by
        // base, binding here and device group there, so swapping the base getter would send the
        // call elsewhere.
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/shareInfo";
    }

    //接收设备分享
    public static String getAcceptShareDevice() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/shareDevice";
    }

    //取消分享(分享人身份操作)
    public static String getCancelShareByReceiver() {
        // Cancelling as the receiver uses shareUserUnshare and cancelling as the owner uses
        // ownerUserUnshare, both on the binding base. The group-share cancel methods further down
        // build on the device-group base instead.
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/shareUserUnshare";
    }
    //取消分享(设备拥有者操作)
    public static String getCancelShareByOwner() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/ownerUserUnshare";
    }
    //设备分享用户列表
    public static String getDeviceShareUserList() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/deviceShareUserList";
    }

    //修改设备的备注名称
    public static String getChangeDeviceInfo() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/setDeviceInfo";
    }

    //接受者修改自己名下的设备的备注名称
    public static String getChangeShareDeviceName(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/changeShareDeviceName";
    }

    // 查询TSL
    public static String getQueryProductTSL() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/productTSL";
    }

    // 查询业务属性
    public static String getQueryBusinessAttributes() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/getDeviceBusinessAttributes";
    }

    // 查询面板路径
    public static String getQueryProductPanelPath() {
        // Uses the category base, and the v2 segment comes from the path itself, placed after
        // enduserapi.
        return GlobalConfig.getBaseCategoryUrl() + "/enduserapi/v2/appQueryProductPanel";
    }

    // 查询面板版本
    public static String getAvailablePanelVersionById() {
        // Unlike the getter-based methods, this reads the BASE_BASE_URL field directly and writes
        // out the /v2/category prefix itself. Its result therefore does not depend on what
        // getBaseCategoryUrl() returns.
        return GlobalConfig.BASE_BASE_URL + "/v2/category/enduserapi/panel/getAvailablePanelVersionById";
    }

    // 查询面板语言文件
    public static String getQueryProductPanelLanguage() {
        // Two language sources are built here: this one on the i18n base, and getAppPanelI18n on
        // the raw BASE_BASE_URL with its own /v2/category prefix.
        return GlobalConfig.getBaseI18nUrl() + "/enduserapi/i18n-resource/product-panel";
    }

    // 获取面板多语言
    public static String getAppPanelI18n() {
        return GlobalConfig.BASE_BASE_URL + "/v2/category/enduserapi/panel/getAppPanelI18n";
    }

    // 查询OEM App是否有新版本
    public static String getCheckOemAppVersion() {
        return GlobalConfig.getBaseQuecHubUrl() + "/enduserapi/oem-app/version/check";
    }

    //批量控制设备
    public static String getBatchControlDevice() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/batchControlDevice";
    }
    //获取用户升级计划列表
    public static String getQueryFetchPlan(){
        // Every method in this upgrade block, from here through getUpgradeDetailsByPlanId, builds
        // on getBaseQuecOtaUrl(), except getUserDeviceUpgradeSwitch, which uses getBaseUserUrl().
        // Some paths carry a v2 segment and some don't, so the version lives in the path, not in
        // the base.
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/getFetchPlan";
    }
    //获取用户是否有设备需要更新
    public static String getUserIsHaveDeviceUpgrade(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getDeviceUpgradeNumber";
    }
    //查询升级计划下的设备列表
    public static String getUpgradePlanDeviceList(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/haveUpgradePlanDeviceList";
    }

    //获取升级计划下的设备升级开关
    public static String getUserDeviceUpgradeSwitch(){
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/getUserDeviceUpgradeSwitch";
    }

    //设置升级计划设备升级开关
    public static String setUserDeviceUpgradeSwitch(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/setUserDeviceUpgradeSwitch";
    }
    //获取用户升级计划下的设备版本信息列表
    public static String getUpgradeDeviceList(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/getUpgradeDeviceList";
    }
    //获取设备升级计划详情
    public static String getDeviceUpgradePlan(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getDeviceUpgradePlan";
    }
    //获取设备当前升级状态
    public static String getUpgradeStatus(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/getUpgradeStatus";
    }

    //加入（新增）升级差分包对象
    public static String addDeviceUpgrade(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/addDeviceUpgrade";
    }

    //删除设备升级差分包计划
    public static String deleteDeviceUpgrade(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/deleteDeviceUpgrade";
    }

    //上报升级状态
    public static String getReportUpgradeStatus(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/reportUpgradeStatus";
    }

    //用户批量确认升级(全升级)
    public static String userConfirmUpgrade(){
        // This returns exactly the same string as userBatchConfirmUpgradeWithList. Any difference
        // between the two calls lies outside the URL.
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/userBatchConfirmUpgrade";
    }

    //用户批量确认升级（  指定deviceList）
    public static String userBatchConfirmUpgradeWithList(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/userBatchConfirmUpgrade";
    }

    //获取批量升级指定deviceList详情
    public static String getBatchUpgradeDetailsWithList(){
        // Identical to getLatestUpgradeDetails; both resolve to the v2 getBatchUpgradeDetails path
        // on the OTA base.
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getBatchUpgradeDetails";
    }

    //查询自动升级开关
    public static String getAutoUpgradeSwitch(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/getAutoUpgradeSwitch";
    }

    //设置自动升级开关
    public static String autoUpgradeSwitch(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/setAutoUpgradeSwitch";
    }

    //关闭升级提示
    public static String getCloseFinishTips(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/closeFinishTips";
    }

    //根据调用用户ID和设备列表获取设备最新升级记录详情
    public static String getLatestUpgradeDetails(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getBatchUpgradeDetails";
    }

    //获取升级计划升级详情
    public static String getUpgradeDetailsByPlanId(){
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/getUpgradeDetailsByPlanId";
    }

    //设备分组：添加设备分组
    public static String getAddDeviceGroup(){
        // Every device-group method from here through getOwerUserUnshare builds on
        // getBaseDeviceGroupUrl(), and so does getGetDeviceListByNotInDeviceGroup further down.
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/addDeviceGroup";
    }

    //设备分组：获取设备分组信息
    public static String getQueryDeviceGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/deviceGroupInfo";
    }

    //设备分组：修改设备分组信息
    public static String getUpdateDeviceGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/setDeviceGroup";
    }

    //设备分组：添加设备到设备分组
    public static String getAddDeviceToGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/addDeviceToGroup";
    }

    //设备分组：获取组内设备列表
    public static String getGetGroupDeviceList(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/getGroupDeviceList";
    }

    //设备分组：删除设备分组下的设备
    public static String getDeleteDeviceToGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/deleteDeviceToGroup";
    }

    //设备分组：查询设备分组列表
    public static String getQueryDeviceGroupList(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/deviceGroupList";
    }

    //设备分组：删除用户设备分组
    public static String getDeleteDeviceGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/deleteDeviceGroup";
    }

    //获取设备分组列表(拥有者设备所在的组列表信息   给单个设备使用)
    public static String getQueryGroupListByDevice(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/getDeviceGroupList";
    }

    //设备分组：设备分享码信息
    public static String getShareGroupInfo() {
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/shareInfo";
    }

    //设备分组：接收者接收设备分组分享
    public static String getAcceptDeviceGroupShare() {
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/acceptDeviceGroupShare";
    }

    //设备分组：分享接收信息
    public static String getShareUserGetAcceptingDeviceGroupInfo() {
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/shareUserGetAcceptingDeviceGroupInfo";
    }

    //设备分组：设备分组分享用户列表
    public static String getDeviceGroupShareUserList() {
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/deviceGroupShareUserList";
    }

    //设备分组：分享用户修改分享到自己名下的设备分组名称
    public static String getShareUserSetDeviceGroupName() {
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/shareUserSetDeviceGroupName";
    }

    // 设备分组：分享人修改分享分组中的设备名称
    public static String getShareUserSetDeviceName() {
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/shareUserSetDeviceName";
    }

    //设备分组:分享用户取消分享
    public static String getShareUserUnshare(){
        // Same final path as getCancelShareByReceiver, but on the device-group base. Group-share
        // cancellation and single-device share cancellation therefore reach different bases.
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/shareUserUnshare";
    }

    //拥有者取消分享用户的的分组
    public static String getOwerUserUnshare(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/owerUserUnshare";
    }

    //绑定设备配网使用
    public static String getBindDeviceWifi(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/bindDeviceWifi";
    }

    //网关下设备列表
    public static String getGetGatewayChildList(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/getGatewayDeviceChildList";
    }

    //获取设备属性
    public static String getGetPropertyDataList(){
        // Property lists, location history, charts, statistics and the event list all build on
        // getBaseQuecDataStorageUrl().
        return GlobalConfig.getBaseQuecDataStorageUrl() + "/enduserapi/getPropertyDataList";
    }

    //获取运动轨迹数据
    public static String getGetLocationHistory(){
        return GlobalConfig.getBaseQuecDataStorageUrl() + "/enduserapi/getLocationHistory";
    }

    //获取属性图像数据
    public static String getGetPropertyChartList(){
        return GlobalConfig.getBaseQuecDataStorageUrl() + "/enduserapi/getPropertyChartList";
    }

    //获取属性对比图像数据
    public static String getGetPropertyCompare(){
        // The method name speaks of comparison, and the path it returns is getPropertyStatistics.
        return GlobalConfig.getBaseQuecDataStorageUrl() + "/enduserapi/getPropertyStatistics";
    }

    //获取不在设备分组内的设备列表
    public static String getGetDeviceListByNotInDeviceGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/getDeviceListByNotInDeviceGroup";
    }

    //新增情景：新增定时任务
    public static String getUrlAddCornJob(){
        // The timed-job methods, for adding, setting, listing, deleting, detail and the
        // per-product limit, all build on getBaseCepUrl().
        return GlobalConfig.getBaseCepUrl() + "/enduserapi/addCornJob";
    }

    //设置情景：设置定时任务
    public static String getUrlSetCornJob(){
        return GlobalConfig.getBaseCepUrl() + "/enduserapi/setCronJob";
    }

    //查询情景：分页查询定时任务
    public static String getUrlGetCornJobList(){
        return GlobalConfig.getBaseCepUrl() + "/enduserapi/getCronJobList";
    }

    //删除情景：删除定时任务
    public static String getUrlBatchDeleteCornJob(){
        return GlobalConfig.getBaseCepUrl() + "/enduserapi/batchDeleteCronJob";
    }

    //情景详情：查看状态 定时任务详情
    public static String getUrlGetCornJobInfo(){
        return GlobalConfig.getBaseCepUrl() + "/enduserapi/getCronJobInfo";
    }

    //查询产品定时任务数量上限
    public static String getUrlGetProductCornJobLimit(){
        return GlobalConfig.getBaseCepUrl() + "/enduserapi/getProductCornJobLimit";
    }

    //根据绑定信息获取设备信息
    public static String getUrlGetDeviceInfoByBinding(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/getDeviceInfoByBinding";
    }


    public static String getUrlDeviceEventList(){
        // The event list is the only data-storage path with a v2 segment; the property, location,
        // chart and statistics paths have none.
        return GlobalConfig.getBaseQuecDataStorageUrl() + "/enduserapi/v2/deviceEventList";
    }
    /**
     * 设备关联
     */
    public static String getDeviceAssociationUrl() {
        // The association, disassociation and configs addresses skip getBaseCepUrl() and prefix
        // /v2/cep onto BASE_BASE_URL themselves. getDeviceAssociationInfoUrl uses the binding base
        // instead.
        return GlobalConfig.BASE_BASE_URL + "/v2/cep/enduserapi/association";
    }

    //关联列表，查询设备的关联信息
    public static String getDeviceAssociationInfoUrl() {
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/getDeviceAssociationInfo";
    }

    /**
     * 取消设备关联
     */
    public static String getDeviceDisassociationUrl() {
        return GlobalConfig.BASE_BASE_URL + "/v2/cep/enduserapi/disassociation";
    }


    /**
     * getDeviceAssociationConfigs  获取关联配置
     */
    public static String getDeviceAssociationConfigUrl() {
        // Extends the association path from getDeviceAssociationUrl by one more segment, configs.
        return GlobalConfig.BASE_BASE_URL + "/v2/cep/enduserapi/association/configs";
    }


    //设置设备时区
    public static String setDeviceTimeZoneUrl(){
        // The time-zone setter and getter write /v2/binding onto BASE_BASE_URL directly instead of
        // calling getBaseBindingUrl(), so they do not follow that getter's value.
        return GlobalConfig.BASE_BASE_URL + "/v2/binding/enduserapi/setDeviceTimeZone";
    }

    //获取设备时区
    public static String getDeviceTimeZoneUrl(){
        return GlobalConfig.BASE_BASE_URL + "/v2/binding/enduserapi/getDeviceTimeZone";
    }

    /**
     * setOfflineReminder  设置离线提醒、不提醒开关
     */
    public static String setOfflineReminder(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/setOfflineReminder";
    }

    /**
     * getOfflineReminderInfo  根据产品 查询离线提醒开关-产品配置
     */
    public static String getOfflineReminderInfo(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/getOfflineReminderInfo";
    }

    /**
     * getProductManual  获取产品说明书
     */
    public static String getProductDescription(){
        // The method name says description, and the path it returns is getProductManual.
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/getProductManual";
    }

    //随机数据加密
    public static String getUrlRandomDataEncryption(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/randomDataEncryption";
    }

    //纯蓝牙绑定
    public static String getDeviceBindingByPureBt(){
        // Bluetooth-only, near-field and QR-code binding, Bluetooth reset credentials, batch
        // unbinding and random-data encryption all sit on the binding base.
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/deviceBindingByPureBt";
    }

    //近场绑定
    public static String getDeviceBindingByNearField(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/deviceBindingByNearField";
    }

    //获取蓝牙重置设备信息
    public static String getBatchGetPureBtResetCredentials(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/batchGetPureBtResetCredentials";
    }

    //批量解绑设备
    public static String getBatchUnbindingDevice(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/batchUnbindlingDevice";
    }

    //二维码绑定
    public static String getDeviceBindingByQrCode(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/deviceBindingByQrCode";
    }

    //设备分享：分享设备至指定用户
    public static String getShareByUidUrl(){
        // The share-by-user, share-time and permission-code methods also build on the binding
        // base, next to the older share methods above.
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/shareByUid";
    }

    //设备分享：指定用户修改分享时间
    public static String getSetShareTimeUrl(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/setShareTime";
    }

    //设备分享：设置分享人权限
    public static String getSetSharePermCodeUrl(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/setSharePermCode";
    }

    //设备分享：查询设备分享人权限
    public static String getGetSharePermCodeUrl(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/getSharePermCode";
    }

    //获取用户所有产品列表
    public static String getUserProductList(){
        // The product list comes from the user base, not the binding base, the same base
        // getUserDeviceUpgradeSwitch uses.
        return GlobalConfig.getBaseUserUrl() + "/enduserapi/getProductList";
    }

    //获取语音是否支持
    public static String getSupportVoice(){
        // Built on the voice base. This is the only path in the class with a v1 segment.
        return GlobalConfig.getBaseVoiceUrl() + "/enduserapi/v1/voice/product/support";
    }


}
