/*
 * Runs a change-password screen for the default account held by AuthPresetStore, whose name is
 * shown in the subtitle. Each of the three fields clears the error line and rechecks the submit
 * button as it changes. A tap on submit validates the fields locally, makes sure the SDK has an
 * active session, and then calls updatePassword in a lifecycle coroutine. setSubmitting locks the
 * form while the call runs. Success returns RESULT_OK and closes the screen; failure shows the
 * error's message or a generic one.
 */
package com.example.a5s.ui.xml

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityChangePasswordBinding
import com.example.a5s.quec.QuecAccountRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import kotlinx.coroutines.launch

class ChangePasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityChangePasswordBinding
    private val accountRepository = QuecAccountRepository()
    /**
     * True only while updatePassword is running; updateSubmitState reads it so the button stays
     * disabled even when all fields pass.
     */
    private var isSubmitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyAuthScreenInsets(binding.root)

        val prefs = AuthPresetStore.prefs(this)
        val account = AuthPresetStore.defaultAccount(prefs)
        binding.tvSubtitle.text = getString(R.string.change_password_subtitle, account)

        binding.btnBack.setOnClickListener { finish() }
        binding.etOldPassword.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            updateSubmitState()
        })
        binding.etNewPassword.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            updateSubmitState()
        })
        binding.etConfirmPassword.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            updateSubmitState()
        })
        bindPasswordToggle(binding.etOldPassword, binding.btnToggleOldPassword)
        bindPasswordToggle(binding.etNewPassword, binding.btnToggleNewPassword)
        bindPasswordToggle(binding.etConfirmPassword, binding.btnToggleConfirmPassword)
        binding.btnSubmit.setOnClickListener { submitChange(account) }
        // Runs once at start so the button begins disabled while the fields are empty.
        updateSubmitState()
    }

    private fun submitChange(account: String) {
        val oldPassword = binding.etOldPassword.text?.toString().orEmpty()
        val newPassword = binding.etNewPassword.text?.toString().orEmpty()
        val confirmPassword = binding.etConfirmPassword.text?.toString().orEmpty()

        // Checks run in order and stop at the first failure, so only one message shows; for
        // example, new "abc12345", old "abc12345" and a different confirm report same-as-old, not
        // mismatch.
        when {
            oldPassword.isBlank() -> {
                binding.tvError.text = getString(R.string.change_password_old_required)
                return
            }
            !AuthPresetStore.isPasswordValid(newPassword) -> {
                binding.tvError.text = getString(R.string.error_password_invalid)
                return
            }
            newPassword == oldPassword -> {
                binding.tvError.text = getString(R.string.change_password_new_same_as_old)
                return
            }
            newPassword != confirmPassword -> {
                binding.tvError.text = getString(R.string.error_password_mismatch)
                return
            }
        }
        binding.tvError.text = ""
        // If the SDK cannot be started for the active session, a login-required message shows and
        // no request is sent.
        if (!QuecSdkInitializer.ensureStartedForActiveSession(this)) {
            binding.tvError.text = getString(R.string.account_action_login_required)
            return
        }

        // Disabling the form before launch stops repeated taps from starting a second request.
        setSubmitting(true)
        lifecycleScope.launch {
            val result = accountRepository.updatePassword(oldPassword, newPassword)
            // Reset comes before the result is handled, so after a failure the fields are editable
            // again next to the error text.
            setSubmitting(false)
            result.onSuccess {
                Toast.makeText(this@ChangePasswordActivity, R.string.change_password_success, Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }.onFailure { error ->
                binding.tvError.text = error.message ?: getString(R.string.change_password_failed)
            }
        }
    }

    /**
     * Mirrors submitChange's checks except new-equals-old, so that case leaves the button enabled
     * and is only reported after a tap.
     */
    private fun updateSubmitState() {
        val oldPassword = binding.etOldPassword.text?.toString().orEmpty()
        val newPassword = binding.etNewPassword.text?.toString().orEmpty()
        val confirmPassword = binding.etConfirmPassword.text?.toString().orEmpty()
        binding.btnSubmit.isEnabled = !isSubmitting &&
            oldPassword.isNotBlank() &&
            AuthPresetStore.isPasswordValid(newPassword) &&
            newPassword == confirmPassword
    }

    /**
     * Also disables the visibility toggles, then recomputes the button so it matches the new
     * isSubmitting value.
     */
    private fun setSubmitting(submitting: Boolean) {
        isSubmitting = submitting
        binding.btnSubmit.text = getString(
            if (submitting) R.string.change_password_submitting else R.string.change_password_submit
        )
        binding.etOldPassword.isEnabled = !submitting
        binding.etNewPassword.isEnabled = !submitting
        binding.etConfirmPassword.isEnabled = !submitting
        binding.btnToggleOldPassword.isEnabled = !submitting
        binding.btnToggleNewPassword.isEnabled = !submitting
        binding.btnToggleConfirmPassword.isEnabled = !submitting
        updateSubmitState()
    }
}
