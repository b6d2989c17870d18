/*
 * Shows automation choices through the activity's panel dialog with a localized cancel footer, and
 * passes the tapped option's index to onSelected.
 */
package com.example.a5s.ui.xml

import android.view.Gravity
import com.example.a5s.R
import com.example.a5s.ui.base.BaseActivity

fun BaseActivity.showAutomationChoiceDialog(
    title: CharSequence,
    options: List<AutomationChoiceItem>,
    subtitle: CharSequence? = null,
    gravity: Int = Gravity.CENTER,
    onSelected: (Int) -> Unit
) {
    // An empty list shows no dialog. Only the first item flagged selected is marked, so flags
    // [false, true, true] mark index 1 alone.
    if (options.isEmpty()) return
    val selectedIndex = options.indexOfFirst { it.selected }
    showPanelActionDialog(
        title = title,
        options = options.mapIndexed { index, item ->
            PanelDialogOption(
                label = item.title,
                selected = index == selectedIndex && selectedIndex >= 0,
                destructive = item.destructive
            )
        },
        subtitle = subtitle,
        footerText = getString(R.string.automation_ui_cancel),
        gravity = gravity,
        onSelected = onSelected
    )
}
