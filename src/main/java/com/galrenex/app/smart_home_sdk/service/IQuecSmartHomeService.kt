package com.galrenex.app.smart_home_sdk.service

import com.galrenex.app.smart_home_sdk.bean.CommonDevice
import com.galrenex.app.smart_home_sdk.bean.OperateDeviceListRespModel
import com.galrenex.app.smart_home_sdk.bean.QuecAddDeviceEnterModel
import com.galrenex.app.smart_home_sdk.bean.QuecDeviceEnterModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyAddDeviceModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyDeviceGroupInfoModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyDeviceGroupModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyDeviceListParamsModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyMemberItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyModeConfigModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyParamModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyRoomItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilySetDeviceModel
import com.galrenex.app.smart_home_sdk.bean.QuecInviteFamilyMemberParamModel
import com.galrenex.app.smart_home_sdk.bean.QuecInviteItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecSetDeviceInfoModel
import com.galrenex.app.smart_home_sdk.bean.QuecSortDeviceEnterModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse

interface IQuecSmartHomeService {

    /**
     * 设置当前家庭数据
     */
    fun setCurrentFamilyInfo(family: QuecFamilyItemModel)

    /**
     * 检测家庭模式功能是否开放
     * @param callback QuecCallback<QuecFamilyModeConfigModel>
     */
    fun getFamilyModeConfig(callback: QuecCallback<QuecFamilyModeConfigModel>)

    /**
     * 开启或关闭家庭模式
     * @param familyMode Boolean true:开启 false:关闭
     * @param callback QuecCallback<Unit>
     */
    fun enabledFamilyMode(familyMode: Boolean, callback: QuecCallback<Unit>)

    /**
     * 开启或关闭家庭自动切换模式
     * @param autoSwitch Boolean true：开启 false:关闭
     * @param callback QuecCallback<Unit>
     */
    fun enabledAutoSwitch(autoSwitch: Boolean, callback: QuecCallback<Unit>)

    /**
     * 家庭模式中，获取家庭列表
     * @param callback QuecCallback<QuecPageResponse<QuecFamilyItemModel>>
     */
    fun getFamilyList(role: String?, pageNumber: Int, pageSize: Int, callback: QuecCallback<QuecPageResponse<QuecFamilyItemModel>>)

    /**
     * 切换家庭时，或者定位切换家庭时，调用该接口。需要传递所选家庭的fid
     * @param fid String
     * @param currentCoordinates String
     * @param callback QuecCallback<QuecFamilyItemModel?>
     */
    fun getCurrentFamily(fid: String?, currentCoordinates: String?, callback: QuecCallback<QuecFamilyItemModel>)

    /**
     * 创建新的智能家庭
     * @param callback QuecCallback<Unit>
     */
    fun addFamily(familyParamModel: QuecFamilyParamModel, callback: QuecCallback<Unit>)

    /**
     * 更新家庭信息
     * @param familyParamModel QuecFamilyParamModel
     * @param callback QuecCallback<Unit>
     */
    fun setFamily(familyParamModel: QuecFamilyParamModel, callback: QuecCallback<Unit>)

    /**
     * 删除智能家庭
     * @param callback QuecCallback<Unit>
     */
    fun deleteFamily(fid: String, callback: QuecCallback<Unit>)

    /**
     * 离开指定智能家庭
     * @param fid String
     * @param callback QuecCallback<Unit>
     */
    fun leaveFamily(fid: String, callback: QuecCallback<Unit>)

    /**
     * 通过家庭id，查询家庭中成员列表
     * @param fid String
     * @param callback QuecCallback<QuecPageResponse<QuecFamilyMemberItemModel>>
     */
    fun getFamilyMemberList(fid:String, pageNumber: Int, pageSize: Int, callback: QuecCallback<QuecPageResponse<QuecFamilyMemberItemModel>>)

    /**
     * 获取云端家庭房间列表
     * @param fid String
     * @param callback QuecCallback<QuecPageResponse<QuecFamilyRoomItemModel>>
     */
    fun getFamilyRoomList(fid:String, pageNumber: Int, pageSize: Int, callback: QuecCallback<QuecPageResponse<QuecFamilyRoomItemModel>>)

    /**
     * 查询家庭邀请列表
     * @param callback QuecCallback<QuecPageResponse<QuecInviteItemModel>>
     */
    fun getFamilyInviteList(pageNumber: Int, pageSize: Int, callback: QuecCallback<QuecPageResponse<QuecInviteItemModel>>)

    /**
     * 通过家庭id和新的房间名称,创建家庭房间
     * @param fid String
     * @param callback QuecCallback<Unit>
     */
    fun addFamilyRoom(fid: String, roomName: String, callback: QuecCallback<Unit>)

    /**
     * 删除家庭房间
     * @param fridList List<String>
     * @param callback QuecCallback<Unit>
     */
    fun deleteFamilyRooms(fridList: List<String>, callback: QuecCallback<Unit>)

    /**
     * 修改家庭房间
     * @param frid String
     * @param roomName String
     * @param callback QuecCallback<Unit>
     */
    fun setFamilyRoom(frid: String, roomName: String, callback: QuecCallback<Unit>)

