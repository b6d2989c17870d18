/*
 * Keeps one connection-state object per device channel, keyed by channelId, and routes listener
 * registration, bit-mask updates and queries to it. Setting or testing a state creates the entry
 * on demand. Removing a listener, clearing, reading and resetting act only on an entry that
 * already exists. remove drops one entry after releasing its listeners, while clear drops every
 * entry at once.
 */
package com.galrenex.sdk.iot.channel.kit.util

import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.queclog.QLog

/**
 * 设备连接状态管理类
 */

class QuecIotChannelConnectingStateManager {

    /**
     * Once an entry exists it is reused, so the state object keeps the first model registered for
     * that channel.
     */
    private val stateMap = linkedMapOf<String,QuecIotChannelConnetingState>()

    /**
     * 设置设备模型和状态监听器
     *
     * @param quecDeviceModel 设备模型，代表要管理的设备
     * @param onConnectingStateChange 可选的连接状态变化监听器
     *
     * 此函数用于将设备模型与其连接状态关联起来，并允许设置连接状态变化的监听器
     */
    fun setDeviceModuleAndStateListener(quecDeviceModel: QuecDeviceModel?, onConnectingStateChange: OnChannelConnectingStateChange?) {
        if (quecDeviceModel == null) return
        var state = stateMap[getKey(quecDeviceModel)]
        if (state == null) {
            // The first time a channel is seen, it gets a fresh state with mask 0 and no
            // listeners.
            state = QuecIotChannelConnetingState(quecDeviceModel)
        }
        // A null listener only makes sure the entry exists; getOrCreateState relies on this.
        onConnectingStateChange?.let {
            state.registerStateListener(it)
        }
        stateMap[getKey(quecDeviceModel)] = state
    }

    /**
     * 移除指定的设备连接状态变化监听器。
     *
     * @param quecDeviceModel 设备模型，标识要移除监听器的设备。
     * @param onConnectingStateChange 要移除的连接状态变化监听器。
     */
    fun removeConnectingStateListener(
        quecDeviceModel: QuecDeviceModel?,
        onConnectingStateChange: OnChannelConnectingStateChange
    ) {
        val state = stateMap[getKey(quecDeviceModel)]
        state ?.let {
            state.removeConnectingListener(onConnectingStateChange)
        }
    }

    /**
     * 设置当前设备的连接状态
     * @param quecDeviceModel 设备模型，用于标识特定设备
     * @param singleState 表示单个设备状态的整数值
     */
    fun setCurrentState(quecDeviceModel: QuecDeviceModel?, singleState: Int) {
        // Because the entry is created on demand, a state can be set before any listener is
        // attached. Listeners registered later hear only about later changes.
        val state = getOrCreateState(quecDeviceModel)
        state?.let {
            state.setCurrentConnectingState(singleState)
        } ?: QLog.e("not find state: ${quecDeviceModel?.channelId}")
    }

    /**
     * 获取或创建指定设备的连接状态对象
     * @param quecDeviceModel 要获取或创建状态的设备模型
     * @return 返回设备的连接状态对象，如果不存在则返回null
     */
    private fun getOrCreateState(quecDeviceModel: QuecDeviceModel?): QuecIotChannelConnetingState? {
         setDeviceModuleAndStateListener(quecDeviceModel,null)
        return stateMap[getKey(quecDeviceModel)]
    }

    /**
     * 清除指定设备的单个连接状态。
     * @param quecDeviceModel 设备模型，包含设备的连接状态信息。
     * @param singleState 需要清除的连接状态，用整数表示。
     */
    fun clearSingleConnectingState(quecDeviceModel: QuecDeviceModel?, singleState: Int) {
        quecDeviceModel?.let {
            val state = stateMap[getKey(quecDeviceModel)]
            state?.let {
                QLog.e("clearSingleConnectingState  111111")
                val connectingState = state.getConnectingState()
                // Bitwise AND tests for overlap. A mask of 0x03 (Ws|Wifi) with singleState 0x02
                // gives 0x02, so the clear goes ahead; with a mask of 0x01 it gives 0, and nothing
                // changes and no one is notified.
                val i = connectingState.and(singleState)
                QLog.e("clearSingleConnectingState  "+ i+" ----- " + connectingState)
                if (i != 0) {
                    QLog.e("clearSingleConnectingState")
                    state.clearSingleConnectingState(singleState)
                }
            }
        }
    }

    /**
     * 检查指定设备是否具有特定的连接状态。
     *
     * @param quecDeviceModel 设备模型，代表需要检查状态的设备。
     * @param singleState 要检查的单个连接状态值。
     * @return 布尔值，如果设备具有指定状态则返回true，否则返回false。
     */
    fun hasConnectingState(quecDeviceModel: QuecDeviceModel?, singleState: Int)
            : Boolean {
                // This query creates an entry for a channel it has not seen, so a read can grow
                // the map.
                val state = getOrCreateState(quecDeviceModel)
                val connectingState = state?.getConnectingState() ?: 0
                return (connectingState.and(singleState)) != 0
            }


    /**
     * 获取指定设备的连接状态。
     * @param quecDeviceModel 设备模型
     * 用于标识一个特定的设备。
     * @return 返回该设备的连接状态，整数类型。
     */
    fun getConnectingState(quecDeviceModel: QuecDeviceModel?):Int{
        val state = stateMap[getKey(quecDeviceModel)]
        QLog.e("ConnectingState","  "+(state == null))
        // An unknown channel reads as 0, the same as a device with no connection bits, and no
        // entry is created.
        return state?.getConnectingState() ?: 0
    }

    /**
     * 重置指定设备的连接状态
     * @param quecDeviceModel 设备模型，用于标识特定设备
     * 此函数会丢失设备的连接状态信息，但可以为重新初始化连接提供基础
     */
    fun resetConnectingState(quecDeviceModel: QuecDeviceModel?){
        val state = stateMap[getKey(quecDeviceModel)]
        state?.let {
            state.resetConnectionState()
        }
    }

    /**
     * 根据给定的通道ID移除对应的状态信息
     * @param channelId 设备通道ID，用于唯一标识一个设备通道
     */
    fun remove(channelId: String) {
        // Listeners are released before the entry is dropped, so anyone still holding this state
        // object no longer notifies them.
        val state = stateMap[channelId]
        state?.let {
            state.remove()
        }
        stateMap.remove(channelId)
    }

    /**
     * 清除所有连接状态信息
     */
    fun clear(){
        // Unlike remove, this drops the entries without clearing their listener lists.
        stateMap.clear()
    }


    /**
     * 获取设备模型的唯一标识符
     * @param quecDeviceModel 设备模型
     * 可能为null，如果未提供设备模型则无法获取唯一标识符
     * @return 设备模型的唯一标识符，若无法获取则返回空字符串
     */
    private fun getKey(quecDeviceModel: QuecDeviceModel?): String{
        // A null model or a null channelId falls back to one shared key, so all such devices share
        // a single entry.
        val key = quecDeviceModel?.channelId ?: run {
            QLog.e("QuecIotChannelConnetingState","key is null")
            return ""
        }
        return key
    }

}
