package com.example.a5s.quec

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.a5s.ui.xml.SessionStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 每 5 天跑一次 [QuecTokenGuard.ensureFreshAccessToken]。
 *
 * 约束：
 * - 网络必须连接
 * - 用户未登录或游客模式直接跳过（不发起网络）
 * - 系统约束未满足时 WorkManager 会延迟到下次满足
 *
 * 结果处理：
 * - Unavailable 或抛出异常：重试，指数退避，30 分钟起；
 * - InvalidSession：记录日志后直接成功，不重试。
 */
class TokenRefreshWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        if (!SessionStore.isLoggedIn() || SessionStore.isGuestMode()) {
            Log.d(TAG, "skip: not logged in")
            return Result.success()
        }
        return try {
            val preflight = withContext(Dispatchers.IO) {
                QuecTokenGuard.ensureFreshAccessToken(
                    applicationContext,
                    reason = "periodic_token_refresh",
                    skewSeconds = Long.MAX_VALUE
                )
            }
            when (preflight) {
                is QuecTokenPreflightResult.Ready -> Result.success()
                is QuecTokenPreflightResult.InvalidSession -> {
                    Log.w(TAG, "skip refresh: ${preflight.reason}")
                    Result.success()
                }
                is QuecTokenPreflightResult.Unavailable -> {
                    Log.w(TAG, "refresh unavailable: ${preflight.reason}")
                    Result.retry()
                }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "refresh failed, will retry", t)
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "TokenRefreshWorker"
        private const val UNIQUE_PERIODIC_WORK = "quec_token_periodic_refresh"
        private const val UNIQUE_ONE_SHOT_WORK = "quec_token_one_shot_refresh"
        private const val PERIOD_DAYS = 5L
        private const val BACKOFF_INITIAL_MINUTES = 30L

        /** 周期续期：每 5 天跑一次，网络必需，指数退避。 */
        fun enqueue(context: Context) {
            runCatching {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val req = PeriodicWorkRequestBuilder<TokenRefreshWorker>(
                    PERIOD_DAYS, TimeUnit.DAYS
                )
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        BACKOFF_INITIAL_MINUTES,
                        TimeUnit.MINUTES
                    )
                    .build()
                WorkManager.getInstance(context.applicationContext)
                    .enqueueUniquePeriodicWork(
                        UNIQUE_PERIODIC_WORK,
                        ExistingPeriodicWorkPolicy.UPDATE,
                        req
                    )
                Log.d(TAG, "periodic work enqueued, every ${PERIOD_DAYS}d, NETWORK_CONNECTED")
            }.onFailure { Log.w(TAG, "enqueue periodic failed: ${it.message}") }
        }

        /**
         * 一次性续期，网络必需，指数退避。
         * KEEP 策略保证已排队时不会再排一个。
         */
        fun enqueueOneShot(context: Context) {
            runCatching {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val req = OneTimeWorkRequestBuilder<TokenRefreshWorker>()
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        BACKOFF_INITIAL_MINUTES,
                        TimeUnit.MINUTES
                    )
                    .build()
                WorkManager.getInstance(context.applicationContext)
                    .enqueueUniqueWork(
                        UNIQUE_ONE_SHOT_WORK,
                        ExistingWorkPolicy.KEEP,
                        req
                    )
                Log.d(TAG, "one-shot work enqueued")
            }.onFailure { Log.w(TAG, "enqueue one-shot failed: ${it.message}") }
        }
    }
}
