/*
 * Polls network reachability every 30 seconds on the main looper and turns the changes into
 * channel events. startDetected arms the loop once. Each message 200 runs
 * NetworkConnectDetect.checkNetwork, and its callback compares the result with isOnline. On the
 * first failure it calls listener.onDisconnect. When the network returns after being marked
 * offline, it asks QuecIotChannelManager to reconnect, and it then schedules the next check.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager
import com.galrenex.sdk.iot.channel.kit.util.NetworkConnectDetect
import com.galrenex.sdk.mqtt.channel.api.QuecMqttListener
import java.util.concurrent.atomic.AtomicBoolean

class WsConnectChangeDetector(val listener: QuecMqttListener) {

    var detect = false
    val TAG = "WsConnectChangeDetector"
    /**
     * Starts true, so no reconnect is requested until a disconnect has been seen.
     */
    var isOnline = AtomicBoolean(true)

    val handler = WsConnectHandler()
    inner class WsConnectHandler: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when(msg.what){
                200 -> {
                    startCheck()
                }
            }
        }
    }

    val callback = NetworkConnectDetect.OnNetWorkCallback {
        if (it){
            QLog.e(TAG,"network state  $it")
            if(!isOnline.get()) {
                QLog.e(TAG,"iotChannelKit reconnect")
                QuecIotChannelManager.getInstance().reConnect(QuecBaseApp.getInstance() as Context)
            }
            isOnline.set(true)
        }else {
            QLog.e(TAG,"network state  $it")
            if (isOnline.get()) {
                isOnline.set(false)
                listener.onDisconnect()
            }
        }

        startDetectedInner()
    }

    fun startDetected(){

        if (!detect){
            detect = true
            startDetectedInner()
        }
    }

    // 30 秒后再次检测网络
    private fun startDetectedInner(){
        QLog.e(TAG,"startDetected")
        // Dropping any pending message 200 keeps a single check queued, so repeated calls restart
        // the 30-second delay instead of stacking timers.
        handler.removeMessages(200)
        val message: Message = handler.obtainMessage()
        message.what = 200
        handler.sendMessageDelayed(message, 30000);
    }

    private fun startCheck(){
        NetworkConnectDetect.checkNetwork(callback)
    }
}
