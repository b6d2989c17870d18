/*
 * Builds the app's panel-style dialogs on one shared window setup: an action list, a single
 * choice, a message with one or two buttons, a device upgrade prompt, and a text input. Each
 * public function inflates its own layout and passes it to createPanelDialog. It then fills and
 * hides views based on which arguments are blank or null, wires the buttons, shows the dialog and
 * returns it so the caller can dismiss it later. The button handlers dismiss the dialog before
 * calling the caller's callback. The input dialog is the exception: it closes only when onConfirm
 * returns true.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.a5s.R
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.theme.AppThemeModeStore

/**
 * Creates an untitled dialog that closes on an outside tap, spans the full width and wraps its
 * height; callers may change any of these settings afterwards, as the upgrade dialog does with
 * outside taps.
 */
private fun BaseActivity.createPanelDialog(contentView: View, gravity: Int = Gravity.CENTER): Dialog {
    return Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentView)
        setCanceledOnTouchOutside(true)
        // A transparent window background lets only the panel drawn by the inflated layout show,
        // with no default dialog frame around it.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(gravity)
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // The keyboard is not opened automatically, and the window resizes when it appears so the
        // input dialog's buttons stay reachable.
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }
}

/**
 * The value passed to onSelected is the position in options, not an id; single choice relies on
 * this to keep indexes matching its labels.
 */
fun BaseActivity.showPanelActionDialog(
    title: CharSequence,
    options: List<PanelDialogOption>,
    subtitle: CharSequence? = null,
    footerText: CharSequence = getString(R.string.common_close),
    showFooter: Boolean = true,
    showHeaderClose: Boolean = false,
    horizontalInsetDp: Int? = null,
    gravity: Int = Gravity.CENTER,
    onSelected: (Int) -> Unit
): Dialog {
    // The layout is inflated with no parent because setContentView attaches it to the dialog
    // window.
    val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_panel_action_list, null, false)
    val dialog = createPanelDialog(contentView, gravity)

    val panelRoot = contentView.findViewById<View>(R.id.dialogPanelRoot)
    val titleView = contentView.findViewById<TextView>(R.id.tvDialogTitle)
    val subtitleView = contentView.findViewById<TextView>(R.id.tvDialogSubtitle)
    val optionsContainer = contentView.findViewById<LinearLayout>(R.id.layoutOptions)
    val footerLayout = contentView.findViewById<View>(R.id.layoutFooter)
    val closeButton = contentView.findViewById<TextView>(R.id.btnClose)
    val headerCloseButton = contentView.findViewById<ImageButton>(R.id.btnHeaderClose)

    if (horizontalInsetDp != null) {
        // Converts dp to pixels and truncates, for example 16 dp at density 2.75 gives 44.0, which
        // becomes 44 px; only start and end padding change, and top and bottom keep the layout's
        // values.
        val horizontalInsetPx = (horizontalInsetDp * resources.displayMetrics.density).toInt()
        panelRoot.setPaddingRelative(
            horizontalInsetPx,
            panelRoot.paddingTop,
            horizontalInsetPx,
            panelRoot.paddingBottom
        )
    }

    // Whitespace-only titles count as blank and hide the title view.
    if (title.isBlank()) {
        titleView.visibility = View.GONE
    } else {
        titleView.visibility = View.VISIBLE
        titleView.text = title
    }

    if (!subtitle.isNullOrBlank()) {
        subtitleView.visibility = View.VISIBLE
        subtitleView.text = subtitle
    } else {
        subtitleView.visibility = View.GONE
    }

    // Each row gets the container's layout params from the inflate call but is attached by hand
    // with addView, in list order.
    options.forEachIndexed { index, option ->
        val itemView = LayoutInflater.from(this)
            .inflate(R.layout.item_panel_dialog_option, optionsContainer, false)
        val titleTextView = itemView.findViewById<TextView>(R.id.tvOptionTitle)
        titleTextView.text = option.label
        titleTextView.setTextColor(ContextCompat.getColor(this, panelOptionTextColor(option)))
        titleTextView.typeface = if (option.selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        itemView.setBackgroundResource(
            if (option.selected) R.drawable.bg_panel_dialog_option_selected
            else R.drawable.bg_panel_dialog_option
        )
        // Dismisses first, then reports the row's index, so a callback that opens another dialog
        // does not stack it over this one.
        itemView.setOnClickListener {
            dialog.dismiss()
            onSelected(index)
        }
        optionsContainer.addView(itemView)
    }

    // Hiding the footer removes only the close button; an outside tap still cancels the dialog,
    // and cancelling calls nothing.
    footerLayout.visibility = if (showFooter) View.VISIBLE else View.GONE
    closeButton.text = footerText
    closeButton.setOnClickListener { dialog.dismiss() }

    headerCloseButton.visibility = if (showHeaderClose) View.VISIBLE else View.GONE
    headerCloseButton.setOnClickListener { dialog.dismiss() }

    dialog.show()
    return dialog
}

