/*
 * Builds the endpoint URLs for group requests by joining a fixed path onto a base read from
 * GlobalConfig. Nothing is cached: every call reads the base again, so a base changed at runtime
 * shows up in the next URL built. Most paths hang off getBaseGroupDeviceUrl(), but the panel and
 * language URLs use GlobalConfig.BASE_BASE_URL with a /v2/category prefix instead.
 */
package com.galrenex.sdk.group.repository

import com.galrenex.app.common.tools.utils.GlobalConfig

object GroupBaseUrl {
    @JvmStatic
    fun BaseUrl(): String {
        return GlobalConfig.getBaseGroupDeviceUrl()
    }

    @JvmStatic
    fun AddGroupDeviceUrl(): String {
        // Plain string joining adds no separator handling, so a base ending in "/" yields a
        // doubled slash before enduserapi/addGroupDevice.
        return "${BaseUrl()}/enduserapi/addGroupDevice"
    }

    @JvmStatic
    fun EditGroupBasicUrl(): String {
        return "${BaseUrl()}/enduserapi/setGroupDeviceBasics"
    }

    @JvmStatic
    fun EditGroupUrl(): String {
        return "${BaseUrl()}/enduserapi/setGroupDeviceDeviceInfo"
    }

    @JvmStatic
    fun GroupDeviceInfoUrl(): String {
        return "${BaseUrl()}/enduserapi/groupDeviceInfo"
    }

    @JvmStatic
    fun CheckDeviceAddGroupUrl(): String {
        return "${BaseUrl()}/enduserapi/groupDeviceToBeAdded"
    }

    @JvmStatic
    fun OptionalDeviceListUrl(): String {
        return "${BaseUrl()}/enduserapi/groupDeviceOptionalDeviceList"
    }

    @JvmStatic
    fun GetGroupDeviceInfoUrl(): String {
        return "${BaseUrl()}/enduserapi/groupDeviceBasicsInfo"
    }

    /**
     * 批量添加常用群组
     */
    fun BatchAddCommonGroupDeviceUrl(): String {
        // From here on no function carries @JvmStatic, so Java callers must go through
        // GroupBaseUrl.INSTANCE to reach them.
        return "${BaseUrl()}/enduserapi/batchAddCommonGroupDevice"
    }

    /**
     * 批量移动群组到指定空间
     */
    fun BatchMovingGroupDeviceRoomUrl(): String {
        return "${BaseUrl()}/enduserapi/batchMovingGroupDeviceRoom"
    }

    /**
     * 批量删除群组
     */
    fun BatchDeleteGroupDeviceUrl(): String {
        return "${BaseUrl()}/enduserapi/batchDeleteGroupDevice"
    }


    //分享
    fun ShareGroupInfoUrl(): String {
        return "${BaseUrl()}/enduserapi/shareGroupDeviceInfo"
    }

    fun ShareGroupUserListUrl(): String {
        return "${BaseUrl()}/enduserapi/groupDeviceShareUserList"
    }

    fun ShareGroupUserAccept(): String {
        return "${BaseUrl()}/enduserapi/acceptanceGroupDeviceShare"
    }

    fun UnshareGroupUser(): String {
        return "${BaseUrl()}/enduserapi/unShareGroupDevice"
    }

    fun OwenUnshareGroupUser(): String {
        return "${BaseUrl()}/enduserapi/ownerUnShareGroupDevice"
    }

    //获取APP面板接口
    fun GroupPanelUrl(): String {
        // Joined with + onto the BASE_BASE_URL property, so this URL ignores
        // getBaseGroupDeviceUrl() and follows BASE_BASE_URL alone.
        return GlobalConfig.BASE_BASE_URL + "/v2/category/enduserapi/panel/getGroupPanelInfo"
    }

    //获取多语言文件下载地址
    fun GroupLanguageUrl(): String {
        return GlobalConfig.BASE_BASE_URL + "/v2/category/enduserapi/panel/getAppPanelI18n"
    }

    fun ControlGroup(): String {
        return "${BaseUrl()}/enduserapi/controlDevicesByGroupDevice"
    }

    fun GetDeviceGroupAttributes(): String {
        return "${BaseUrl()}/enduserapi/groupDevicePropertyValue"
    }

    fun GetGroupDeviceByShareCode(): String {
        return "${BaseUrl()}/enduserapi/getGroupDeviceByShareCode"
    }
}
