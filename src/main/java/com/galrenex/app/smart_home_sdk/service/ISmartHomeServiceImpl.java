/*
 * Implements the family, room, member and device calls of ISmartHomeService. Each call turns its
 * arguments into a string-to-string parameter map and passes it, together with a URL from HttpUrl
 * and an HTTP method, to the HttpServiceManager obtained from HttpServiceFactory. Parameters are
 * built in one of three ways: keys put directly or through MapUtils.setMapValue, a whole bean or
 * list serialized by JsonUtils.toJsonString under the single key "json", or a bean converted by
 * JsonUtils.toMapString. Each request gets a new AbstractHttpCallBack that relays the raw response
 * string to the caller's onSuccess and any Throwable to onFail, without parsing either. The class
 * has no fields, so calls share no state and need no particular order, and two overloads just
 * delegate with isGroupDeviceShow set to false.
 */
package com.galrenex.app.smart_home_sdk.service;

import com.galrenex.app.quecnetwork.http.RequestMethod;
import com.galrenex.app.quecnetwork.httpservice.AbstractHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.app.smart_home_sdk.bean.CommonUsedDeviceParam;
import com.galrenex.app.smart_home_sdk.bean.CreateFamily;
import com.galrenex.app.smart_home_sdk.bean.DeviceInfo;
import com.galrenex.app.smart_home_sdk.bean.FamilyDevice;
import com.galrenex.app.smart_home_sdk.bean.InviteFamily;
import com.galrenex.app.smart_home_sdk.bean.MoveDeviceToRoom;
import com.galrenex.app.smart_home_sdk.bean.RoomSort;
import com.galrenex.app.smart_home_sdk.constant.HttpUrl;
import com.galrenex.app.smart_home_sdk.devicebean.BindWifi;
import com.galrenex.app.smart_home_sdk.devicebean.BindWifiBitmask;
import com.galrenex.app.smart_home_sdk.devicebean.DeviceGroup;
import com.galrenex.app.smart_home_sdk.utils.JsonUtils;
import com.galrenex.app.smart_home_sdk.utils.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method here returns void and reports its outcome only through the supplied IHttpCallBack,
 * so a caller learns the result from onSuccess or onFail, never from the return.
 */
@Deprecated
public class ISmartHomeServiceImpl implements ISmartHomeService {


