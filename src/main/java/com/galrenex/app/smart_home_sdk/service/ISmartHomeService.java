/*
 * Declares the deprecated smart-home operations over families, rooms, members, invites,
 * common-used devices, device groups, device binding and family mode. Every method returns void
 * and takes an IHttpCallBack as its last parameter, so outcomes reach the caller only through that
 * callback. Paging arguments appear as index and pageSize, but their order varies between methods,
 * and because both are int a swapped pair still compiles.
 */
package com.galrenex.app.smart_home_sdk.service;

import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.smart_home_sdk.bean.CommonUsedDeviceParam;
import com.galrenex.app.smart_home_sdk.bean.CreateFamily;
import com.galrenex.app.smart_home_sdk.bean.DeviceInfo;
import com.galrenex.app.smart_home_sdk.bean.FamilyDevice;
import com.galrenex.app.smart_home_sdk.bean.InviteFamily;
import com.galrenex.app.smart_home_sdk.bean.MoveDeviceToRoom;
import com.galrenex.app.smart_home_sdk.bean.RoomSort;
import com.galrenex.app.smart_home_sdk.devicebean.BindWifi;
import com.galrenex.app.smart_home_sdk.devicebean.BindWifiBitmask;
import com.galrenex.app.smart_home_sdk.devicebean.DeviceGroup;

import java.util.List;

/**
 * 智能家居能力接口
 */
@Deprecated
public interface ISmartHomeService {


   /**
    * 获取用户家庭列表
    */
   void getFamilyList(String familyId, int current, int  pageSize, IHttpCallBack iHttpCallBack) ;

   /**
    * Name, address and description are passed as separate strings alongside familyId rather than
    * in a bean.
    */
   void setFamily(String familyId, String name,String address,String description , IHttpCallBack iHttpCallBack) ;

   void deleteFamily(String familyId, IHttpCallBack iHttpCallBack) ;

   void leaveFamily(String familyId, IHttpCallBack iHttpCallBack) ;
   /**
    * 绑定/注册设备
    */
   void bindDeviceSn(String pk, String dk, String familyId,String authCode, IHttpCallBack iHttpCallBack) ;

   void bindDeviceByWifi(BindWifi bindWifi, IHttpCallBack iHttpCallBack) ;

   /**
    * Has the same shape as bindDeviceByWifi but takes a BindWifiBitmask, the bean that carries a
    * capabilities bitmask and a deviceName.
    */
   void bindDeviceByWifiWithBitMask(BindWifiBitmask bindWifi, IHttpCallBack iHttpCallBack);


   /**
    * Here index is a String, unlike the int index taken by the paged list methods below.
    */
   void getCurrentFamily(String familyId, String index, IHttpCallBack iHttpCallBack) ;

   void getFamilyDeviceList(FamilyDevice familyDevice, IHttpCallBack iHttpCallBack);

   /**
    * Takes index before pageSize, and the first argument is a plain String despite its name.
    */
   void getFamilyRoomList(String beanParam, int  index, int  pageSize, IHttpCallBack iHttpCallBack) ;

   /**
    * Takes pageSize before index, the reverse of getFamilyRoomList, so callers must match this
    * order.
    */
   void getFamilyRoomDeviceList(String roomId, int  pageSize, int  index, IHttpCallBack iHttpCallBack) ;

   /**
    * This overload adds an all flag before the same pageSize, index pair.
    */
   void getFamilyRoomDeviceList(String roomId, boolean all, int pageSize, int index, IHttpCallBack httpCallback);

   void getFamilyGroupList( String beanParam, int  index, int  pageSize, IHttpCallBack iHttpCallBack) ;

   void getFamilyMemberList(String beanParam, int  index, int  pageSize, IHttpCallBack iHttpCallBack) ;

   void getFamilyInviteList(int  index, int  pageSize, IHttpCallBack iHttpCallBack) ;

   /**
    * This overload has no needAll, while the other form inserts needAll between index and
    * pageSize.
    */
   void getCommonUsedDeviceList(String familyId, int  index, int  pageSize, IHttpCallBack iHttpCallBack) ;
    /**
     * 获取常用设备列表
     */
   void getCommonUsedDeviceList(String familyId, int index, boolean needAll, int pageSize, IHttpCallBack iHttpCallBack);

   void setFamilyMemberName(String familyId, String memberId, String memberName, IHttpCallBack iHttpCallBack) ;

   void setFamilyMemberRole(String familyId, String memberId, String roles, IHttpCallBack iHttpCallBack) ;

   void setFamilyRoom(String familyId, String roomName, IHttpCallBack iHttpCallBack) ;

   void setFamilyRoomSort(List<RoomSort> beanParam, IHttpCallBack iHttpCallBack) ;

   void setDeviceInfo(List<DeviceInfo> beanParam, IHttpCallBack iHttpCallBack) ;

   void addFamily( CreateFamily bean, IHttpCallBack iHttpCallBack) ;

   void inviteFamilyMember(InviteFamily beanParam, IHttpCallBack iHttpCallBack) ;

   void deleteFamilyMember(String familyId, String memberId, IHttpCallBack iHttpCallBack) ;

   void addFamilyRoom(String familyId, String roomName, IHttpCallBack iHttpCallBack) ;

   void deleteFamilyRoom(List<String> beanParam, IHttpCallBack iHttpCallBack) ;

   void familyMemberInviteHandle(String familyInviteId, int handleStatus, IHttpCallBack iHttpCallBack) ;

   void addDeviceGroup(DeviceGroup bean, IHttpCallBack iHttpCallBack) ;

   /**
    * The paging arguments come first here, before familyId and groupId.
    */
   void getDeviceListByNotInDeviceGroup(int  index, int  pageSize, String familyId, String groupId, IHttpCallBack iHttpCallBack) ;

   void addDeviceInFamilyRoom(List<MoveDeviceToRoom> beanParam, IHttpCallBack iHttpCallBack) ;

   void addCommonUsedDevice(CommonUsedDeviceParam bean, IHttpCallBack iHttpCallBack) ;

   void deleteCommonUsedDevice(CommonUsedDeviceParam bean, IHttpCallBack iHttpCallBack) ;

   void getFamilyModeConfig( IHttpCallBack iHttpCallBack) ;

   /**
    * Takes a boxed Boolean, so null can be passed as well as true or false.
    */
   void enabledFamilyMode(Boolean beanParam, IHttpCallBack iHttpCallBack) ;

   void enabledAutoSwitch(Boolean beanParam, IHttpCallBack iHttpCallBack) ;

}
