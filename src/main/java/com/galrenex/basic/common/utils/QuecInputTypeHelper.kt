package com.galrenex.basic.common.utils

import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.widget.EditText

/**
 * Helper utilities that encapsulate common input restrictions for EditText fields.
 */
object QuecInputTypeHelper {

    /**
     * Configure the EditText to accept signed integers only.
     * Allows a leading "-" followed by digits, with optional min/max range limits.
     */
    fun EditText.setSignedIntegerInput(min: Int? = null, max: Int? = null) {
        configureSignedInteger(this, min, max)
    }

    /**
     * Configure the EditText to accept signed decimal numbers.
     * Allows leading "-", digits, and a single decimal point (with optional fractional part),
     * and enforces optional min/max range limits.
     */
    fun EditText.setSignedDecimalInput(min: Double? = null, max: Double? = null) {
        configureSignedDecimal(this, min, max)
    }

    /**
     * Configure the EditText to accept plain text without any numeric input restrictions.
     */
    fun EditText.setPlainTextInput() {
        configurePlainText(this)
    }

    @JvmStatic
    fun configureSignedInteger(editText: EditText, min: Int? = null, max: Int? = null) {
        // A visible password text class is used with a digits key listener, which limits the keys
        // to those listed.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        editText.keyListener = DigitsKeyListener.getInstance("-0123456789")
        // Replaces all existing filters, including any length limit.
        editText.filters = arrayOf(
            InputFilter { source, start, end, dest, dstart, dend ->
                val builder = StringBuilder(dest)
                // Validates the whole resulting text rather than only the inserted characters.
                builder.replace(dstart, dend, source.subSequence(start, end).toString())
                val composed = builder.toString()
                // A lone "-" is accepted so the user can keep typing a negative number.
                if (composed == "-") {
                    return@InputFilter null
                }
                if (!composed.matches(Regex("""-?\d+"""))) {
                    // Returning "" rejects the edit and leaves the text unchanged.
                    return@InputFilter ""
                }
                try {
                    // Values outside the Int range throw and are rejected.
                    val value = composed.toInt()
                    val belowMin = min?.let { value < it && value < 0 } ?: false
                    // A short intermediate value on the near side of zero may still reach the range
                    // as more digits are typed, for example typing 5 when min is 10.
                    val aboveMax = max?.let { value > it && value >= 0 } ?: false
                    if (belowMin || aboveMax) "" else null
                } catch (e: NumberFormatException) {
                    ""
                }
            }
        )
    }

    @JvmStatic
    fun configureSignedDecimal(editText: EditText, min: Double? = null, max: Double? = null) {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        editText.keyListener = DigitsKeyListener.getInstance("-0123456789.")
        editText.filters = arrayOf(
            InputFilter { source, start, end, dest, dstart, dend ->
                val builder = StringBuilder(dest)
                builder.replace(dstart, dend, source.subSequence(start, end).toString())
                val composed = builder.toString()
                // A lone "-" is accepted so the user can keep typing a negative number.
                if (composed == "-") {
                    return@InputFilter null
                }
                if (!composed.matches(Regex("""-?\d*(\.\d*)?"""))) {
                    return@InputFilter ""
                }
                try {
                    val value = composed.toDouble()
                    val belowMin = min?.let { value < it && value < 0 } ?: false
                    val aboveMax = max?.let { value > it && value >= 0 } ?: false
                    // Rejects an edit whose resulting value lies beyond a bound that more digits cannot bring back into range.
                    if (belowMin || aboveMax) "" else null
                } catch (e: NumberFormatException) {
                    ""
                }
            }
        )
    }

    @JvmStatic
    fun configurePlainText(editText: EditText) {
        // Removes the digit restriction set by the numeric modes.
        editText.keyListener = null
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.filters = emptyArray()
    }
}
