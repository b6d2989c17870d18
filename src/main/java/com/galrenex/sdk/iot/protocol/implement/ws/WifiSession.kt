/*
 * Binds a Session to the Q_LAN protocol and to an AndroidWlanChannel built from the app-wide
 * context. Most Session hooks answer with a fixed result: the listener, lifecycle, connect and
 * discovery hooks do nothing, supportMessage reports 0, isHealthy reports true and send returns
 * Response(0). The device passed in goes only to the Session constructor.
 */
package com.galrenex.sdk.iot.protocol.implement.ws

import android.content.Context
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.sdk.iot.protocol.core.session.Session
import com.galrenex.sdk.iot.protocol.inter.Protocol
import com.galrenex.sdk.iot.protocol.inter.device.Device
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel
import com.galrenex.sdk.iot.protocol.inter.profile.EventListener
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response
import com.galrenex.sdk.iot.protocol.inter.session.callback.DiscoveryCallBack
import com.galrenex.sdk.iot.protocol.inter.session.callback.MessageCallBack
import com.galrenex.sdk.iot.protocol.inter.session.callback.StatusCallback
import com.galrenex.sdk.iot.protocol.platform.wlan.AndroidWlanChannel

/**
 * The channel is created once per session, when the object is built, from
 * QuecBaseApp.getInstance() cast to Context.
 */
class WifiSession(device: Device) :
    Session(Protocol.Q_LAN, device, AndroidWlanChannel(QuecBaseApp.getInstance() as Context)) {

    /**
     * Returns 0 for every message, whatever its contents.
     */
    override fun supportMessage(msg: MessageModel): Int {
        return 0
    }

    override fun setStatusListener(callBack: StatusCallback) {
    }

    override fun setMessageListener(callBack: MessageCallBack) {
    }

    override fun onInit() {
    }

    override fun onPrepare(timeoutMills: Long) {
    }

    override fun isDeviceDiscoverable(): Boolean {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun discovery(callBack: DiscoveryCallBack) {
    }

    override fun onConnect(
        connectTimeoutMills: Long,
        readTimeoutMills: Long,
        writeTimeoutMills: Long,
        pingIntervalMillis: Long,
        eventListener: EventListener,
    ) {
    }

    override fun onDisconnect() {
    }

    /**
     * Reports healthy whether or not extensive checks are requested, so a health probe never
     * closes this session.
     */
    override fun isHealthy(doExtensiveHealthChecks: Boolean): Boolean {
        return true
    }

    override fun onUnPrepare() {
    }

    override fun onDestroy() {
    }

    /**
     * Builds a Response from 0 without reading msg or timeoutMills, and without using the channel.
     */
    override fun send(msg: MessageModel, timeoutMills: Long): Response {
        return Response(0)
    }
}
