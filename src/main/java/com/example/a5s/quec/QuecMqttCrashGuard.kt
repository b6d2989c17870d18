/*
 * Swaps a third-party MQTT manager's listener field, found by reflection, for a dynamic proxy that
 * updates a shared lifecycle state object and repairs the manager's uid field around connect and
 * terminal callbacks, then forwards each call to the original listener. A separate default
 * uncaught-exception handler sends matching crashes to a recovery scheduler and passes all other
 * crashes to the previous handler. Calling install again is harmless, because a listener that is
 * already wrapped is left in place.
 */
package com.example.a5s.quec

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.galrenex.basic.quecmmkv.MmkvManager
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Wraps the Galrenex MQTT listener via reflection and a dynamic proxy so lifecycle state and the
 * callback uid are kept in step around connect and terminal callbacks.
 */
object QuecMqttCrashGuard {
    private const val TAG = "QuecMqttCrashGuard"
    private const val MQTT_MANAGER_CLASS = "com.galrenex.sdk.mqtt.channel.QuecMqttChannelManager"
    private const val WS_MANAGER_CLASS = "com.galrenex.sdk.iot.channel.kit.chanel.QuecWsChannelManager"
    /**
     * These private field names are read by reflection, so if one is missing, install or the uid
     * repair fails and the error is logged.
     */
    private const val MQTT_LISTENER_FIELD = "quecMqttListener"
    private const val MQTT_UID_FIELD = "currUid"
    private const val MMKV_UID_KEY = "uid"
    private const val STABILIZATION_MS = 200L

    /**
     * Bound to the main looper, so the delayed onStable call always runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lifecycleState = MqttLifecycleState()

    /**
     * Shows the result of the latest install attempt and is cleared when that attempt fails.
     */
    @Volatile
    private var installed = false

    @Volatile
    private var stopRaceGuardInstalled = false

