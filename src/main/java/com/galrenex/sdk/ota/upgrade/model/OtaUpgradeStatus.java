/*
 * Integer codes 0 to 5 for a device's upgrade state. The class holds only constants, and the
 * comments on codes 3 to 5 say which states they are entered from.
 */
package com.galrenex.sdk.ota.upgrade.model;

public class OtaUpgradeStatus {
    /**
     * 无升级.
     */
    public final static int NOT_UPGRADE = 0;
    /**
     * 正在升级中.
     */
    public final static int UPGRADING = 1;
    /**
     * 升级成功.
     */
    public final static int UPGRADE_SUCCESS = 2;
    /**
     * 升级失败，或者升级超时，由正在升级中变为该状态.
     */
    public final static int UPGRADE_FAILED = 3;
    /**
     * 无升级计划，但是设备处于非离线状态，由过了升级时间，由正在升级中/升级失败，变为该状态.
     */
    public final static int EXPIRED_IN_NOT_UPGRADE = 4;
    /**
     * 升级失败，由正在升级中、升级失败，变为该状态.
     */
    public final static int UPGRADE_FAILED_IN_NOT_UPGRADE = 5;
}
