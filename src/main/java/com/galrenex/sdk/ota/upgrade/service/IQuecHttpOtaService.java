package com.galrenex.sdk.ota.upgrade.service;

import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.sdk.ota.upgrade.model.UpgradeDeviceBean;
import com.galrenex.sdk.ota.upgrade.model.UpgradePlan;

import java.util.List;

/**
 * OTA queries for the logged-in user. Every call reports back through IHttpCallBack instead of
 * returning a value.
 */
public interface IQuecHttpOtaService {

    /**
     * Asks whether the user identified by fid has any device with an upgrade available.
     */
    void getUserIsHaveDeviceUpgrade(String fid, IHttpCallBack httpCallBack);

    /**
     * 获取登陆用户有升级计划的设备列表.
     *
     * @param fid         登陆用户的id.
     * @param page        分页.
     * @param pageSize    一页多少条数据.
     * @param httpCallBack httpCallBack 回调.
     */
    void getUpgradePlanDeviceList(String fid, int page, int pageSize, IHttpCallBack httpCallBack);

    /**
     * 获取设备升级的计划信息.
     *
     * @param pk pk:product key.
     */
    void getDeviceUpgradePlan(String dk, String pk, IHttpCallBack httpCallBack);

    /**
     * 用户确认升级,后台会进行升级调度.
     *
     * @param deviceList deviceList 列表.
     */
    void userBatchConfirmUpgradeWithList(List<UpgradePlan> deviceList, IHttpCallBack httpCallBack);

    /**
     * 设备列表的升级状态详细信息查询.
     *
     * @param deviceList app需要确认用户是否已经登录，具体见接入文档.
     */
    void getBatchUpgradeDetailsWithList(List<UpgradeDeviceBean> deviceList, IHttpCallBack httpCallBack);
}
