/*
 * Shows the current account's details and routes to profile editing, security settings, login and
 * logout. The screen first renders from the repository's cached user and then, outside guest mode,
 * refreshes from the network. Every render builds an immutable snapshot and skips the view writes
 * when it equals the last one drawn. The skipNextResumeRefresh flag stops onResume from reloading
 * right after creation and after a child screen is launched, because onCreate and the result
 * callbacks already reload. Logout unregisters push and logs out in one coroutine, and it clears
 * the session and returns to login only when the logout call succeeds.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityAccountCenterBinding
import com.example.a5s.push.PushRegistrationManager
import com.example.a5s.quec.QuecAccountRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.app.usersdk.bean.QuecUserModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AccountCenterActivity : BaseActivity() {

    /**
     * Data class equality compares every field, so renderProfile can tell that nothing visible
     * changed and leave the views untouched.
     */
    private data class AccountCenterUiSnapshot(
        val headerUi: ProfileHeaderUiModel,
        val uidText: String,
        val registerTimeText: String,
        val lastLoginText: String,
        val securitySummaryText: String,
        val tipText: String,
        val logoutText: String,
        val logoutTextColor: Int,
        val logoutEnabled: Boolean
    )

    private val accountRepository = QuecAccountRepository()

    private lateinit var binding: ActivityAccountCenterBinding

    private var latestUserInfo: QuecUserModel? = null

    private var loadUserInfoJob: Job? = null

    private var logoutInProgress = false

    /**
     * A null value forces the next renderProfile to redraw. loadUserInfo resets it after writing
     * the loading text straight to the view.
     */
    private var lastRenderedSnapshot: AccountCenterUiSnapshot? = null

    /**
     * Starts as true because onCreate already triggers a load, so the first onResume that follows
     * it returns without reloading.
     */
    private var skipNextResumeRefresh = true

    /**
     * When the edit screen returns, guest mode only re-renders what is held locally. Signed-in
     * users get a quiet reload so edits show up.
     */
    private val editProfileLauncher =
        registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
        ) {
            if (SessionStore.isGuestMode()) {
                renderProfile(latestUserInfo)
            } else {
                loadUserInfo(showFailureToast = false)
            }
        }

    private val securityLauncher =
        registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
        ) {
            if (!SessionStore.isGuestMode()) {
                loadUserInfo(showFailureToast = false)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        binding.rowProfile.setOnClickListener {
            if (SessionStore.isGuestMode()) {
                navigateToLogin()
                return@setOnClickListener
            }
            // Set before launching so the onResume on return does not start a reload that
            // duplicates the one the result callback makes.
            skipNextResumeRefresh = true
            editProfileLauncher.launch(Intent(this, EditProfileActivity::class.java))
        }

        binding.rowPrivacy.setOnClickListener {
            if (SessionStore.isGuestMode()) {
                navigateToLogin()
                return@setOnClickListener
            }
            skipNextResumeRefresh = true
            securityLauncher.launch(Intent(this, AccountSecurityActivity::class.java))
        }

        binding.btnLogout.setOnClickListener {
            if (SessionStore.isGuestMode()) {
                navigateToLogin()
                return@setOnClickListener
            }
            showLogoutConfirm()
        }

        // Rendering the cached user first fills the screen while the network load runs, and
        // latestUserInfo gives failed loads a fallback.
        latestUserInfo = accountRepository.getCachedUserInfo()
        renderProfile(latestUserInfo)
        if (!SessionStore.isGuestMode()) {
            loadUserInfo(showFailureToast = false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false
            return
        }
        if (SessionStore.isGuestMode()) {
            renderProfile(null)
            return
        }

        loadUserInfo(showFailureToast = false)
    }

    private fun renderProfile(userInfo: QuecUserModel?) {
        // Guest mode always drops user info. A null argument keeps the previous value, so a failed
        // or skipped load still shows the last good data.
        latestUserInfo = when {
            SessionStore.isGuestMode() -> null
            userInfo != null -> userInfo
            else -> latestUserInfo
        }
        val headerUiModel = ProfileHeaderResolver.build(this, latestUserInfo)
        val snapshot = if (SessionStore.isGuestMode()) {
            AccountCenterUiSnapshot(
                headerUi = headerUiModel,
                uidText = getString(R.string.common_double_dash),
                registerTimeText = getString(R.string.common_double_dash),
                lastLoginText = getString(R.string.common_double_dash),
                securitySummaryText = getString(R.string.account_center_security_guest_summary),
                tipText = getString(R.string.account_center_guest_tip),
                logoutText = getString(R.string.profile_go_login),
                logoutTextColor = ContextCompat.getColor(this, R.color.auth_button_text),
                logoutEnabled = true
            )
        } else {
            AccountCenterUiSnapshot(
                headerUi = headerUiModel,
                uidText = valueOrDash(latestUserInfo?.uid),
                registerTimeText = valueOrDash(latestUserInfo?.registerTime),
                lastLoginText = valueOrDash(latestUserInfo?.lastLoginTime),
                securitySummaryText = getString(R.string.account_center_security_summary),
                tipText = buildDetailTip(latestUserInfo),
                logoutText = getString(R.string.settings_logout),
                logoutTextColor = ContextCompat.getColor(this, R.color.auth_button_text),
                logoutEnabled = !logoutInProgress
            )
        }

        // Skipping identical snapshots avoids rewriting every view when several triggers render
        // the same state.
        if (snapshot == lastRenderedSnapshot) {
            return
        }
        lastRenderedSnapshot = snapshot

        binding.tvMode.text = snapshot.headerUi.modeText
        binding.tvAvatar.text = snapshot.headerUi.avatarText
        binding.tvName.text = snapshot.headerUi.displayName
        binding.tvAccount.text = snapshot.headerUi.accountText
        binding.tvRegion.text = snapshot.headerUi.regionText
        binding.tvToken.text = snapshot.headerUi.tokenText
        binding.tvAvatar.setBackgroundResource(
            AvatarStyleHelper.drawableRes(snapshot.headerUi.avatarStyle)
        )

        binding.tvUid.text = snapshot.uidText
        binding.tvRegisterTime.text = snapshot.registerTimeText
        binding.tvLastLogin.text = snapshot.lastLoginText
        binding.tvSecuritySummary.text = snapshot.securitySummaryText
        binding.tvTip.text = snapshot.tipText

        binding.btnLogout.text = snapshot.logoutText
        binding.btnLogout.setTextColor(snapshot.logoutTextColor)
        binding.btnLogout.isEnabled = snapshot.logoutEnabled
    }

    private fun loadUserInfo(showFailureToast: Boolean) {
        // No session or guest mode means nothing can be fetched, so the guest or empty layout is
        // rendered instead.
        if (!SessionStore.isLoggedIn() || SessionStore.isGuestMode()) {
            renderProfile(null)
            return
        }
        // If the SDK cannot be started for this session, the screen keeps whatever was last
        // loaded.
        if (!QuecSdkInitializer.ensureStartedForActiveSession(this)) {
            renderProfile(latestUserInfo)
            return
        }
        // While a load is running, any later call is dropped, including its showFailureToast
        // value.
        if (loadUserInfoJob?.isActive == true) return

        // The loading text is shown only when there is no data at all. Clearing the snapshot makes
        // the next render overwrite this text even if its snapshot matches the previous one.
        if (latestUserInfo == null) {
            binding.tvTip.text = getString(R.string.account_center_loading)
            lastRenderedSnapshot = null
        }

        // The job runs in lifecycleScope, so it is cancelled if the activity is destroyed before
        // the repository replies.
        loadUserInfoJob = lifecycleScope.launch {
            accountRepository.getUserInfo()
                .onSuccess { userInfo ->
                    latestUserInfo = userInfo
                    renderProfile(userInfo)
                }
                .onFailure { error ->
                    renderProfile(latestUserInfo)
                    if (showFailureToast) {
                        Toast.makeText(
                            this@AccountCenterActivity,
                            error.message ?: getString(R.string.account_center_load_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
        }
    }

    /**
     * Takes the first non-blank value in the order email, phone, timezone. For example, a blank
     * email and phone "123" give the phone tip, and none of the three gives the security hint.
     */
    private fun buildDetailTip(userInfo: QuecUserModel?): String {
        return listOfNotNull(
            userInfo?.email?.takeIf { it.isNotBlank() }?.let {
                getString(R.string.account_center_tip_email, it)
            },
            userInfo?.phone?.takeIf { it.isNotBlank() }?.let {
                getString(R.string.account_center_tip_phone, it)
            },
            userInfo?.timezone?.takeIf { it.isNotBlank() }?.let {
                getString(R.string.account_center_tip_timezone, it)
            }
        ).firstOrNull() ?: getString(R.string.account_center_security_hint)
    }

    private fun valueOrDash(value: String?): String {
        // Treats blank strings like null, so "" and "  " both display as the double-dash
        // placeholder.
        return value?.takeIf { it.isNotBlank() } ?: getString(R.string.common_double_dash)
    }

    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            // Clearing the task removes this screen and everything beneath it, so Back cannot
            // return to account pages after logout or guest redirection.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    /**
     * The confirm action runs performLogout, and cancelling does nothing.
     */
    private fun showLogoutConfirm() {
        showPanelMessageDialog(
            getString(R.string.settings_logout_confirm_title),
            getString(R.string.settings_logout_confirm_message),
            getString(R.string.settings_logout),
            getString(R.string.common_cancel),
            true
        ) { performLogout() }
    }

    private fun performLogout() {
        // The flag makes any render during the operation keep the button disabled, matching the
        // direct disable on the next line.
        logoutInProgress = true
        binding.btnLogout.isEnabled = false

        lifecycleScope.launch {
            val sdkReady = QuecSdkInitializer.ensureStartedForActiveSession(this@AccountCenterActivity)
            // When the SDK cannot start, both remote steps count as successful, so the local
            // session is still cleared and the user reaches login.
            val pushUnregisterResult = if (sdkReady) {
                PushRegistrationManager.unregisterStoredToken(this@AccountCenterActivity)
            } else {
                Result.success(Unit)
            }
            val logoutResult = if (sdkReady) {
                accountRepository.logout()
            } else {
                Result.success(Unit)
            }
            // The button is re-enabled before branching, so a failed logout leaves it usable for
            // another attempt.
            logoutInProgress = false
            binding.btnLogout.isEnabled = true
            // Only a successful logout clears push registration state and the session, and it
            // happens in that order before the redirect.
            if (logoutResult.isSuccess) {
                PushRegistrationManager.clearRegistrationState(this@AccountCenterActivity)
                SessionStore.clear(this@AccountCenterActivity)
                navigateToLogin()
                return@launch
            }

            // The account is still signed in here. If its token was already unregistered,
            // syncCurrentToken is called for it again.
            if (pushUnregisterResult.isSuccess) {
                PushRegistrationManager.syncCurrentToken(this@AccountCenterActivity)
            }
            // Shows the logout error's message, or the generic failure string when there is none.
            // A push unregistration failure by itself produces no message.
            Toast.makeText(
                this@AccountCenterActivity,
                logoutResult.exceptionOrNull()?.message ?: getString(R.string.account_logout_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
