/*
 * Builds the sign-in agreement text, in which the names of legal documents are bold, colored links
 * that report which document was tapped. Each of the two entry points formats a string template
 * with the document names and tints the whole text a base color. It then calls applyAgreementLink
 * once for each name that should be a link. One entry point sets the result straight on a TextView
 * and enables link taps; the other returns the spannable for the caller to display.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.a5s.R

fun TextView.bindAuthAgreement(onLinkClicked: (LegalDocument) -> Unit) {
    val privacy = context.getString(R.string.privacy_policy)
    val userAgreement = context.getString(R.string.user_agreement)
    val childrenPrivacy = context.getString(R.string.children_privacy_statement)
    val sdkList = context.getString(R.string.sdk_service_list)
    val fullText = context.getString(R.string.login_agreement, privacy, userAgreement, childrenPrivacy, sdkList)
    // Link ranges get this color from their ClickableSpan's updateDrawState; the base color below
    // covers the whole string, links included.
    val linkColor = ContextCompat.getColor(context, R.color.auth_link)
    val textColor = ContextCompat.getColor(context, R.color.login_text_primary)
    val spannable = SpannableString(fullText)
    spannable.setSpan(ForegroundColorSpan(textColor), 0, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    // The children's privacy and SDK list names are placed in the text but get no link, so they
    // stay plain.
    spannable.applyAgreementLink(fullText, privacy, linkColor) { onLinkClicked(LegalDocument.PrivacyPolicy) }
    spannable.applyAgreementLink(fullText, userAgreement, linkColor) { onLinkClicked(LegalDocument.UserAgreement) }

    text = spannable
    // LinkMovementMethod sends touches on the TextView to the ClickableSpans; without it, tapping
    // a link does nothing.
    movementMethod = LinkMovementMethod.getInstance()
    // A transparent highlight keeps a colored box from appearing behind a link while it is
    // pressed.
    highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
}

/**
 * Uses the secondary text color and a shorter template, and leaves showing the result to the
 * caller.
 */
fun Context.buildAuthAgreementPromptText(
    onLinkClicked: (LegalDocument) -> Unit
): SpannableString {
    val userAgreement = getString(R.string.user_agreement)
    val privacy = getString(R.string.privacy_policy)
    val fullText = getString(R.string.auth_agreement_dialog_message, userAgreement, privacy)
    val linkColor = ContextCompat.getColor(this, R.color.auth_link)
    val textColor = ContextCompat.getColor(this, R.color.login_text_secondary)
    val spannable = SpannableString(fullText)
    spannable.setSpan(ForegroundColorSpan(textColor), 0, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    spannable.applyAgreementLink(fullText, userAgreement, linkColor) { onLinkClicked(LegalDocument.UserAgreement) }
    spannable.applyAgreementLink(fullText, privacy, linkColor) { onLinkClicked(LegalDocument.PrivacyPolicy) }
    return spannable
}

private fun SpannableString.applyAgreementLink(
    full: String,
    part: String,
    color: Int,
    onLinkClicked: () -> Unit
) {
    // Only the first match is linked, and a name missing from the template is skipped without
    // error. For example, in "Agree to A and B" with part "B", start is 15 and end is 16,
    // exclusive.
    val start = full.indexOf(part)
    if (start < 0) return
    val end = start + part.length
    setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                onLinkClicked()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                // Underline and background are turned off, so a link stands out only by color and
                // bold.
                ds.isUnderlineText = false
                ds.bgColor = Color.TRANSPARENT
            }
        },
        start,
        end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
