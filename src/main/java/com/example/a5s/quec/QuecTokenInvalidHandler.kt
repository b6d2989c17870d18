/*
 * Reacts to the SDK's token-invalid callback by telling QuecMqttCrashGuard the session is ending,
 * marking and clearing the local session and push registration state, then posting a LoginActivity
 * launch to the main thread. An AtomicBoolean gate admits one handling at a time and reopens only
 * after the posted launch has run. register hooks the callback into QuecUserService. Each
 * installForegroundGuard call adds a process-lifecycle observer that routes to login on foreground
 * start whenever SessionStore.consumeTokenInvalidated returns true.
 */
package com.example.a5s.quec

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.a5s.push.PushRegistrationManager
import com.example.a5s.ui.xml.LoginActivity
import com.example.a5s.ui.xml.SessionStore
import com.galrenex.app.usersdk.service.QuecUserService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 处理 SDK 的「Token 失效」回调：清本地会话 + 跳回登录页。
 */
object QuecTokenInvalidHandler {

    private const val TAG = "QuecTokenInvalid"

    /**
     * True from the first accepted callback until the posted main-thread block has run; callbacks
     * arriving in that window are dropped.
     */
    private val handling = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 向 SDK 注册 token 失效回调，收到回调执行失效处理。注册失败只记录日志。
     */
    fun register(context: Context) {
        // Only the application context is captured by the registered lambda, not the caller's
        // context.
        val appContext = context.applicationContext
        runCatching {
            QuecUserService.setTokenInvalidCallBack { handleTokenInvalid(appContext) }
            Log.i(TAG, "token invalid callback registered")
        }.onFailure { Log.w(TAG, "register token invalid callback failed", it) }
    }

    /** 回调触发：清会话并跳登录页；防抖避免同一失效瞬间重复触发。 */
    fun handleTokenInvalid(context: Context) {
        val appContext = context.applicationContext
        // compareAndSet lets exactly one concurrent caller proceed, so two callbacks firing
        // together clear and route only once.
        if (!handling.compareAndSet(false, true)) {
            Log.d(TAG, "token invalid already handling, skip duplicate callback")
            return
        }
        QuecMqttCrashGuard.onSessionEnding()
        Log.w(TAG, "token invalidated -> clear session & route to login")
        // If any of the three steps throws, the rest are skipped, but routing to login still
        // happens below.
        runCatching {
            SessionStore.markTokenInvalidated(appContext)
            SessionStore.clear(appContext)
            PushRegistrationManager.clearRegistrationState(appContext)
        }.onFailure { Log.w(TAG, "clear session on token invalid failed", it) }
        // The gate is reset inside the posted block, so duplicates are suppressed until the launch
        // attempt has finished, not just until clearing is done.
        mainHandler.post {
            launchLogin(appContext)
            handling.set(false)
        }
    }

    private fun launchLogin(appContext: Context) {
        runCatching {
            // NEW_TASK is needed when starting from an application context; CLEAR_TASK empties the
            // existing task so earlier screens are not left behind login.
            appContext.startActivity(
                Intent(appContext, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }.onFailure { Log.w(TAG, "start LoginActivity failed (likely background)", it) }
    }

    /**
     * 监听「应用回到前台」：若会话已被标记为 token 失效，则路由到登录页。
     */
    fun installForegroundGuard(context: Context) {
        val appContext = context.applicationContext
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Checked on every process start, so the login route also runs on a later return
                // to the foreground.
                if (SessionStore.consumeTokenInvalidated(appContext)) {
                    Log.w(TAG, "token invalidated detected on foreground -> route to login")
                    launchLogin(appContext)
                }
            }
        })
    }
}
