/*
 * Builds and restyles selectable rows for automation sheets. addAutomationSheetChoiceRow inflates
 * one row, applies its initial selected look and appends it to the container.
 * applyAutomationSheetChoiceState can be called again later to restyle that row.
 * applyAutomationConfiguredRowState styles a different row shape that has a title, a value and a
 * chevron.
 */
package com.example.a5s.ui.xml

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.a5s.R

internal fun LayoutInflater.addAutomationSheetChoiceRow(
    container: LinearLayout,
    label: CharSequence,
    selected: Boolean,
    onClick: () -> Unit
): View {
    // attachToRoot is false so that inflate returns the row itself and not the container; the row
    // is then added by hand below.
    val item = inflate(R.layout.item_scene_action_choice, container as ViewGroup, false)
    item.findViewById<TextView>(R.id.tvOptionLabel).text = label
    // The selected look is applied before the row is attached, so it never shows unstyled.
    item.applyAutomationSheetChoiceState(selected)
    item.setOnClickListener { onClick() }
    container.addView(item)
    return item
}

internal fun View.applyAutomationSheetChoiceState(selected: Boolean) {
    val primary = ContextCompat.getColor(context, R.color.colorPrimary)
    val textPrimary = ContextCompat.getColor(context, R.color.colorTextPrimary)
    setBackgroundResource(
        if (selected) R.drawable.bg_automation_choice_row_selected
        else R.drawable.bg_automation_choice_row
    )
    findViewById<TextView>(R.id.tvOptionLabel).apply {
        setTextColor(if (selected) primary else textPrimary)
        setTypeface(if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
    }
    findViewById<ImageView>(R.id.ivOptionCheck).apply {
        // INVISIBLE rather than GONE keeps the check mark's space, so selecting a row does not
        // shift its label.
        visibility = if (selected) View.VISIBLE else View.INVISIBLE
        // The tint is set in both states, so the check mark is already primary-coloured whenever
        // it becomes visible.
        setColorFilter(primary)
    }
}

internal fun View.applyAutomationConfiguredRowState(configured: Boolean) {
    val primary = ContextCompat.getColor(context, R.color.colorPrimary)
    val textPrimary = ContextCompat.getColor(context, R.color.colorTextPrimary)
    val textTertiary = ContextCompat.getColor(context, R.color.colorTextTertiary)
    setBackgroundResource(
        if (configured) R.drawable.bg_automation_choice_row_selected
        else R.drawable.bg_automation_field_ripple
    )
    // The nullable lookups let this run on row layouts that lack a title, value or chevron; any
    // missing view is simply skipped.
    findViewById<TextView?>(R.id.tvTitle)?.apply {
        setTextColor(if (configured) primary else textPrimary)
        setTypeface(if (configured) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
    }
    findViewById<TextView?>(R.id.tvValue)?.apply {
        setTextColor(if (configured) primary else textTertiary)
        setTypeface(if (configured) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
    }
    findViewById<ImageView?>(R.id.ivChevron)?.setColorFilter(if (configured) primary else textTertiary)
}
