/*
 * Wraps the callback-based QuecDeviceShareService share operations in suspend functions that
 * return Kotlin Result values. Each function suspends with suspendCancellableCoroutine and resumes
 * exactly once from the SDK callback. A success maps the callback data; a failure becomes a
 * RuntimeException carrying the SDK code and message. Share-user entries go through toRecord,
 * which picks fallback contact and display-name fields and normalises the SDK time strings through
 * parseSdkTimestamp. The only shared state is the immutable companion constants.
 */
package com.example.a5s.quec

import com.galrenex.app.device.bean.QuecShareUserModel
import com.galrenex.app.device.deviceservice.QuecDeviceShareService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 设备共享数据仓库。
 */
class QuecDeviceShareRepository {
    /**
     * A null or non-positive sharingExpireAtMillis passes true as the fifth SDK argument and 0 as
     * the sixth. For example, null sends (true, 0L), while 5000L sends (false, 5000L).
     */
    suspend fun createShareCode(
        productKey: String,
        deviceKey: String,
        acceptingExpireAtMillis: Long,
        sharingExpireAtMillis: Long?,
        coverMark: Int = DEFAULT_COVER_MARK
    ): Result<DeviceShareCodeResult> = suspendCancellableCoroutine { cont ->
        // 使用 setShareInfoByOwner 生成共享码；无有效共享截止时间时按永久共享处理。
        QuecDeviceShareService.setShareInfoByOwner(
            deviceKey,
            productKey,
            acceptingExpireAtMillis,
            coverMark,
            sharingExpireAtMillis == null || sharingExpireAtMillis <= 0L,
            sharingExpireAtMillis ?: 0L,
            object : QuecCallback<String?> {
                override fun onResult(result: QuecResult<String?>) {
                    if (result.isSuccess) {
                        val shareCode = result.data?.trim().orEmpty()
                        // A success with a null or whitespace-only code is still returned as a
                        // failure, so callers never receive an empty share code.
                        if (shareCode.isBlank()) {
                            // Resuming a continuation twice throws, so a late or repeated callback
                            // is dropped here and in each guard below.
                            if (cont.isCompleted) return
                            cont.resume(Result.failure(RuntimeException("share code is empty")))
                            return
                        }

                        if (cont.isCompleted) return
                        // The result echoes the requested expiry times and stamps the creation
                        // time locally; a non-positive sharing expiry is reported as null,
                        // matching the permanent-share case.
                        cont.resume(
                            Result.success(
                                DeviceShareCodeResult(
                                    shareCode = shareCode,
                                    acceptingExpireAtMillis = acceptingExpireAtMillis,
                                    sharingExpireAtMillis = sharingExpireAtMillis?.takeIf { it > 0L },
                                    createdAtMillis = System.currentTimeMillis()
                                )
                            )
                        )
                        return
                    }
                    if (cont.isCompleted) return
                    cont.resume(
                        Result.failure(RuntimeException("code=${result.code}, msg=${result.msg}"))
                    )
                }
            }
        )
    }

    /**
     * A successful response with null data resolves to an empty list rather than a failure.
     */
    suspend fun getShareUsers(productKey: String, deviceKey: String): Result<List<DeviceShareUserRecord>> =
        suspendCancellableCoroutine { cont ->
            QuecDeviceShareService.getDeviceShareUserList(deviceKey, productKey, object : QuecCallback<List<QuecShareUserModel>?> {
                override fun onResult(result: QuecResult<List<QuecShareUserModel>?>) {
                    if (result.isSuccess) {
                        if (cont.isCompleted) return
                        val list = result.data ?: emptyList()
                        cont.resume(Result.success(list.map { it.toRecord() }))
                        return
                    }
                    if (cont.isCompleted) return
                    cont.resume(
                        Result.failure(RuntimeException("code=${result.code}, msg=${result.msg}"))
                    )
                }
            })
        }

    /**
     * The deviceName is forwarded unchanged, including null.
     */
    suspend fun acceptShare(shareCode: String, deviceName: String?) = suspendCancellableCoroutine<Result<Unit>> { cont ->
        QuecDeviceShareService.acceptShareByShareUser(
            shareCode,
            deviceName,
            object : QuecCallback<Unit?> {
                override fun onResult(result: QuecResult<Unit?>) {
                    if (result.isSuccess) {
                        if (cont.isCompleted) return
                        cont.resume(Result.success(Unit))
                        return
                    }
                    if (cont.isCompleted) return
                    cont.resume(
                        Result.failure(RuntimeException("code=${result.code}, msg=${result.msg}"))
                    )
                }
            }
        )
    }

