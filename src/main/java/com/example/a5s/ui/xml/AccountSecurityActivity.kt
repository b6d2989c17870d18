package com.example.a5s.ui.xml

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityAccountSecurityBinding
import com.example.a5s.push.PushRegistrationManager
import com.example.a5s.quec.QuecAccountRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Account and security page under the account center: the signed-in account, region and session,
 * password change, signing this device out, and deleting the account. Both of the last two end
 * the session and return to sign-in.
 */
class AccountSecurityActivity : BaseActivity() {

    private lateinit var binding: ActivityAccountSecurityBinding
    private val accountRepository = QuecAccountRepository()
    private var sessionActionRunning = false

    // A changed password is passed up so the account center reloads.
    private val changePasswordLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) setResult(RESULT_OK)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountSecurityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.rowChangePassword.setOnClickListener {
            changePasswordLauncher.launch(Intent(this, ChangePasswordActivity::class.java))
        }
        binding.rowLogoutCurrent.setOnClickListener {
            showPanelMessageDialog(
                getString(R.string.settings_logout_confirm_title),
                getString(R.string.settings_logout_confirm_message),
                getString(R.string.settings_logout),
                getString(R.string.common_cancel),
                true
            ) { endSession { accountRepository.logout() } }
        }
        binding.rowDeleteAccount.setOnClickListener {
            showPanelMessageDialog(
                getString(R.string.account_security_delete_title),
                getString(R.string.account_security_delete_message),
                getString(R.string.account_security_delete_confirm),
                getString(R.string.common_cancel),
                true
            ) { endSession { accountRepository.deleteUser() } }
        }
        render()
    }

    private fun render() {
        val dash = getString(R.string.common_double_dash)
        val user = accountRepository.getCachedUserInfo()
        val account = user?.email?.takeIf { it.isNotBlank() }
            ?: user?.phone?.takeIf { it.isNotBlank() }
            ?: AuthPresetStore.defaultAccount(AuthPresetStore.prefs(this))
        binding.tvAccount.text = account.ifBlank { dash }
        binding.tvRegion.text = SessionStore.region?.key?.uppercase(Locale.ROOT) ?: dash
        binding.tvSessionStatus.text = getString(
            if (SessionStore.isLoggedIn()) R.string.profile_signed_in else R.string.profile_not_signed_in
        )
        binding.tvHint.text = getString(R.string.account_center_security_hint)
    }

    /**
     * Runs a session-ending cloud call (logout or delete) the way the account center logs out:
     * the push token is dropped first and registered again if the call fails; on success the
     * session is cleared and sign-in opens on a fresh task.
     */
    private fun endSession(action: suspend () -> Result<Unit>) {
        if (sessionActionRunning) return
        if (!QuecSdkInitializer.ensureStartedForActiveSession(this)) {
            Toast.makeText(this, R.string.account_action_login_required, Toast.LENGTH_SHORT).show()
            return
        }
        sessionActionRunning = true
        lifecycleScope.launch {
            val unregistered = PushRegistrationManager.unregisterStoredToken(this@AccountSecurityActivity)
            val result = action()
            sessionActionRunning = false
            if (result.isSuccess) {
                PushRegistrationManager.clearRegistrationState(this@AccountSecurityActivity)
                SessionStore.clear(this@AccountSecurityActivity)
                startActivity(Intent(this@AccountSecurityActivity, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                finish()
                return@launch
            }
            if (unregistered.isSuccess) {
                PushRegistrationManager.syncCurrentToken(this@AccountSecurityActivity)
            }
            Toast.makeText(
                this@AccountSecurityActivity,
                result.exceptionOrNull()?.message ?: getString(R.string.account_logout_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
