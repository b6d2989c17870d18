/*
 * Turns ISO-8601 timestamp strings into locale-formatted date-time text for display. The context
 * overload takes the locale from LocaleManager, the device's default time zone and a placeholder
 * string from resources, then delegates to the internal overload. That overload parses with parse
 * and renders a medium date with a short time, returning the placeholder when the value is missing
 * or unparseable.
 */
package com.example.a5s.ui.xml

import android.content.Context
import com.example.a5s.R
import com.example.a5s.ui.base.LocaleManager
import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AfterSalesTimeFormatter {
    private val isoPatterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXX",
        "yyyy-MM-dd'T'HH:mm:ssXX"
    )
    /**
     * Matches fraction digits only when Z or a numeric offset follows them at the end of the text.
     */
    private val fractionalSeconds = Regex("""\.(\d+)(?=Z|[+-]\d{2}:?\d{2}$)""")

    fun format(context: Context, value: String?): String =
        format(
            value = value,
            locale = LocaleManager.currentLocale(context),
            timeZone = TimeZone.getDefault(),
            emptyValue = context.getString(R.string.after_sales_tracking_empty_value)
        )

    internal fun format(
        value: String?,
        locale: Locale,
        timeZone: TimeZone,
        emptyValue: String = "--"
    ): String {
        val date = parse(value) ?: return emptyValue
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).apply {
            this.timeZone = timeZone
        }.format(date)
    }

    internal fun parse(value: String?): Date? {
        val source = value?.trim()?.takeIf { it.isNotBlank() } ?: return null
        // Fractional seconds are cut or padded to exactly three digits so the SSS patterns match.
        val normalized = fractionalSeconds.replace(source) { match ->
            "." + match.groupValues[1].padEnd(3, '0').take(3)
        }
        // XXX accepts "Z" and "+08:00", while XX accepts "+0800". Strict parsing plus the check
        // that the whole input was consumed rejects trailing text. For example, ".5Z" is padded to
        // ".500Z", and ".123456+08:00" is cut to ".123+08:00" before these attempts.
        isoPatterns.forEach { pattern ->
            val position = ParsePosition(0)
            val formatter = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
            val parsed = formatter.parse(normalized, position)
            if (parsed != null && position.index == normalized.length) return parsed
        }
        return null
    }
}
