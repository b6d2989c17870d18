/*
 * Reads string resources through a context wrapped by LocaleManager, so Application and
 * AndroidViewModel callers get text in the locale that LocaleManager.wrap applies.
 */
package com.example.a5s.i18n

import android.app.Application
import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import com.example.a5s.ui.base.LocaleManager

fun localizedAppContext(application: Application): Context = LocaleManager.wrap(application)

/**
 * 统一资源解析入口：通过 LocaleManager 包裹后的上下文按应用内语言取字符串。
 */
fun Application.localizedText(@StringRes resId: Int, vararg args: Any): String {
    return localizedAppContext(this).getString(resId, *args)
}

/**
 * Wraps the application again on every call; the wrapped context is not cached.
 */
fun AndroidViewModel.localizedContext(): Context = localizedAppContext(getApplication())

fun AndroidViewModel.localizedText(@StringRes resId: Int, vararg args: Any): String {
    return localizedContext().getString(resId, *args)
}
