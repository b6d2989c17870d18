/*
 * Pairs a pairing outcome type with the QuecError fields so it can be thrown or passed as an
 * error. code defaults to the type's number and subCode to -1, so
 * QuecPairErrorCode(Type.QUEC_PAIRING_NO_SSID) carries code 325. As a data class, its equality and
 * hashCode compare type, code, message, subCode and cause.
 */
package com.galrenex.sdk.smart.config.api.bean

import com.galrenex.basic.common.entity.QuecError

data class QuecPairErrorCode(val type: Type,
                             override val code: Int = type.code,
                             override val message: String? = null,
                             override val subCode: Int = -1,
                             override val cause: Throwable? = null
) : QuecError(code, message, subCode, cause) {

    /**
     * The codes run from 301 to 326 with no gaps, and the set also names waiting and success
     * states such as 301, 305, 308 and 309, so a QuecPairErrorCode does not always mean failure.
     */
    enum class Type(val code: Int) {
        QUEC_PAIRING_WAITING(301),              //添加中

        QUEC_PAIRING_BLE_CONNECTING(302),       //蓝牙连接模块
        QUEC_PAIRING_BLE_CONNECTED_FAIL(303),   //连接失败

        QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL(304),  //获取设备激活码失败, 部分低功耗芯片会在获取时断开

        QUEC_PAIRING_WIFI_BINDING_SUCCESS(305),          //绑定成功
        QUEC_PAIRING_WIFI_BINDING_FAIL(306),          //绑定失败


        QUEC_PAIRING_BLE_CODE_AUTH_FAIL(307),          //鉴权失败
        QUEC_PAIRING_BLE_CODE_AUTH_SUCCESS(308),          //鉴权成功

        QUEC_PAIRING_BLE_BINDING_SUCCESS(309),          //绑定成功
        /**
         * Declared before 310, so ordinal order differs from code order here; sort or compare by
         * code, not by ordinal.
         */
        QUEC_PAIRING_FAIL(311),                    //添加失败
        QUEC_PAIRING_BLE_BINDING_FAIL(310),
        QUEC_PAIRING_ALREADY_BOUND(312),           //设备已绑定
        QUEC_PAIRING_ROUTER_NOT_FOUND(313),        //蓝牙+Wi-Fi配网，搜不到路由器，搜索不到密码填入的ssid
        QUEC_PAIRING_WI_FI_CONNECT_FAIL(314),      //蓝牙+Wi-Fi配网，路由器、生命周期或限流，wifi连不上，必须是一对一的错误对应关系
        QUEC_PAIRING_WI_FI_BEACON_LOST(315),       //蓝牙+Wi-Fi配网，密码错误导致beacon frame, Channel变化
        QUEC_PAIRING_WI_FI_PASSWORD_ERROR(316),    //蓝牙+Wi-Fi配网，密码错误，密码输入错误
        QUEC_PAIRING_WI_FI_AP_NOT_FOUND(317),      //蓝牙+Wi-Fi配网，寻找不到ap
        QUEC_PAIRING_WI_FI_AUTH_FAIL(318),                   //蓝牙+Wi-Fi配网， auth失败
        QUEC_PAIRING_WI_FI_DHCP_FAIL(319),               //蓝牙+Wi-Fi配网，IP

        QUEC_PAIRING_CLOUD_CONNECT_FAIL(320), //蓝牙+Wi-Fi配网，上报code后云端连接失败
        QUEC_PAIRING_DEVICE_BIND_FAIL(321), //蓝牙+Wi-Fi配网，另外一个人已经绑定了无法通过adminCode再次绑定
        QUEC_PAIRING_WI_WFI_AP_IS_FULL(322), //蓝牙+Wi-Fi配网，路由器连接设备数已达上限
        QUEC_PAIRING_WI_WFI_BLACK_LISTED(323), //蓝牙+Wi-Fi配网，路由器设备黑名单
        QUEC_PAIRING_WI_WFI_NO_INTERNET(324), //蓝牙+Wi-Fi配网，wifi没有联网

        QUEC_PAIRING_NO_SSID(325),                   //未设置ssid信息
        QUEC_PAIRING_NET_CONFIG_REFUSED(326),                   //无法配网
    }

}
