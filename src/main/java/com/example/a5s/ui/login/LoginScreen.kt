/*
 * Builds a login screen in Jetpack Compose with an account field, a next-step button and an
 * agreement row whose link labels can be tapped. LoginScreen keeps the typed account and the
 * agreement flag in saveable state and enables the button only when both are filled. The caller
 * supplies every navigation callback, so this screen never navigates by itself. The agreement
 * sentence is an annotated string: each link label is located in the formatted text, styled and
 * tagged, and a tap is resolved back to that label's key. Colors are read from FiveSTheme through
 * the composable getters below.
 */
package com.example.a5s.ui.login

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

/**
 * Each getter is composable and re-reads FiveSTheme on every access, so these values follow the
 * theme currently in scope rather than being fixed when the file loads.
 */
private val loginBg: Color
    @Composable get() = FiveSTheme.colors.background

private val loginTextPrimary: Color
    @Composable get() = FiveSTheme.colors.textPrimary

private val loginTextSecondary: Color
    @Composable get() = FiveSTheme.colors.textSecondary

private val loginTextHint: Color
    @Composable get() = FiveSTheme.colors.hint

private val loginDivider: Color
    @Composable get() = FiveSTheme.colors.divider

private val loginClearBg: Color
    @Composable get() = FiveSTheme.colors.loginClearBackground

/**
 * Uses the same theme slot as loginTextSecondary, so the clear icon matches the secondary text
 * color.
 */
private val loginClearIcon: Color
    @Composable get() = FiveSTheme.colors.textSecondary

private val loginButtonEnabled: Brush
    @Composable get() = FiveSTheme.colors.buttonGradient

private val loginButtonDisabled: Color
    @Composable get() = FiveSTheme.colors.buttonDisabled

private val loginBorder: Color
    @Composable get() = FiveSTheme.colors.fieldStroke

