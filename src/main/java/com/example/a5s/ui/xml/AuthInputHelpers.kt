package com.example.a5s.ui.xml

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import com.example.a5s.R
import com.example.a5s.databinding.DialogAuthAgreementBinding

/** A TextWatcher that only reports that the text changed. */
class SimpleTextWatcher(private val onChanged: () -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = onChanged()
}

/** The clear button shows only while the field has text, and empties the field when tapped. */
fun bindClearButton(button: View, editText: EditText) {
    fun sync() {
        button.visibility = if (editText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    button.setOnClickListener { editText.setText("") }
    editText.addTextChangedListener(SimpleTextWatcher { sync() })
    sync()
}

fun bindPasswordToggle(editText: EditText, button: ImageButton) {
    var visible = false
    fun renderIcon() {
        button.setImageResource(
            if (visible) R.drawable.ic_visibility_24 else R.drawable.ic_visibility_off_24
        )
    }
    button.setOnClickListener {
        visible = !visible
        // selectionStart is -1 when the field has no selection, hence the clamp below.
        val selectionStart = editText.selectionStart
        editText.inputType = if (visible) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Changing the input type resets the cursor, so restore it
        editText.setSelection(selectionStart.coerceAtLeast(0))
        renderIcon()
    }
    // The initial icon matches the hidden state set by visible = false.
    renderIcon()
}

fun hideSoftKeyboard(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Asks the user to accept the user agreement and privacy policy before a sign-in that skips the
 * agreement checkbox. The links open the documents; "agree" closes the dialog and runs onAgree.
 */
fun Activity.showAuthAgreementDialog(
    onLinkClicked: (LegalDocument) -> Unit,
    onAgree: () -> Unit
): Dialog {
    val binding = DialogAuthAgreementBinding.inflate(layoutInflater)
    val dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    binding.tvAgreementDialogMessage.text = buildAuthAgreementPromptText(onLinkClicked)
    binding.tvAgreementDialogMessage.movementMethod = LinkMovementMethod.getInstance()
    binding.btnAgreementDisagree.setOnClickListener { dialog.dismiss() }
    binding.btnAgreementAgreeLogin.setOnClickListener {
        dialog.dismiss()
        onAgree()
    }
    dialog.show()
    return dialog
}
