/*
 * Checks whether the network can be reached, either by suspending or by running the check on the
 * IO dispatcher and handing the Boolean to a callback. Both paths call
 * QuecNetworkDetector.isNetworkAvailable and log an error when it reports false. The overloads
 * without a context pass the QuecBaseApp instance to the ones that take one.
 */
package com.galrenex.basic.common.utils

import android.content.Context

import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.queclog.QLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object QuecNetworkUtil {
    private const val TAG = "NetworkUtil"

    /**
     * 获取网络状态：当前网络是否可以访问，结果通过回调返回
     */
    @JvmStatic
    fun getCurrentNetworkStatus(callback: OnNetWorkCallback) {
        getCurrentNetworkStatus(callback, QuecBaseApp.getInstance())
    }

    /**
     * 获取网络状态：当前网络是否可以访问，结果在主线程通过回调返回
     */
    @JvmStatic
    fun getCurrentNetworkStatus(callback: OnNetWorkCallback, context: Context) {
        QuecScope.safeLaunch(Dispatchers.IO) {
            val result = QuecNetworkDetector.isNetworkAvailable()
            if (result == false) {
                QLog.e(TAG, "The network is not accessible, please check the network environment")
            }
            // onResult runs on the main dispatcher, while the detector call before it stays on IO.
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }


    /**
     * 获取网络状态：当前网络是否可以访问
     *
     * @return 可访问true，不可访问false
     */
    suspend fun getCurrentNetworkStatus(): Boolean {
        return getCurrentNetworkStatus(QuecBaseApp.getInstance())
    }

    /**
     * 获取网络状态：当前网络是否可以访问
     *
     * @return 可访问true，不可访问false
     */
    suspend fun getCurrentNetworkStatus(context: Context): Boolean {
        // Unlike the callback overloads, this runs on the caller's coroutine context, so the
        // caller chooses the dispatcher.
        val result = QuecNetworkDetector.isNetworkAvailable()
        if (result == false) {
            QLog.e(TAG, "The network is not accessible, please check the network environment")
        }
        return result
    }

    interface OnNetWorkCallback {
        fun onResult(result: Boolean)
    }

}
