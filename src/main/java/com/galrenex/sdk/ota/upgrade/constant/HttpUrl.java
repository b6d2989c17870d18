/*
 * Builds the OTA end-user API URLs by appending fixed paths to the base URL from GlobalConfig. The
 * base is read again on every call instead of being stored.
 */
package com.galrenex.sdk.ota.upgrade.constant;

import com.galrenex.app.common.tools.utils.GlobalConfig;

public class HttpUrl {

    public static String getUserIsHaveDeviceUpgrade() {
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getDeviceUpgradeNumber";
    }

    public static String getUpgradePlanDeviceList() {
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/haveUpgradePlanDeviceList";
    }

    public static String getDeviceUpgradePlan() {
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getDeviceUpgradePlan";
    }

    public static String userBatchConfirmUpgradeWithList() {
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/userBatchConfirmUpgrade";
    }

    public static String getBatchUpgradeDetailsWithList() {
        return GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/getBatchUpgradeDetails";
    }
}