    /**
     * 在进程的 default uncaught handler 上拦截符合 Galrenex WebSocket stop race 形态的异常，
     * 并尝试调度 MQTT 恢复；恢复未调度成功或其他异常继续交给原 handler，不影响正常 crash 行为。
     */
    @Synchronized
    fun installWebSocketStopRaceGuard(): Result<Unit> = runCatching {
        // Keeps a second call from wrapping the guard inside another guard, which would log and
        // schedule recovery twice for one crash.
        if (!stopRaceGuardInstalled) {
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                val mainThread = Looper.getMainLooper().thread
                val containCandidate = shouldContainQuecWebSocketStopRace(thread, mainThread, throwable)
                if (containCandidate) {
                    Log.e(TAG, "contained Galrenex WebSocket receiver stop race", throwable)
                    // When recovery is scheduled, the previous handler is skipped and the crash
                    // goes no further; otherwise control falls through to it.
                    if (QuecMqttRecovery.schedule()) return@setDefaultUncaughtExceptionHandler
                }
                previousHandler?.uncaughtException(thread, throwable)
            }
            stopRaceGuardInstalled = true
            Log.i(TAG, "MQTT WebSocket stop race guard installed")
        }
    }.onFailure {
        // Resetting the flag lets a later call try again.
        stopRaceGuardInstalled = false
        Log.e(TAG, "MQTT WebSocket stop race guard install failed", it)
    }

    @Synchronized
    fun install(): Result<Unit> = runCatching {
        val wsManagerClass = Class.forName(WS_MANAGER_CLASS)
        // The WebSocket manager singleton is fetched and its result discarded, so if that class is
        // missing, install fails before the MQTT listener is touched.
        wsManagerClass.getMethod("getInstance").invoke(null)

        val managerClass = Class.forName(MQTT_MANAGER_CLASS)
        val manager = managerClass.getMethod("getInstance").invoke(null)
        val listenerField = managerClass.getDeclaredField(MQTT_LISTENER_FIELD).apply {
            isAccessible = true
        }
        // A null listener makes install fail instead of building a proxy with no delegate.
        val currentListener = checkNotNull(listenerField.get(manager)) {
            "Galrenex MQTT listener is null"
        }
        // Re-wrapping would run the lifecycle hooks twice for each callback.
        if (isGuardProxy(currentListener)) {
            installed = true
            return@runCatching
        }

        // A Proxy can only implement interfaces, so if this field's declared type is a class,
        // newProxyInstance throws and runCatching records the failure.
        val listenerType = listenerField.type
        val guarded = Proxy.newProxyInstance(
            listenerType.classLoader,
            arrayOf(listenerType),
            GuardInvocationHandler(currentListener)
        )
        listenerField.set(manager, guarded)
        installed = true
        Log.i(TAG, "MQTT callback guard installed")
    }.onFailure { throwable: Throwable ->
        installed = false
        Log.e(TAG, "MQTT callback guard install failed", throwable)
    }

    /**
     * Runs install every time, so the proxy is put back if the field was replaced, while an
     * existing proxy returns early.
     */
    fun onConnectRequested() {
        lifecycleState.onConnectRequested()
        install()
    }

    fun onSessionStarted() {
        lifecycleState.onSessionStarted()
        install()
    }

    /**
     * Updates state only and leaves the listener wrapped.
     */
    fun onSessionEnding() {
        lifecycleState.onSessionEnding()
    }

    internal fun isInstalledForTest(): Boolean = installed

    internal fun shouldRecoverConnection(): Boolean = lifecycleState.shouldRecoverConnection()

    private fun beforeConnectedCallback() {
        repairCallbackUid()
        // onStable later receives the version returned here, after STABILIZATION_MS (200 ms).
        val callbackVersion = lifecycleState.onConnected()
        mainHandler.postDelayed({ lifecycleState.onStable(callbackVersion) }, STABILIZATION_MS)
    }

    private fun onTerminalCallback() {
        lifecycleState.onTerminal()
    }

    private fun repairCallbackUid() {
        runCatching {
            val managerClass = Class.forName(MQTT_MANAGER_CLASS)
            val manager = managerClass.getMethod("getInstance").invoke(null)
            val uidField = managerClass.getDeclaredField(MQTT_UID_FIELD).apply {
                isAccessible = true
            }
            // A null or non-String value becomes null.
            val currentUid = uidField.get(manager) as? String
            // If reading from MMKV fails, the value becomes null instead of stopping the repair.
            val persistedUid = runCatching {
                MmkvManager.getInstance().get(MMKV_UID_KEY, "") as? String
            }.getOrNull()
            val repairedUid = lifecycleState.resolveCallbackUid(currentUid, persistedUid)
            // The field is written only when the value changes, and the log records only whether
            // the uid is non-blank, never the uid itself.
            if (currentUid != repairedUid) {
                uidField.set(manager, repairedUid)
                Log.w(TAG, "restored non-null MQTT callback uid; active=${repairedUid.isNotBlank()}")
            }
        }.onFailure { throwable: Throwable ->
            Log.e(TAG, "repair MQTT callback uid failed", throwable)
        }
    }

    private fun isGuardProxy(listener: Any): Boolean {
        // The cheap class check comes first, and any error from getInvocationHandler counts as
        // "not a guard".
        if (!Proxy.isProxyClass(listener.javaClass)) return false
        return runCatching {
            Proxy.getInvocationHandler(listener) is GuardInvocationHandler
        }.getOrDefault(false)
    }

    private class GuardInvocationHandler(private val delegate: Any) : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
            // Object methods are answered on the proxy itself, with equals and hashCode based on
            // identity; any other Object method returns null.
            if (method.declaringClass == Any::class.java) {
                return when (method.name) {
                    "equals" -> proxy === args?.firstOrNull()
                    "hashCode" -> System.identityHashCode(proxy)
                    "toString" -> "QuecMqttListenerGuard"
                    else -> null
                }
            }

            // Runs before the delegate, so state and uid are already updated when the original
            // onConnected executes.
            if (method.name == "onConnected") {
                beforeConnectedCallback()
            }
            // 回调无论成功或抛出异常，都同步生命周期状态并修复 uid
            return try {
                // A no-argument interface method arrives with null args, so an empty array is
                // spread instead.
                method.invoke(delegate, *(args ?: emptyArray()))
            } catch (error: InvocationTargetException) {
                // The reflective wrapper is removed, so the caller sees the listener's own
                // exception.
                throw error.targetException
            } finally {
                // onConnected repairs the uid a second time, and disconnect or failure marks the
                // state terminal before repairing.
                when (method.name) {
                    "onConnected" -> repairCallbackUid()
                    "onDisconnect", "onConnectFailed" -> {
                        onTerminalCallback()
                        repairCallbackUid()
                    }
                }
            }
        }
    }
}
