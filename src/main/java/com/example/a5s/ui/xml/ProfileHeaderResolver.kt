/*
 * Assembles the texts and avatar style for the profile header. It reads the session store for
 * guest, mock, region and sign-in state, the user profile store for the nickname, avatar letter
 * and style, and the auth preset store for a fallback account. The result is a plain data class
 * that the profile screen copies into its views.
 */
package com.example.a5s.ui.xml

import android.content.Context
import com.example.a5s.R
import com.galrenex.app.usersdk.bean.QuecUserModel
import java.util.Locale

/** What the profile header shows: mode, avatar, name, account, region and sign-in state. */
data class ProfileHeaderUiModel(
    val modeText: String,
    val avatarText: String,
    val displayName: String,
    val accountText: String,
    val regionText: String,
    val tokenText: String,
    val avatarStyle: Int
)

/**
 * Builds the header from the session, the cloud user (when known) and the locally saved profile.
 * The cloud nickname and email/phone win over the local nickname and the last signed-in account.
 */
object ProfileHeaderResolver {
    fun build(context: Context, userInfo: QuecUserModel?): ProfileHeaderUiModel {
        val dash = context.getString(R.string.common_double_dash)
        val avatarStyle = UserProfileStore.avatarStyle(context)
        // Guest mode ignores userInfo and shows fixed guest texts; only the avatar style still
        // comes from the profile store.
        if (SessionStore.isGuestMode()) {
            return ProfileHeaderUiModel(
                modeText = context.getString(R.string.profile_mode_guest),
                avatarText = context.getString(R.string.profile_guest_avatar),
                displayName = context.getString(R.string.profile_guest_name),
                accountText = context.getString(R.string.profile_guest_account),
                regionText = dash,
                tokenText = context.getString(R.string.profile_not_signed_in),
                avatarStyle = avatarStyle
            )
        }
        // Blank values count as missing. When userInfo is null, or both email and phone are blank,
        // the saved default account is used. If that is blank too, the account line shows the
        // no-saved-account text.
        val account = userInfo?.email?.takeIf { it.isNotBlank() }
            ?: userInfo?.phone?.takeIf { it.isNotBlank() }
            ?: AuthPresetStore.defaultAccount(AuthPresetStore.prefs(context))
        // The local nickname is looked up for the account chosen just above, so it depends on
        // which source won there.
        val nickname = userInfo?.nikeName?.takeIf { it.isNotBlank() }
            ?: UserProfileStore.nickname(context, account)
        // The region key is uppercased with Locale.ROOT, so the result does not depend on the
        // device language. No region shows the double dash.
        return ProfileHeaderUiModel(
            modeText = context.getString(
                if (SessionStore.useMock) R.string.profile_mode_mock else R.string.profile_mode_real
            ),
            avatarText = UserProfileStore.avatarLetter(context, nickname),
            displayName = nickname,
            accountText = account.ifBlank { context.getString(R.string.profile_no_saved_account) },
            regionText = SessionStore.region?.key?.uppercase(Locale.ROOT) ?: dash,
            tokenText = context.getString(
                if (SessionStore.isLoggedIn()) R.string.profile_signed_in else R.string.profile_not_signed_in
            ),
            avatarStyle = avatarStyle
        )
    }
}