    /**
     * Revocation is requested through the owner-side SDK call, keyed only by the share code.
     */
    suspend fun revokeShare(shareCode: String) = suspendCancellableCoroutine<Result<Unit>> { cont ->
        QuecDeviceShareService.unShareDeviceByOwner(shareCode, object : QuecCallback<Unit?> {
            override fun onResult(result: QuecResult<Unit?>) {
                if (result.isSuccess) {
                    if (cont.isCompleted) return
                    cont.resume(Result.success(Unit))
                    return
                }
                if (cont.isCompleted) return
                cont.resume(
                    Result.failure(RuntimeException("code=${result.code}, msg=${result.msg}"))
                )
            }
        })
    }

    /**
     * Leaving uses the share-user-side SDK call with the same share code, so the same code can be
     * ended from either side.
     */
    suspend fun leaveShare(shareCode: String) = suspendCancellableCoroutine<Result<Unit>> { cont ->
        QuecDeviceShareService.unShareDeviceByShareUser(shareCode, object : QuecCallback<Unit?> {
            override fun onResult(result: QuecResult<Unit?>) {
                if (result.isSuccess) {
                    if (cont.isCompleted) return
                    cont.resume(Result.success(Unit))
                    return
                }
                if (cont.isCompleted) return
                cont.resume(
                    Result.failure(RuntimeException("code=${result.code}, msg=${result.msg}"))
                )
            }
        })
    }

    /**
     * Missing user or share info never fails the mapping; strings default to empty and shareStatus
     * defaults to 0.
     */
    private fun QuecShareUserModel.toRecord(): DeviceShareUserRecord {
        // Contact is the first non-blank value of phone, email and wchartName. For example, a
        // blank phone and an email of "a@b" give "a@b".
        val fallbackContact = userInfo?.phone?.takeIf { it.isNotBlank() }
            ?: userInfo?.email?.takeIf { it.isNotBlank() }
            ?: userInfo?.wchartName?.takeIf { it.isNotBlank() }

        val contact = fallbackContact ?: ""

        // The display name prefers nikeName, then wchartName, then the contact, then uid; if all
        // are blank it is the empty string.
        val sdkNickName = userInfo?.nikeName?.takeIf { it.isNotBlank() }
            ?: userInfo?.wchartName?.takeIf { it.isNotBlank() }

        val nickName = sdkNickName ?: contact.ifBlank { userInfo?.uid?.orEmpty().orEmpty() }

        return DeviceShareUserRecord(
            shareCode = shareInfo?.shareCode.orEmpty(),
            userId = userInfo?.uid.orEmpty(),
            displayName = nickName,
            contact = contact,
            shareStatus = shareInfo?.shareStatus ?: 0,
            shareTimeMillis = parseSdkTimestamp(shareInfo?.shareTime),
            acceptTimeMillis = parseSdkTimestamp(shareInfo?.acceptTime),
            acceptingExpireAtMillis = parseSdkTimestamp(shareInfo?.acceptingExpireAt),
            sharingExpireAtMillis = parseSdkTimestamp(shareInfo?.sharingExpireAt),
            deviceName = shareInfo?.deviceName.orEmpty()
        )
    }

    private fun parseSdkTimestamp(raw: String?): Long? {
        // Blank or null input yields null, so an absent time is never read as epoch zero.
        val source = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // 纯数字按时间戳处理，小于 10^12 视为秒并换算为毫秒
        source.toLongOrNull()?.let {
            // A value of 1700000000 is treated as seconds and becomes 1700000000000. A value of
            // 1700000000000 is returned as is.
            return if (it < 1_000_000_000_000L) it * 1000L else it
        }
        // Patterns are tried in order. A ParseException is caught by runCatching and moves on to
        // the next pattern. A new formatter is built for each attempt, using the default locale
        // and time zone.
        SDK_TIME_PATTERNS.forEach { p ->
            val t = runCatching { SimpleDateFormat(p, Locale.getDefault()).parse(source)?.time }.getOrNull()
            if (t != null) return t
        }
        return null
    }

    private companion object {
        /**
         * This is the default coverMark forwarded to setShareInfoByOwner.
         */
        const val DEFAULT_COVER_MARK = 1

        /**
         * Patterns with seconds come before those without. SimpleDateFormat can match a prefix, so
         * this order keeps the seconds of a full string from being dropped.
         */
        val SDK_TIME_PATTERNS = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm"
        )
    }
}
