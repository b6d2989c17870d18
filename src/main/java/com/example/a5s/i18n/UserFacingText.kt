/*
 * Turns raw text, often backend messages, into display strings. It tries device labels matched by
 * their translated text, then BackendMessageLocalizer, then Chinese and English keyword groups
 * mapped to generic error strings. If nothing applies, it returns the trimmed input.
 */
package com.example.a5s.i18n

import android.content.Context
import com.example.a5s.R
import java.util.Locale

fun localizeUserFacingText(context: Context, text: String): String {
    val source = text.trim()
    if (source.isBlank()) return text

    localizedLabelText(context, source)?.let { return it }
    BackendMessageLocalizer.localize(context, source)?.let { return it }

    val lower = source.lowercase(Locale.ROOT)
    // Groups are checked in order on lowercased text, so "network timeout" gets the timeout
    // message, not the network one.
    when {
        listOf("没有权限", "无权限", "no permission", "forbidden", "unauthorized").any { it in lower } ->
            return context.getString(R.string.device_setting_error_permission)
        listOf("离线", "offline", "disconnected", "not online", "channel not found").any { it in lower } ->
            return context.getString(R.string.device_setting_error_offline)
        listOf("超时", "timeout", "time out").any { it in lower } ->
            return context.getString(R.string.device_setting_error_timeout)
        listOf("网络", "network", "socket", "connect exception", "connection reset").any { it in lower } ->
            return context.getString(R.string.device_setting_error_network)
        listOf("不支持", "unsupported", "not support").any { it in lower } ->
            return context.getString(R.string.device_setting_error_unsupported)
        else -> return source
    }
}

fun localizeBackendError(context: Context, message: String?): String {
    val source = message.orEmpty().trim()
    if (source.isBlank()) return context.getString(R.string.common_try_again_later)
    // For "code=500, msg=Device offline" the capture is "Device offline". Without a trailing msg=
    // part, the whole text is localized.
    val codePart = MESSAGE_PART_REGEX.find(source)?.groupValues?.getOrNull(1)?.trim()
    return localizeUserFacingText(context, codePart ?: source)
}

private fun localizedLabelText(context: Context, raw: String): String? {
    // An empty code with raw as the fallback makes the store match entries by their translated
    // text. Getting raw back counts as no match.
    val candidates = listOf(
        DeviceLabelStore.optionLabel(context, "", null, raw),
        DeviceLabelStore.propertyLabel(context, "", raw),
        DeviceLabelStore.eventLabel(context, "", raw),
        DeviceLabelStore.serviceLabel(context, "", raw)
    )
    return candidates.firstOrNull { value ->
        value.isNotBlank() && value != raw
    }
}

private val MESSAGE_PART_REGEX = Regex("(?:^|[,，]\\s*)msg=([^,，]+)$")
