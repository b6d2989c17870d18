package com.example.a5s.quec

import com.galrenex.app.usersdk.bean.QuecPushSettingModel
import com.galrenex.app.usersdk.bean.QuecReadMsgModel
import com.galrenex.app.usersdk.bean.QuecUserMessageListModel
import com.galrenex.app.usersdk.bean.QuecUserMessageStatsModel
import com.galrenex.app.usersdk.service.QuecUserMessageService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale

/**
 * The three notify flags are copied as they are, and each channel group is mapped field by field.
 */
private fun QuecPushSettingModel.toDomain(): MessagePushSettings {
    return MessagePushSettings(
        deviceNotify = deviceNotify,
        smartNotify = smartNotify,
        systemNotify = systemNotify,
        device = device.toDomain(),
        smart = smart.toDomain(),
        system = system.toDomain()
    )
}

private fun QuecPushSettingModel.PushSettingItemModel.toDomain(): MessagePushChannels {
    return MessagePushChannels(
        app = app,
        sms = sms,
        voice = voice
    )
}

/**
 * Inverse of the mapping above, used when settings are written back.
 */
private fun MessagePushSettings.toSdkModel(): QuecPushSettingModel {
    return QuecPushSettingModel(
        deviceNotify = deviceNotify,
        smartNotify = smartNotify,
        systemNotify = systemNotify,
        device = device.toSdkModel(),
        smart = smart.toSdkModel(),
        system = system.toSdkModel()
    )
}

private fun MessagePushChannels.toSdkModel(): QuecPushSettingModel.PushSettingItemModel {
    return QuecPushSettingModel.PushSettingItemModel(
        app = app,
        sms = sms,
        voice = voice
    )
}

class QuecMessageRepository {

