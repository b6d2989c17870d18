package com.galrenex.sdk.smart.config.bean

/**
 * Carries the failure category in type plus a subCode that defaults to zero. Being an Exception,
 * it can be thrown as well as passed around.
 */
public class NetConfigError(
    public var type: ErrorCode,
    public var subCode: Int = 0
) : Exception() {
    /**
     * Categories cover device discovery, WiFi joining, cloud connection, binding and refusal by
     * the device.
     */
    public enum class ErrorCode {
        /**常见错误，一般网络错误*/
        Common,

        /**无法连接到设备*/
        ConnectFail,

        /**未发现设备*/
        DeviceNotFound,

        /**WiFi SSID未设置*/
        WiFiSsidNotSet,

        /**未发现WiFi路由器*/
        RouterNotFound,

        /**WiFi连接失败*/
        WiFiConnectFail,

        /**WiFi信号丢失*/
        WiFiBeaconLost,

        /**WiFi密码错误*/
        WiFiPasswordError,

        /**WiFi：未发现AP*/
        WiFiAPNotFound,

        /**WiFi：认证失败*/
        WiFiAuthFail,

        /**WiFi DHCP 失败*/
        WiFiDHCPFail,

        /**设备连接不上IOT平台*/
        CloudConnectFail,

        /**设备绑定IOT平台失败*/
        DeviceBindFail,

        /**WiFi：已达到路由最大连接数*/
        WiFiAPIsFull,

        /**路由器黑名单限制*/
        WiFiBlacklisted,

        ///连接不上公网
        WiFiNoInternet,

        /**设备拒绝配网*/
        NetConfigRefused
    }
}
