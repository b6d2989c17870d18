/*
 * Boolean property value shown as localized open or close text and sent as "1" or "0".
 */
package com.example.a5s.automation

import com.example.a5s.R
import com.example.a5s.i18n.AppText

data class BoolValue(val value: Boolean) : PropertyValue {
    /**
     * The unit is not used here.
     */
    override fun asDisplayText(unit: String?): String {
        return AppText.get(if (value) R.string.automation_ui_open else R.string.automation_ui_close)
    }

    override fun asRawValue(): String {
        return if (value) "1" else "0"
    }
}