    /**
     * 添加家庭
     *
     * @param createFamily
     * @param mCallBack
     */
    @Override
    public void addFamily(CreateFamily createFamily, IHttpCallBack mCallBack) {
        // A fresh map is built on every call, so concurrent requests never share parameter state;
        // it holds one entry, the whole CreateFamily serialized as JSON, so the field names sent
        // come from that bean rather than from keys chosen here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("json", JsonUtils.toJsonString(createFamily));
        // The service is looked up from the factory on each call rather than kept in a field, so
        // this class keeps no reference between requests; the URL comes from HttpUrl and the
        // method is POST.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getAddFamily(), RequestMethod.POST,
                map, new AbstractHttpCallBack<String>() {
                    // The String type argument means the response is delivered as text; it is
                    // forwarded unchanged, so any JSON parsing or status-code check is the
                    // caller's job.
                    @Override
                    public void processStringCallBack(String msg) {
                        // The caller's callback is captured by this anonymous class and is not
                        // null-checked here; it is first dereferenced only when a response or
                        // failure is delivered.
                        mCallBack.onSuccess(msg);
                    }

                    // Failures from the HTTP layer arrive as a Throwable and are passed through
                    // untouched, so the caller sees the original exception type and message.
                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 设置家庭信息
     *
     * @param fid
     * @param familyName
     * @param familyLocation
     * @param familyCoordinates
     * @param mCallBack
     */
    @Override
    public void setFamily(String fid, String familyName, String familyLocation, String familyCoordinates, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // fid is put directly, so the key is always present, holding null if fid is null because
        // HashMap accepts null values; the three optional fields go through MapUtils.setMapValue
        // instead.
        map.put("fid", fid);
        MapUtils.setMapValue(map, "familyName", familyName);
        MapUtils.setMapValue(map, "familyLocation", familyLocation);
        MapUtils.setMapValue(map, "familyCoordinates", familyCoordinates);
        // Sent as PUT, so this updates an existing family identified by fid; for example
        // setFamily("f1", "Home", ...) carries fid="f1" alongside familyName and the other two
        // fields as handled by setMapValue.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getSetFamily(), RequestMethod.PUT,
                map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据家庭ID，删除家庭
     *
     * @param fid
     * @param mCallBack
     */
    @Override
    public void deleteFamily(String fid, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // fid is the only parameter, put directly, so a DELETE is issued even when fid is null,
        // and the response string is relayed as-is.
        map.put("fid", fid);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getDeleteFamily(),
                RequestMethod.DELETE, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据家庭ID，获取家庭详情
     *
     * @param fid
     * @param currentCoordinates
     * @param mCallBack
     */
    @Override
    public void getCurrentFamily(String fid, String currentCoordinates, IHttpCallBack mCallBack) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Unlike deleteFamily, fid here goes through MapUtils.setMapValue, as does
        // currentCoordinates, so neither key uses a direct put.
        MapUtils.setMapValue(map, "fid", fid);
        MapUtils.setMapValue(map, "currentCoordinates", currentCoordinates);
        // A GET, so the map carries the query values; the family details come back only as the raw
        // response string in onSuccess.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetCurrentFamily(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据角色查询家庭列表
     *
     * @param role     角色权限 OWNER（拥有者）、MANAGER（管理员）、 MEMBER（成员）、VISITOR（访客）
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getFamilyList(String role, int page, int pageSize, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // role is expected to be one of the role names listed in the Javadoc; it is not validated
        // here and passes through setMapValue as given.
        MapUtils.setMapValue(map, "role", role);
        // page and pageSize are primitive ints, so they are always present: page 1 and pageSize 10
        // become "1" and "10". No range check is made, so 0 or negative values reach the request
        // exactly as given.
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyList(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据家庭ID，退出当前家庭
     *
     * @param fid
     * @param mCallBack
     */
    @Override
    public void leaveFamily(String fid, IHttpCallBack mCallBack) {
        HashMap<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        // Uses DELETE like deleteFamily but a separate HttpUrl entry; fid, added through
        // setMapValue, is the only parameter.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getLeaveFamily(),
                RequestMethod.DELETE, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据家庭ID，邀请家庭成员
     *
     * @param inviteFamily
     * @param mCallBack
     */
    @Override
    public void inviteFamilyMember(InviteFamily inviteFamily, IHttpCallBack mCallBack) {
        // The parameter map comes entirely from JsonUtils.toMapString(inviteFamily) and no keys
        // are added here, unlike addFamily, which wraps its bean under a single "json" key.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getInviteFamilyMember(),
                RequestMethod.POST, JsonUtils.toMapString(inviteFamily), new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 家庭成员邀请的处理
     *
     * @param fid
     * @param decide
     * @param mCallBack
     */
    @Override
    public void familyMemberInviteHandle(String fid, int decide, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        // decide is an int sent as its decimal text, so 1 becomes "1"; which values mean accept or
        // decline is not decided in this method.
        map.put("decide", String.valueOf(decide));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getFamilyMemberInviteHandle(),
                RequestMethod.POST, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据家庭ID，获取家庭成员列表
     *
     * @param fid
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getFamilyMemberList(String fid, int page, int pageSize, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        // Paging follows the same pattern as getFamilyList: both ints are always sent as decimal
        // strings, next to fid from setMapValue.
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyMemberList(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 设置家庭成员名称
     *
     * @param fid
     * @param memberUid
     * @param memberName
     * @param mCallBack
     */
    @Override
    public void setFamilyMemberName(String fid, String memberUid, String memberName, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        // memberUid and memberName are put directly, so both keys are always present even when
        // null, while fid goes through setMapValue.
        map.put("memberUid", memberUid);
        map.put("memberName", memberName);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getSetFamilyMemberName(),
                RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 删除家庭成员
     *
     * @param fid
     * @param memberUid
     * @param mCallBack
     */
    @Override
    public void deleteFamilyMember(String fid, String memberUid, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        // The member to remove is named by memberUid within family fid; memberUid is always
        // present in the map, while fid depends on setMapValue.
        map.put("memberUid", memberUid);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getDeleteFamilyMember(),
                RequestMethod.DELETE, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 添加房间
     *
     * @param fid
     * @param roomName
     * @param mCallBack
     */
    @Override
    public void addFamilyRoom(String fid, String roomName, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        // roomName is put directly and so is always present; the new room belongs to the family
        // given by fid, and the request is a POST.
        map.put("roomName", roomName);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getAddFamilyRoom(),
                RequestMethod.POST, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据家庭ID，获取房间列表
     *
     * @param fid
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getFamilyRoomList(String fid, int page, int pageSize, IHttpCallBack mCallBack) {
        // Same paging scheme as the other list calls, with fid identifying whose rooms are listed;
        // page and pageSize are always sent.
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyRoomList(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 删除家庭房间
     *
     * @param frids
     * @param mCallBack
     */
    @Override
    public void deleteFamilyRoom(List<String> frids, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // The whole list of room IDs is serialized into one "json" entry, so several rooms are
        // deleted with a single DELETE request; an empty list is not rejected here and is still
        // sent.
        map.put("json", JsonUtils.toJsonString(frids));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getDeleteFamilyRoom(),
                RequestMethod.DELETE, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 设置家庭房间
     *
     * @param frid
     * @param roomName
     * @param mCallBack
     */
    @Override
    public void setFamilyRoom(String frid, String roomName, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // Keyed by frid, the room ID, rather than fid, so only the room is identified and no
        // family ID is sent; roomName is always present.
        MapUtils.setMapValue(map, "frid", frid);
        map.put("roomName", roomName);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getSetFamilyRoom(),
                RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据房间ID，获取家庭下房间内的设备列表
     * @param frid
     * @param isGroupDeviceShow
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getFamilyRoomDeviceList(String frid,boolean isGroupDeviceShow, int page, int pageSize, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "frid", frid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        // The ternary writes the literal "true" or "false", the same text String.valueOf would
        // give; the four-argument overload below always sends "false".
        map.put("isGroupDeviceShow", isGroupDeviceShow ? "true" : "false");
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyRoomDeviceList(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据房间ID，获取家庭下房间内的设备列表
     * @param frid
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getFamilyRoomDeviceList(String frid, int page, int pageSize, IHttpCallBack mCallBack) {
        // Delegates with isGroupDeviceShow false, so getFamilyRoomDeviceList(r, 1, 20, cb) sends
        // page="1", pageSize="20" and isGroupDeviceShow="false" along with frid.
        getFamilyRoomDeviceList(frid,false,page,pageSize,mCallBack);

    }

    /**
     * 家庭房间排序
     *
     * @param roomSorts
     * @param mCallBack
     */
    @Override
    public void setFamilyRoomSort(List<RoomSort> roomSorts, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // The ordering is carried by the RoomSort entries themselves; the list is serialized in
        // one piece and sent by PUT, so whatever subset of rooms is passed is sent as given.
        map.put("json", JsonUtils.toJsonString(roomSorts));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getSetFamilyRoomSort(),
                RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 添加设备到家庭房间
     *
     * @param moveDeviceToRooms
     * @param mCallBack
     */
    @Override
    public void addDeviceInFamilyRoom(List<MoveDeviceToRoom> moveDeviceToRooms, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // Each MoveDeviceToRoom entry describes one device move, and the whole list travels in one
        // "json" entry, so a batch of moves is a single POST rather than one request per device.
        map.put("json", JsonUtils.toJsonString(moveDeviceToRooms));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getAddDeviceInFamilyRoom(),
                RequestMethod.POST, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 启用或禁用家庭模式
     * @param enabled
     * @param mCallBack
     */
    @Override
    public void enabledFamilyMode(Boolean enabled, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // enabled is a boxed Boolean, so String.valueOf uses its Object overload: TRUE gives
        // "true", FALSE gives "false" and null gives the text "null" instead of throwing.
        map.put("enabled", String.valueOf(enabled));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getEnabledFamilyMode(),
                RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 获取家庭模式配置信息
     *
     * @param mCallBack
     */
    @Override
    public void getFamilyModeConfig(IHttpCallBack mCallBack) {
        // No parameters are needed, so an empty map is passed rather than null.
        HashMap<String, String> map = new HashMap<String, String>();
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyModeConfig(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 是否启用自动切换家庭
     *
     * @param enabled
     * @param mCallBack
     */
    @Override
    public void enabledAutoSwitch(Boolean enabled, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // As with enabledFamilyMode, the Boolean is sent as text, so a null argument becomes the
        // string "null"; the request is a PUT.
        map.put("enabled", String.valueOf(enabled));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getEnabledAutoSwitch(),
                RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }


    /**
     * 根据家庭ID，获取家庭下常用的设备列表
     *
     * @param fid
     * @param page
     * @param isGroupDeviceShow 是否显示分组
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getCommonUsedDeviceList(String fid, int page, boolean isGroupDeviceShow, int pageSize, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        MapUtils.setMapValue(map, "fid", fid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        // The argument order here is fid, page, isGroupDeviceShow, pageSize, which differs from
        // getFamilyRoomDeviceList, where the flag comes before page; positional calls must follow
        // each method's own order.
        map.put("isGroupDeviceShow", isGroupDeviceShow ? "true" : "false");
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetCommonUsedDeviceList(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     *  根据家庭ID，获取家庭下常用的设备列表,不显示分组
     *
     * @param fid
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getCommonUsedDeviceList(String fid, int page, int pageSize, IHttpCallBack mCallBack) {
        // Passes false for isGroupDeviceShow, so this overload always sends "false" and otherwise
        // matches the five-argument call.
        getCommonUsedDeviceList(fid, page, false, pageSize, mCallBack);
    }

    /**
     * 添加常用设备
     *
     * @param cParam
     * @param mCallBack
     */
    @Override
    public void addCommonUsedDevice(CommonUsedDeviceParam cParam, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // The whole CommonUsedDeviceParam is serialized under "json"; deleteCommonUsedDevice below
        // takes the same bean type with the same serialization.
        map.put("json", JsonUtils.toJsonString(cParam));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getAddCommonUsedDevice(),
                RequestMethod.POST, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 删除常用设备
     *
     * @param cParam
     * @param mCallBack
     */
    @Override
    public void deleteCommonUsedDevice(CommonUsedDeviceParam cParam, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // Only the URL and the DELETE method differ from addCommonUsedDevice; the parameter map is
        // built the same way.
        map.put("json", JsonUtils.toJsonString(cParam));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getDeleteCommonUsedDevice(),
                RequestMethod.DELETE, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 设置家庭成员角色
     * @param fid  家庭ID
     * @param memberUid  家庭成员的UID
     * @param memberRole 成员角色，仅允许：管理员、成员、访客
     * @param mCallBack
     */
    @Override
    public void setFamilyMemberRole(String fid, String memberUid, String memberRole, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // All three values, fid included, are put directly, so every key is present even when its
        // value is null; the allowed role names in the Javadoc are not checked here.
        map.put("fid", fid);
        map.put("memberUid", memberUid);
        map.put("memberRole", memberRole);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getSetFamilyMemberRole(),
                RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     *  获取当前用户所在家庭的邀请列表
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getFamilyInviteList(int page, int pageSize, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // No family ID is sent; only the paging values go in the map, so the list is scoped by the
        // request context rather than by any parameter built here.
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyInviteList(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据参数获取家庭设备信息列表
     * @param familyDevice
     * @param mCallBack
     */
    @Override
    public void getFamilyDeviceList(FamilyDevice familyDevice, IHttpCallBack mCallBack) {

        // A GET whose whole query map comes from JsonUtils.toMapString(familyDevice), so the
        // fields of the FamilyDevice bean alone decide what is sent.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyDeviceList(),
                RequestMethod.GET, JsonUtils.toMapString(familyDevice), new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据家庭ID，获取家庭分组列表
     * @param fid
     * @param page
     * @param pageSize
     * @param mCallBack
     */
    @Override
    public void getFamilyGroupList(String fid, int page, int pageSize, IHttpCallBack mCallBack) {
        Map<String, String> map = new HashMap<String, String>();
        // fid is put directly here, unlike getFamilyRoomList, so the key is always present; paging
        // is sent as decimal strings.
        map.put("fid", fid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetFamilyGroupList(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        mCallBack.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        mCallBack.onFail(ex);
                    }
                });
    }

    /**
     * 根据产品的key、设备的sn,绑定2.4G/BLE设备到家庭
     *
     * @param pk
     * @param sn
     * @param deviceName
     * @param fid
     * @param callback
     */
    @Override
    public void bindDeviceSn(String pk, String sn, String deviceName, String fid, IHttpCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        // pk and sn are put directly and are always present, while deviceName and fid go through
        // setMapValue, the same mix used by getDeviceListByNotInDeviceGroup.
        map.put("pk", pk);
        map.put("sn", sn);
        MapUtils.setMapValue(map,"deviceName", deviceName);
        MapUtils.setMapValue(map,"fid", fid);
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getBindDeviceSn(),
                RequestMethod.POST, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        // From this method on the callback parameter is named callback instead of
                        // mCallBack; the forwarding to onSuccess and onFail is unchanged.
                        callback.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        callback.onFail(ex);
                    }
                });
    }

    /**
     * 添加设备分组
     * @param deviceGroup
     * @param callback
     */
    @Override
    public void addDeviceGroup(DeviceGroup deviceGroup, IHttpCallBack callback) {
        // The DeviceGroup bean becomes the parameter map through toMapString, with no extra keys
        // added, and is sent by POST.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getAddDeviceGroup(),
                RequestMethod.POST, JsonUtils.toMapString(deviceGroup), new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        callback.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        callback.onFail(ex);
                    }
                });
    }

    /**
     * 通过WIFI绑定设备到家庭
     * @param bindWifi
     * @param callback
     */
    @Override
    public void bindDeviceByWifi(BindWifi bindWifi, IHttpCallBack callback) {
        // The BindWifi bean is converted by toMapString and posted to HttpUrl.getBindDeviceWifi().
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getBindDeviceWifi(),
                RequestMethod.POST, JsonUtils.toMapString(bindWifi), new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        callback.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        callback.onFail(ex);
                    }
                });
    }

    /**
     *通过WIFI绑定设备到家庭，位掩码方式获取productKey
     * @param bindWifi
     * @param callback
     */
    @Override
    public void bindDeviceByWifiWithBitMask(BindWifiBitmask bindWifi, IHttpCallBack callback) {
        // Posts to the same HttpUrl.getBindDeviceWifi() URL as bindDeviceByWifi; only the bean
        // differs, a BindWifiBitmask converted by toMapString, so the two requests differ only in
        // their parameters.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getBindDeviceWifi(),
                RequestMethod.POST, JsonUtils.toMapString(bindWifi), new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        callback.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        callback.onFail(ex);
                    }
                });
    }

    /**
     * 查询不在设备组的设备列表
     * @param page
     * @param pageSize
     * @param dgid
     * @param fid
     * @param callback
     */
    @Override
    public void getDeviceListByNotInDeviceGroup(int page, int pageSize, String dgid, String fid, IHttpCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        // dgid is put directly and is always present, while fid goes through setMapValue; this
        // method takes page and pageSize as its first arguments, unlike the other paged calls.
        map.put("dgid", dgid);
        MapUtils.setMapValue(map,"fid", fid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getGetDeviceListByNotInDeviceGroup(),
                RequestMethod.GET, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        callback.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        callback.onFail(ex);
                    }
                });
    }

    /**
     * 设置设备信息
     * @param list
     * @param callback
     */
    @Override
    public void setDeviceInfo(List<DeviceInfo> list, IHttpCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        // Information for several devices travels in one "json" entry by PUT; the list is
        // serialized as given, with one request for the whole batch rather than one per device.
        map.put("json", JsonUtils.toJsonString(list));
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getSetDeviceInfo(),
                RequestMethod.PUT, map, new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String msg) {
                        callback.onSuccess(msg);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        callback.onFail(ex);
                    }
                });

    }

}
