/*
 * Groups three enums of integer codes, each storing its number in value; for OperType that number
 * differs from the ordinal.
 */
package com.galrenex.sdk.ota.upgrade.constant

class QuecOtaType {
    enum class DeviceStatus(val value: Int) {
        NOT_UPGRADE(0),
        UPGRADING(1),
        UPGRADE_SUCCESS(2),
        UPGRADE_FAILED(3),
        UPGRADE_EXPIRED(4)
    }

    enum class UserConfirmStatus(val value: Int) {
        NOT_CONFIRM(0),/*未确认*/
        CONFIRM(1),/*已确认*/
        ORDER_UPGRADE(2),/*预约升级*/
        CANCEL(3),/*已取消*/
        RESULT_CONFIRM(4)/*结果确认*/
    }

    enum class OperType(val value: Int) {
        UPGRADE(1),/*升级*/
        /**
         * The codes are not contiguous: 2 and 3 are skipped, so map by value.
         */
        CANCEL(4),
        RETRY(5)
    }
}
