/*
 * Builds and shows a bottom-anchored dialog that lists the given options as rows inflated from a
 * layout. Tapping a row dismisses the dialog and then passes that option's id to onSelected. The
 * cancel button only dismisses. The dialog is returned already shown, so the caller can dismiss it
 * later.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.a5s.R
import com.example.a5s.ui.base.BaseActivity

/**
 * 显示底部类型选择弹窗，选中某项后关闭弹窗并回调其 id。
 */
fun BaseActivity.showAutomationKindPickerSheet(
    title: CharSequence,
    options: List<AutomationKindOption>,
    onSelected: (id: String) -> Unit,
): Dialog {
    val ctx = this
    val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_automation_kind_picker, null, false)
    val dialog = Dialog(ctx).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(dialogView)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        // Reads the window's current attributes, sets a 0.42 dim behind the sheet, and assigns
        // them back so the change takes effect.
        window?.attributes = window?.attributes?.apply { dimAmount = 0.42f }
    }
    dialogView.findViewById<TextView>(R.id.tvKindPickerTitle).text = title
    val container = dialogView.findViewById<LinearLayout>(R.id.layoutKindOptions)
    // Clears any rows already in the layout so only the given options appear; an empty list leaves
    // the sheet with just its title and cancel button.
    container.removeAllViews()
    for (opt in options) {
        // Passing the container as parent without attaching lets the row keep its layout params;
        // addView below attaches it.
        val row = LayoutInflater.from(ctx).inflate(
            R.layout.item_automation_kind_option,
            container,
            false,
        )
        row.findViewById<TextView>(R.id.tvKindTitle).text = opt.title
        row.findViewById<TextView>(R.id.tvKindHint).text = opt.hint
        row.findViewById<ImageView>(R.id.ivKindBadge).setImageResource(opt.badgeRes)
        val iconIv = row.findViewById<ImageView>(R.id.ivKindIcon)
        iconIv.setImageResource(opt.iconRes)
        // Options with tintIcon false have their tint cleared so the icon keeps its own colours.
        if (opt.tintIcon) {
            iconIv.imageTintList = ContextCompat.getColorStateList(ctx, R.color.colorOnPrimary)
        } else {
            iconIv.imageTintList = null
        }
        row.setOnClickListener {
            // Each row captures its own opt, and the sheet is dismissed before the callback runs.
            dialog.dismiss()
            onSelected(opt.id)
        }
        container.addView(row)
    }
    dialogView.findViewById<View>(R.id.btnKindPickerCancel).setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
    return dialog
}