    /**
     * 修改家庭房间排序
     * @param roomSortList List<QuecSortDeviceEnterModel>
     * @param callback QuecCallback<Unit>
     */
    fun setFamilyRoomSort(roomSortList: List<QuecSortDeviceEnterModel>, callback: QuecCallback<Unit>)

    /**
     * 邀请家庭成员
     * @param inviteModel QuecInviteFamilyMemberParamModel
     * @param callback QuecCallback<Unit>
     */
    fun inviteFamilyMember(inviteModel: QuecInviteFamilyMemberParamModel, callback: QuecCallback<Unit>)

    /**
     * 设置成员管理员身份
     * @param fid String
     * @param memberUid String
     * @param memberRole String
     * @param callback QuecCallback<Unit>
     */
    fun setFamilyMemberRole(fid: String, memberUid: String, memberRole: String, callback: QuecCallback<Unit>)

    /**
     * 通过fid家庭id和memberUid用户id，移除家庭成员
     * @param fid String
     * @param memberUid String
     * @param callback QuecCallback<Unit>
     */
    fun deleteFamilyMember(fid: String, memberUid: String, callback: QuecCallback<Unit>)

    /**
     * 修改家庭成员名称
     * @param fid String
     * @param memberUid String
     * @param memberName String
     * @param callback QuecCallback<Unit>
     */
    fun setFamilyMemberName(fid: String, memberUid: String, memberName: String, callback: QuecCallback<Unit>)

    /**
     * 家庭成员处理邀请 1：同意 0：忽略
     * @param fid String
     * @param decide Int
     * @param callback QuecCallback<Unit>
     */
    fun familyMemberInviteHandle(fid: String, decide: Int, callback: QuecCallback<Unit>)

    /**
     * 获取家庭房间里面的设备列表
     * @param frid String 房间ID
     * @param callback QuecCallback<QuecPageResponse<QuecDeviceModel>> 返回数据
     */
    fun getFamilyRoomDeviceList(
        frid: String,
        pageNumber: Int, pageSize: Int,
        isGroupDeviceShow: Boolean,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>)

    /**
     *  获取设备分组列表
     * @param fid String 家庭ID
     * @param callback QuecCallback<QuecPageResponse<QuecFamilyDeviceGroupInfoModel>> 返回数据
     */
    fun getFamilyGroupList(fid: String, pageNumber: Int, pageSize: Int, callback: QuecCallback<QuecPageResponse<QuecFamilyDeviceGroupInfoModel>>)

    /**
     * 获取全部设备列表
     * @param params QuecFamilyDeviceListParamsModel 查询参数
     * @param callback QuecCallback<QuecPageResponse<QuecDeviceModel>> 返回数据
     */
    fun getFamilyDeviceList(params: QuecFamilyDeviceListParamsModel, callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>)

    /**
     * 获取不在设备分组里面的设备列表
     * @param callback QuecCallback<QuecPageResponse<QuecDeviceModel>> 返回数据
     */
    fun getDeviceListByNotInDeviceGroup(fid: String, pageNumber: Int, pageSize: Int, groupId: String, callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>)

    /**
     * 设置设备信息，如分配设备到房间，重命名设备等功能
     * @param modelArray List<QuecSetDeviceInfoModel?>
     * @param callback QuecCallback<QuecFamilySetDeviceModel?>
     */
    fun setDeviceInfo(modelArray: List<QuecSetDeviceInfoModel>, callback: QuecCallback<QuecFamilySetDeviceModel>)

    /**
     * 添加家庭房间设备
     * @param deviceList List<QuecAddDeviceEnterModel>
     * @param callback QuecCallback<QuecFamilyAddDeviceModel?>
     */
    fun addDeviceInFamilyRoom(deviceList: List<QuecAddDeviceEnterModel>, callback: QuecCallback<QuecFamilyAddDeviceModel>)

    /**
     * 添加设备分组
     * @param groupInfoModel QuecFamilyDeviceGroupModel?
     * @param callback QuecCallback<Unit?>
     */
    fun addFamilyDeviceGroup(groupInfoModel: QuecFamilyDeviceGroupModel, callback: QuecCallback<Unit>)

    /**
     * 删除常用设备
     * @param fid String
     * @param deviceList List<CommonDevice>
     * @param callback QuecCallback<OperateDeviceListRespModel?>
     */
    fun deleteCommonUsedDevice(fid: String, deviceList: List<CommonDevice>, callback: QuecCallback<OperateDeviceListRespModel>)

    /**
     * 增加常用设备
     * @param fid String
     * @param deviceList List<QuecDeviceEnterModel>
     * @param callback QuecCallback<OperateDeviceListRespModel?>
     */
    fun addCommonUsedDevice(fid: String, deviceList: List<QuecDeviceEnterModel>, callback: QuecCallback<OperateDeviceListRespModel>)

    /**
     * 查询常用设备
     * @param fid String
     * @param callback QuecCallback<QuecPageResponse<QuecDeviceModel>>
     */
    fun getCommonUsedDeviceList(fid: String, pageNumber: Int, pageSize: Int,
                                isGroupDeviceShow: Boolean, callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>)
}