/**
 * The opt-in is needed for statusBarsIgnoringVisibility, which is used to compute the top inset.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LoginScreen(
    onBack: () -> Unit,
    onRegister: () -> Unit,
    onLoginSuccess: () -> Unit,
    onForgotPassword: () -> Unit,
    onOpenLink: (String) -> Unit,
) {
    // rememberSaveable keeps the typed account and the agreement choice across configuration
    // changes; they start as an empty string and false.
    var account by rememberSaveable { mutableStateOf("") }
    var agreed by rememberSaveable { mutableStateOf(false) }
    // isNotBlank rejects whitespace-only input: with agreed true and account "  ", canLogin is
    // false even though the clear icon (which checks isNotEmpty) is still shown.
    val canLogin = agreed && account.isNotBlank()
    val privacyPolicy = stringResource(R.string.privacy_policy)
    val userAgreement = stringResource(R.string.user_agreement)
    val childrenPrivacy = stringResource(R.string.children_privacy_statement)
    val sdkServiceList = stringResource(R.string.sdk_service_list)
    // The four label strings are substituted into the login_agreement format, so the labels appear
    // verbatim in agreementText and can be found again with indexOf.
    val agreementText = stringResource(
        R.string.login_agreement,
        privacyPolicy,
        userAgreement,
        childrenPrivacy,
        sdkServiceList,
    )
    // The first value in each pair is the key passed to onOpenLink; the second is the visible
    // label searched for in the sentence.
    val links = listOf(
        "privacy_policy" to privacyPolicy,
        "user_agreement" to userAgreement,
        "children_privacy_statement" to childrenPrivacy,
        "sdk_service_list" to sdkServiceList,
    )
    val linkColor = loginTextPrimary
    val annotated = buildAnnotatedString {
        append(agreementText)
        links.forEach { (tag, target) ->
            val start = agreementText.indexOf(target)
            // A label that is not found is skipped, leaving it as plain text rather than passing
            // an invalid range.
            if (start >= 0) {
                // The end index is exclusive: a label of length 4 found at index 10 covers indices
                // 10 through 13.
                val end = start + target.length
                addStyle(
                    SpanStyle(
                        color = linkColor,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    start = start,
                    end = end,
                )
                // Every link shares the annotation tag "link", and the item stores the key, so the
                // click handler filters by tag and reads the key from item.
                addStringAnnotation(
                    tag = "link",
                    annotation = tag,
                    start = start,
                    end = end,
                )
            }
        }
    }

    // Zero content insets stop Scaffold from adding system-bar padding; the status-bar gap is
    // added by hand below instead.
    Scaffold(
        containerColor = loginBg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        val topInset = WindowInsets.statusBarsIgnoringVisibility.asPaddingValues().calculateTopPadding()
        // For example, a 24dp status bar gives a top offset of 24 + 88 = 112dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 28.dp)
                .padding(top = topInset + 88.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.login_title),
                color = loginTextPrimary,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.login_subtitle),
                color = loginTextSecondary,
                fontSize = 16.sp,
            )

            Spacer(modifier = Modifier.height(56.dp))

            // The container and indicator colors are all transparent, so the field draws no
            // background or underline of its own; the HorizontalDivider below supplies the line.
            TextField(
                value = account,
                onValueChange = { account = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = loginTextPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Medium,
                ),
                placeholder = {
                    Text(
                        text = stringResource(R.string.login_account_hint),
                        color = loginTextHint,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Medium,
                    )
                },
                trailingIcon = {
                    if (account.isNotEmpty()) {
                        // Clearing the account hides this icon, because the check above fails, and
                        // turns canLogin false.
                        IconButton(
                            onClick = { account = "" },
                            modifier = Modifier
                                .size(30.dp)
                                .clip(CircleShape)
                                .background(loginClearBg),
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Close,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = loginClearIcon,
                            )
                        }
                    }
                },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    cursorColor = loginTextPrimary,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                ),
            )

            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = loginDivider,
            )
            Spacer(modifier = Modifier.height(34.dp))

            // The button calls onLoginSuccess directly once it is enabled; no other check is done
            // on the account here.
            NextStepButton(
                enabled = canLogin,
                onClick = onLoginSuccess,
            )

            Spacer(modifier = Modifier.height(18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                AgreementCheck(
                    checked = agreed,
                    onCheckedChange = { agreed = it },
                )
                Spacer(modifier = Modifier.width(10.dp))
                // Only the tagged ranges respond to taps; tapping elsewhere in the sentence does
                // nothing and does not toggle the checkbox.
                ClickableText(
                    text = annotated,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = loginTextSecondary,
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                    ),
                    onClick = { offset ->
                        annotated.getStringAnnotations(tag = "link", start = offset, end = offset)
                            .firstOrNull()?.let { onOpenLink(it.item) }
                    },
                )
            }
        }
    }
}

/**
 * Draws the full-width pill button with the theme gradient when enabled, and a flat disabled color
 * when not; it holds no state of its own.
 */
@Composable
private fun NextStepButton(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(32.dp)
    val brush = if (enabled) {
        loginButtonEnabled
    } else {
        // A gradient made of two identical stops paints a solid color, which lets both branches
        // produce a Brush for the background modifier.
        Brush.linearGradient(listOf(loginButtonDisabled, loginButtonDisabled))
    }

    // The clip is applied before the background and clickable modifiers, so both the gradient and
    // the ripple are rounded; the transparent Surface color lets the brush show through.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .clip(shape)
            .background(brush)
            .clickable(enabled = enabled, onClick = onClick),
        shape = shape,
        color = Color.Transparent,
        contentColor = Color.White,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.login_next),
                color = Color.White.copy(alpha = if (enabled) 1f else 0.8f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * A circular checkbox that reports the inverse of checked; the caller owns the value and must pass
 * the new state back in.
 */
@Composable
private fun AgreementCheck(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Surface(
        modifier = Modifier
            .size(22.dp)
            .clip(CircleShape)
            .clickable { onCheckedChange(!checked) },
        shape = CircleShape,
        color = if (checked) loginTextPrimary else Color.Transparent,
        contentColor = Color.White,
        border = if (checked) null else BorderStroke(1.5.dp, loginBorder),
    ) {
        // The check mark is drawn only in the checked state, so an unchecked box is an empty
        // circle.
        if (checked) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
