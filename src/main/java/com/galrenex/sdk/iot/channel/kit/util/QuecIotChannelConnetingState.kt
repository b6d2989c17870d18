/*
 * Holds one device's connection bit mask and tells registered listeners when it changes. Each
 * notifying mutator saves the old mask in lastState, writes the new one and calls onChange, which
 * notifies listeners only on a real change. Listeners receive a separate snapshot object carrying
 * the model and mask, not this instance.
 */
package com.galrenex.sdk.iot.channel.kit.util

import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.queclog.QLog

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 设备连接状态类
 * @param quecDeviceModel 该状态所属的设备模型
 */

class QuecIotChannelConnetingState(var quecDeviceModel: QuecDeviceModel) {

    /**
     * 连接状态监听器列表
     */
    private val stateChangeListenerList: MutableList<OnChannelConnectingStateChange?> = CopyOnWriteArrayList()
    private var currentConnectingState: Int = 0
    /**
     * Written by every mutator except remove, so that onChange can compare the old and new masks.
     */
    private var lastState = 0

    /**
     * 注册状态监听器
     *
     * 此方法用于将一个状态变化监听器添加到监听器列表中，以便在该状态发生变化时接收通知
     * 注意：监听器只有在它还未注册过时才会被添加
     *
     * @param onConnectingChange 状态变化监听器，实现了OnChannelConnectingStateChange接口
     */
    fun registerStateListener(onConnectingChange: OnChannelConnectingStateChange) {
        // Duplicate registrations are ignored, so each listener is called once per change.
        if (!stateChangeListenerList.contains(onConnectingChange)) {
            stateChangeListenerList.add(onConnectingChange)
        }
    }

    /**
     * 设置当前的连接状态
     *
     * 这个方法用于更新设备的连接状态，并在状态发生变化时触发相应的操作
     *
     * @param value 连接状态的整数表示，用于指定当前的连接状态
     */
    fun setCurrentConnectingState(value: Int) {
        lastState = currentConnectingState
        currentConnectingState = value
        onChange()
    }

    /**
     * 获取当前连接的状态。
     *
     * @return 返回一个整数，表示当前连接的状态，由各连接状态掩码按位组合而成。
     */
    fun getConnectingState(): Int {
        return currentConnectingState
    }

    /**
     * 当连接状态发生更改时调用的函数。
     * 如果当前状态与上一个状态不同，并且存在状态更改监听器，
     * 则会创建一个新的状态对象，并通知所有注册的监听器。
     */
    private fun onChange() {
        QLog.e("ConnectingState","currentState "+currentConnectingState + " last "+ lastState)
        // Writing the same mask again, or changing it while no listeners are registered, notifies
        // nobody.
        if ((currentConnectingState != lastState) &&
            stateChangeListenerList.isNotEmpty()) {
            // The snapshot has an empty listener list of its own, so listeners added to it have no
            // effect here.
            val state = QuecIotChannelConnetingState(quecDeviceModel)
            state.currentConnectingState = currentConnectingState
            QLog.e("ConnectingState","currentState" + state.getConnectingState())
            // The copy-on-write list lets a listener remove itself during this loop without
            // disturbing the iteration.
            for (change in stateChangeListenerList) {
                change?.onConnectingStateChange(state)
            }
        }
    }

    /**
     * 清除单一连接状态。
     * @param value 连接状态的整数表示。
     */
    fun clearSingleConnectingState(value: Int) {
        lastState = currentConnectingState
        // XOR flips the given bits of the old mask. The manager calls this only when some of those
        // bits are set, so a single-bit value clears that bit; for example, 0x07 xor 0x04 gives
        // 0x03.
        currentConnectingState = value.xor(lastState)
        onChange()
    }

    /**
     * 移除连接状态变化监听器。
     * @param onConnectingChange 要移除的连接状态变化监听器。
     */
    fun removeConnectingListener(onConnectingChange: OnChannelConnectingStateChange) {
        if (stateChangeListenerList.contains(onConnectingChange)) {
            stateChangeListenerList.remove(onConnectingChange)
        }
    }

    /**
     * 当连接尝试结束后，需要将当前连接状态重置为初始状态。
     */
    fun resetConnectionState() {
        lastState = currentConnectingState
        currentConnectingState = 0
        onChange()
    }

    /**
     * 释放资源并清除所有状态。
     * 此方法将清空状态变化监听器列表，并将当前连接状态重置为0。
     */
    fun remove() {
        // Unlike the other mutators, this sends no notification and leaves lastState unchanged.
        stateChangeListenerList.clear()
        currentConnectingState = 0
    }

    /**
     * Each mask uses a different single bit, so the three connection kinds can be set and tested
     * independently in one Int; for example, Wifi|Ble is 0x06.
     */
    companion object {
        @JvmStatic
        val connectingStateMaskWs: Int = 0x01
        @JvmStatic
        val connectingStateMaskWifi: Int = 0x02
        @JvmStatic
        val connectingStateMaskBle:  Int = 0x04
    }

}
