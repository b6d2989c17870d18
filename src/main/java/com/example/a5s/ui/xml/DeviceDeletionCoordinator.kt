/*
 * Tracks, in a concurrent set, which trimmed channel ids are being deleted; tryBegin admits only
 * the first caller per id until abort or releaseForRebind removes the mark.
 */
package com.example.a5s.ui.xml

import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager
import java.util.concurrent.ConcurrentHashMap

/**
 * 设备删除状态协调器：记录已进入删除流程的 channelId。
 */
object DeviceDeletionCoordinator {

    private val deletingChannelIds: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

    /** 标记开始删除；channelId 为空或正在删除时返回 false。 */
    fun tryBegin(channelId: String): Boolean {
        val key = channelId.trim()
        if (key.isEmpty()) return false
        // add returns false when the id is already marked, so a second deletion of the same
        // channel is refused.
        return deletingChannelIds.add(key)
    }

    fun isDeleting(channelId: String?): Boolean {
        val key = channelId?.trim().orEmpty()
        return key.isNotEmpty() && channelId?.trim().orEmpty().let { deletingChannelIds.contains(it) }
    }

    /** 回滚删除标记。 */
    fun abort(channelId: String) {
        val key = channelId.trim()
        deletingChannelIds.remove(key)
    }

    /** 重新绑定前释放删除标记。 */
    fun releaseForRebind(channelId: String) {
        abort(channelId)
    }

    /** 仅清理 SDK 本地 channel。 */
    fun completeLocalCleanup(channelId: String): Result<Unit> {
        val key = channelId.trim()
        if (key.isEmpty()) return Result.failure(IllegalArgumentException("channelId is blank"))
        // SDK exceptions come back as a failed Result; the deletion mark stays in place either
        // way.
        return runCatching {
            QuecIotChannelManager.getInstance().removeDeviceChannel(key)
        }
    }

    internal fun resetForTests() {
        deletingChannelIds.clear()
    }
}