/**
 * The checks run in order, so selection wins over destructive: a selected destructive option in
 * the light theme gets colorOnPrimary, not the error color.
 */
private fun BaseActivity.panelOptionTextColor(option: PanelDialogOption): Int = when {
    option.selected && AppThemeModeStore.isDarkTheme(this) -> R.color.auth_button_soft_text
    option.selected -> R.color.colorOnPrimary
    option.destructive -> R.color.login_error
    else -> R.color.login_text_primary
}


/**
 * A selectedIndex of -1, or any index outside the list, marks no option as selected; the header
 * close stays hidden and the footer shows the cancel text.
 */
fun BaseActivity.showPanelSingleChoiceDialog(
    title: CharSequence,
    options: List<CharSequence>,
    selectedIndex: Int = -1,
    footerText: CharSequence = getString(R.string.common_cancel),
    onSelected: (Int) -> Unit
): Dialog {
    return showPanelActionDialog(
        title = title,
        options = options.mapIndexed { index, label ->
            PanelDialogOption(label = label, selected = index == selectedIndex)
        },
        footerText = footerText,
        onSelected = onSelected
    )
}

fun BaseActivity.showPanelMessageDialog(
    title: CharSequence,
    message: CharSequence,
    positiveText: CharSequence = getString(R.string.common_confirm),
    negativeText: CharSequence? = null,
    destructivePositive: Boolean = false,
    onNegative: (() -> Unit)? = null,
    onPositive: (() -> Unit)? = null
): Dialog {
    val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_panel_message, null, false)
    val dialog = createPanelDialog(contentView)

    val titleTextView = contentView.findViewById<TextView>(R.id.tvDialogTitle)
    val messageTextView = contentView.findViewById<TextView>(R.id.tvDialogMessage)
    val negativeButton = contentView.findViewById<TextView>(R.id.btnNegative)
    val positiveButton = contentView.findViewById<TextView>(R.id.btnPositive)

    titleTextView.text = title
    messageTextView.text = message

    // With no negative text, the positive button's start margin is cleared so it is not offset by
    // the gap meant for the missing button; this cast requires a LinearLayout parent in the
    // layout.
    if (!negativeText.isNullOrBlank()) {
        negativeButton.visibility = View.VISIBLE
        negativeButton.text = negativeText
        negativeButton.setOnClickListener {
            dialog.dismiss()
            onNegative?.invoke()
        }
    } else {
        negativeButton.visibility = View.GONE
        (positiveButton.layoutParams as LinearLayout.LayoutParams).marginStart = 0
    }

    positiveButton.text = positiveText
    // A destructive positive button takes a theme-dependent background and the error text color.
    if (destructivePositive) {
        positiveButton.setBackgroundResource(
            if (AppThemeModeStore.isDarkTheme(this)) {
                R.drawable.bg_panel_dialog_secondary_button
            } else {
                R.drawable.bg_automation_delete_pill
            }
        )
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.login_error))
    }
    // Both callbacks are optional, so either button can simply close the dialog.
    positiveButton.setOnClickListener {
        dialog.dismiss()
        onPositive?.invoke()
    }

    dialog.show()
    return dialog
}