    /**
     * Any missing stats object or category block counts as zero unread, so a successful response
     * with no data yields 0/0/0.
     */
    suspend fun getUnreadStats(): Result<MessageUnreadStats> =
        suspendCancellableCoroutine { cont ->
            QuecUserMessageService.getMsgStats(object : QuecCallback<QuecUserMessageStatsModel> {
                override fun onResult(result: QuecResult<QuecUserMessageStatsModel>) {
                    // A cancelled continuation is already completed, so this guard skips the
                    // resume after cancellation; the same check is used in every callback below.
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        val stats = result.data
                        cont.resume(
                            Result.success(
                                MessageUnreadStats(
                                    systemUnread = stats?.system?.unRead ?: 0,
                                    smartUnread = stats?.smart?.unRead ?: 0,
                                    deviceUnread = stats?.device?.unRead ?: 0,
                                )
                            )
                        )
                    } else {
                        cont.resume(Result.failure(sdkError(result.code, result.msg)))
                    }
                }
            })
        }

    /**
     * With a read filter, one page of that state is returned; without one, the unread and read
     * pages with the same page number and size are combined, so a page can hold up to twice
     * pageSize items.
     */
    suspend fun getMessages(
        category: MessageCategory,
        page: Int = 1,
        pageSize: Int = 50,
        isRead: Boolean? = null,
    ): Result<MessagePage> =
        if (isRead != null) {
            getMessagesPage(category, page, pageSize, isRead)
        } else {
            // No read filter: fetch unread and read pages separately and merge them
            val unreadPage = getMessagesPage(category, page, pageSize, false)
            // Runs after the unread request returns, since both calls are suspend calls made in
            // sequence.
            val readPage = getMessagesPage(category, page, pageSize, true)
            val unread = unreadPage.getOrNull()
            val read = readPage.getOrNull()
            if (unread == null && read == null) {
                // Only when both requests fail is an error returned, and the unread failure is
                // preferred; if just one fails, its items are left out and the result still
                // succeeds.
                if (unreadPage.isFailure) unreadPage else readPage
            } else {
                // Items without an id are deduplicated on a key built from category, title, time
                // and content; the merged list is ordered newest first with items lacking a time
                // last.
                val merged = (unread?.items.orEmpty() + read?.items.orEmpty())
                    .distinctBy { it.id.ifBlank { "${it.category.name}-${it.displayTitle}-${it.createdAtMillis}-${it.displayContent}" } }
                    .sortedByDescending { it.createdAtMillis ?: 0L }
                // For example unread with totalPages 2 and 3 items plus read with totalPages 4 and
                // 5 items gives totalPages 4 and totalItems 8, and hasNextPage is true if either
                // side has more.
                Result.success(
                    MessagePage(
                        items = merged,
                        page = page,
                        totalPages = maxOf(unread?.totalPages ?: 1, read?.totalPages ?: 1),
                        totalItems = (unread?.totalItems ?: 0L) + (read?.totalItems ?: 0L),
                        hasNextPage = (unread?.hasNextPage == true) || (read?.hasNextPage == true),
                    )
                )
            }
        }

    suspend fun markMessagesRead(
        messageIds: List<String> = emptyList(),
        category: MessageCategory? = null,
        secondaryLabels: List<Int> = emptyList(),
    ): Result<Unit> {
        // With nothing to mark, it succeeds without calling the SDK.
        if (messageIds.isEmpty() && category == null && secondaryLabels.isEmpty()) {
            return Result.success(Unit)
        }
        // An empty list joins to "" and becomes null, so the SDK gets null rather than an empty
        // string for ids and secondary labels.
        val msgIds = messageIds.joinToString(",").takeIf { it.isNotBlank() }
        val labels = category?.firstLabel?.toString()
        val secondaryLabel = secondaryLabels.joinToString(",").takeIf { it.isNotBlank() }
        return suspendCancellableCoroutine { cont ->
            QuecUserMessageService.readMessageByMsgIdList(msgIds, labels, secondaryLabel, object : QuecCallback<QuecReadMsgModel> {
                override fun onResult(result: QuecResult<QuecReadMsgModel>) {
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        cont.resume(Result.success(Unit))
                    } else {
                        cont.resume(Result.failure(sdkError(result.code, result.msg)))
                    }
                }
            })
        }
    }

    /**
     * A blank id fails locally with IllegalArgumentException and no SDK call is made.
     */
    suspend fun deleteMessage(messageId: String): Result<Unit> {
        if (messageId.isBlank()) {
            return Result.failure(IllegalArgumentException("Message id is empty"))
        }
        return suspendCancellableCoroutine { cont ->
            QuecUserMessageService.deleteMessageByMsgId(
                messageId,
                Locale.getDefault().toLanguageTag(),
                object : QuecCallback<Unit> {
                    override fun onResult(result: QuecResult<Unit>) {
                        if (cont.isCompleted) return
                        if (result.isSuccess) {
                            cont.resume(Result.success(Unit))
                        } else {
                            cont.resume(Result.failure(sdkError(result.code, result.msg)))
                        }
                    }
                },
            )
        }
    }

    suspend fun getPushSettings(): Result<MessagePushSettings> =
        suspendCancellableCoroutine { cont ->
            QuecUserMessageService.getMsgPushSetting(object : QuecCallback<QuecPushSettingModel> {
                override fun onResult(result: QuecResult<QuecPushSettingModel>) {
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        val model = result.data
                        // A success with no body yields MessagePushSettings.default() rather than
                        // a failure.
                        cont.resume(Result.success(model?.toDomain() ?: MessagePushSettings.default()))
                    } else {
                        cont.resume(Result.failure(sdkError(result.code, result.msg)))
                    }
                }
            })
        }

    /**
     * Settings are converted to the SDK model before the call; the callback carries no data, so
     * success is just Unit.
     */
    suspend fun setPushSettings(settings: MessagePushSettings): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserMessageService.setMsgPushSetting(settings.toSdkModel(), object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        cont.resume(Result.success(Unit))
                    } else {
                        cont.resume(Result.failure(sdkError(result.code, result.msg)))
                    }
                }
            })
        }

    suspend fun registerDeviceInfo(
        deviceId: String,
        language: String = Locale.getDefault().toLanguageTag(),
        type: String = "APP",
    ): Result<Unit> {
        // Blank ids are rejected before reaching the SDK, as in unregisterDeviceInfo.
        if (deviceId.isBlank()) {
            return Result.failure(IllegalArgumentException("Device id is empty"))
        }
        return suspendCancellableCoroutine { cont ->
            QuecUserMessageService.addPushToken(deviceId, object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        cont.resume(Result.success(Unit))
                    } else {
                        cont.resume(Result.failure(sdkError(result.code, result.msg)))
                    }
                }
            })
        }
    }

    suspend fun unregisterDeviceInfo(deviceId: String): Result<Unit> {
        if (deviceId.isBlank()) {
            return Result.failure(IllegalArgumentException("Device id is empty"))
        }
        return suspendCancellableCoroutine { cont ->
            QuecUserMessageService.deletePushToken(deviceId, object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        cont.resume(Result.success(Unit))
                    } else {
                        cont.resume(Result.failure(sdkError(result.code, result.msg)))
                    }
                }
            })
        }
    }

    /**
     * Fetches a single page filtered by read state using the category's first label; each result
     * is mapped with mapMessage, using the requested category as the fallback.
     */
    private suspend fun getMessagesPage(
        category: MessageCategory,
        page: Int,
        pageSize: Int,
        isRead: Boolean,
    ): Result<MessagePage> =
        suspendCancellableCoroutine { cont ->
            QuecUserMessageService.getUserMessageListByPageNumber(
                page,
                pageSize,
                category.firstLabel.toString(),
                null,
                isRead,
                null,
                null,
                object : QuecCallback<QuecPageResponse<QuecUserMessageListModel>> {
                    override fun onResult(result: QuecResult<QuecPageResponse<QuecUserMessageListModel>>) {
                        if (cont.isCompleted) return
                        if (result.isSuccess) {
                            val response = result.data
                            // A null response or list gives an empty page; items are sorted newest
                            // first, and a missing time sorts as 0 and goes last.
                            val items = response?.list.orEmpty().map { mapMessage(it, category) }
                                .sortedByDescending { it.createdAtMillis ?: 0L }
                            // Missing paging fields fall back to the requested page, one page, and
                            // the number of items mapped here.
                            cont.resume(
                                Result.success(
                                    MessagePage(
                                        items = items,
                                        page = response?.pageNum ?: page,
                                        totalPages = response?.pages ?: 1,
                                        totalItems = response?.total ?: items.size.toLong(),
                                        hasNextPage = response?.hasMore() == true,
                                    )
                                )
                            )
                        } else {
                            cont.resume(Result.failure(sdkError(result.code, result.msg)))
                        }
                    }
                }
            )
        }

    /**
     * Category comes from the first label, else from the legacy msgType, else from the fallback; a
     * zero or negative value is turned into null before each lookup.
     */
    internal fun mapMessage(raw: QuecUserMessageListModel, fallbackCategory: MessageCategory): MessageItem {
        val primaryLabel = raw.firstLabel?.takeIf { it > 0L }?.toInt()
        val category = MessageCategory.fromLabel(primaryLabel)
            ?: MessageCategory.fromLegacyMsgType(raw.msgType?.takeIf { it > 0L }?.toInt())
            ?: fallbackCategory

        return MessageItem(
            id = raw.id.orEmpty(),
            category = category,
            secondaryLabel = raw.secondaryLabel?.takeIf { it > 0L }?.toInt(),
            title = raw.title.orEmpty(),
            content = raw.content.orEmpty(),
            sceneName = raw.sceneName.orEmpty(),
            isRead = raw.isRead,
            createdAtMillis = raw.addTime?.takeIf { it > 0L } ?: raw.sceneExecuteTime?.takeIf { it > 0L },
            readAtMillis = raw.readTime?.takeIf { it > 0L },
        )
    }

    /**
     * Builds the failure message, for example code 500 with a null or blank msg gives "code=500",
     * while msg "busy" gives "code=500, msg=busy".
     */
    internal fun sdkError(code: Int, msg: String?): RuntimeException =
        RuntimeException(if (msg.isNullOrBlank()) "code=$code" else "code=$code, msg=$msg")
}
