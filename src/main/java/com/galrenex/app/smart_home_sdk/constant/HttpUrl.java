/*
 * Builds endpoint URLs for family, room, member, device group and binding calls by appending a
 * fixed /enduserapi path to a base URL from GlobalConfig. Each method reads the base at call time,
 * so a base changed in GlobalConfig shows up in the next URL built. Nothing is cached or
 * validated.
 */
package com.galrenex.app.smart_home_sdk.constant;

import com.galrenex.app.common.tools.utils.GlobalConfig;

public class HttpUrl {
    /**
     * For a base B, this returns B/enduserapi/addFamily; if B ends with a slash the result holds a
     * double slash, since no trimming is done.
     */
    public static String getAddFamily(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/addFamily";
    }


    public static String getSetFamily(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/setFamily";
    }

    public static String getDeleteFamily(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/deleteFamily";
    }
    /**
     * Methods named getGet keep the endpoint's own leading get, so getGetCurrentFamily maps to
     * /enduserapi/getCurrentFamily.
     */
    public static String getGetCurrentFamily(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/getCurrentFamily";
    }
    public static String getGetFamilyList(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/getFamilyList";
    }
    public static String getLeaveFamily(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/leaveFamily";
    }
    public static String getInviteFamilyMember(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/inviteFamilyMember";
    }

    /**
     * Invite handling shares the family base URL with the member and room endpoints below.
     */
    public static String getFamilyMemberInviteHandle(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/familyMemberInviteHandle";
    }
    public static String getGetFamilyMemberList(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/getFamilyMemberList";
    }
    public static String getSetFamilyMemberName(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/setFamilyMemberName";
    }
    public static String getDeleteFamilyMember(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/deleteFamilyMember";
    }
    public static String getAddFamilyRoom(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/addFamilyRoom";
    }
    public static String getGetFamilyRoomList(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/getFamilyRoomList";
    }
    public static String getDeleteFamilyRoom(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/deleteFamilyRoom";
    }
    public static String getSetFamilyRoom(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/setFamilyRoom";
    }
    public static String getGetFamilyRoomDeviceList(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/getFamilyRoomDeviceList";
    }

    /**
     * Room ordering uses the same family base as the other room endpoints.
     */
    public static String getSetFamilyRoomSort(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/setFamilyRoomSort";
    }

    public static  String getAddDeviceInFamilyRoom(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/addDeviceInFamilyRoom";
    }
    public static String getEnabledFamilyMode(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/enabledFamilyMode";
    }
    public static String getGetFamilyModeConfig(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/getFamilyModeConfig";
    }
    public static String getEnabledAutoSwitch(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/enabledAutoSwitch";
    }

    /**
     * Common-used device list, add and delete all resolve against the family base URL.
     */
    public static String getGetCommonUsedDeviceList(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/getCommonUsedDeviceList";
    }

    public static String getAddCommonUsedDevice(){
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/addCommonUsedDevice";
    }

    public static String getDeleteCommonUsedDevice(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/deleteCommonUsedDevice";
    }

    public static String getSetFamilyMemberRole(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/setFamilyMemberRole";
    }

    public static String getGetFamilyInviteList(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/getFamilyInviteList";
    }

    public static String getGetFamilyDeviceList(){
        return GlobalConfig.getBaseFamilyUrl() + "/enduserapi/getFamilyDeviceList";
    }
    /**
     * Unlike the family endpoints, group listing is built on GlobalConfig's device group base, so
     * the two may point at different hosts.
     */
    public static String getGetFamilyGroupList(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/getFamilyGroupList";
    }
    /**
     * Serial-number binding uses the separate binding base URL.
     */
    public static String getBindDeviceSn(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/bindDeviceSn";
    }
    /**
     * Group creation uses the device group base.
     */
    public static String getAddDeviceGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/addDeviceGroup";
    }
    /**
     * Wi-Fi binding shares the binding base with getBindDeviceSn.
     */
    public static String getBindDeviceWifi(){
        return GlobalConfig.getBaseBindingUrl() + "/enduserapi/bindDeviceWifi";
    }

    /**
     * Built on the device group base, like the other group endpoints.
     */
    public static String getGetDeviceListByNotInDeviceGroup(){
        return GlobalConfig.getBaseDeviceGroupUrl() + "/enduserapi/getDeviceListByNotInDeviceGroup";
    }

    //设置设备信息
    public static String getSetDeviceInfo(){
        // Device info is set through the family base, not the binding or device group base.
        return GlobalConfig.getBaseFamilyUrl() +"/enduserapi/setDeviceInfo";
    }

}