fun BaseActivity.showDeviceUpgradeDialog(
    versionText: CharSequence?,
    updateContent: CharSequence?,
    onUpgrade: () -> Unit,
    onLater: (() -> Unit)? = null
): Dialog {
    val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_device_upgrade, null, false)
    val dialog = createPanelDialog(contentView)
    // Outside taps no longer close it, but the back key still cancels it through Dialog's default,
    // and then neither onUpgrade nor onLater runs.
    dialog.setCanceledOnTouchOutside(false)

    val versionTextView = contentView.findViewById<TextView>(R.id.tvUpgradeVersion)
    val contentTitleTextView = contentView.findViewById<TextView>(R.id.tvUpgradeContentLabel)
    val contentTextView = contentView.findViewById<TextView>(R.id.tvUpgradeContent)
    val upgradeButton = contentView.findViewById<TextView>(R.id.btnUpgradeNow)
    val laterButton = contentView.findViewById<TextView>(R.id.btnUpgradeLater)

    // In the non-blank branch, visibility is left as the layout declares it.
    if (versionText.isNullOrBlank()) {
        versionTextView.visibility = View.GONE
    } else {
        versionTextView.text = versionText
    }

    // The label and the content text are hidden together, so a label never appears without
    // content.
    if (updateContent.isNullOrBlank()) {
        contentTitleTextView.visibility = View.GONE
        contentTextView.visibility = View.GONE
    } else {
        contentTextView.text = updateContent
    }

    upgradeButton.setOnClickListener {
        dialog.dismiss()
        onUpgrade()
    }
    laterButton.setOnClickListener {
        dialog.dismiss()
        onLater?.invoke()
    }

    dialog.show()
    return dialog
}

fun BaseActivity.showPanelInputDialog(
    title: CharSequence,
    initialValue: CharSequence = "",
    hint: CharSequence? = null,
    inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
    imeOptions: Int = EditorInfo.IME_ACTION_DONE,
    positiveText: CharSequence = getString(R.string.common_confirm),
    negativeText: CharSequence = getString(R.string.common_cancel),
    onConfirm: (String) -> Boolean
): Dialog {
    val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_panel_input, null, false)
    val dialog = createPanelDialog(contentView)

    val titleTextView = contentView.findViewById<TextView>(R.id.tvDialogTitle)
    val inputEditText = contentView.findViewById<EditText>(R.id.etDialogInput)
    val hintTextView = contentView.findViewById<TextView>(R.id.tvDialogHint)
    val negativeButton = contentView.findViewById<TextView>(R.id.btnNegative)
    val positiveButton = contentView.findViewById<TextView>(R.id.btnPositive)

    titleTextView.text = title
    inputEditText.setText(initialValue)
    // Moves the cursor to the end of the initial text; an empty initial value puts it at 0.
    inputEditText.setSelection(inputEditText.text?.length ?: 0)
    inputEditText.inputType = inputType
    inputEditText.imeOptions = imeOptions

    if (hint.isNullOrBlank()) {
        hintTextView.visibility = View.GONE
    } else {
        hintTextView.visibility = View.VISIBLE
        hintTextView.text = hint
    }

    negativeButton.text = negativeText
    negativeButton.setOnClickListener { dialog.dismiss() }

    positiveButton.text = positiveText
    // The dialog stays open when the callback rejects the input.
    positiveButton.setOnClickListener {
        // A null editor text reaches onConfirm as an empty string.
        if (onConfirm(inputEditText.text?.toString().orEmpty())) {
            dialog.dismiss()
        }
    }

    dialog.show()
    return dialog
}
