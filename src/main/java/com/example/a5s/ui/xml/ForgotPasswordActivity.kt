/*
 * Runs the password-reset screen: the user picks a country, enters a phone number (CN region) or
 * an email, requests a verification code, then submits the code with a new password. The send-code
 * handler checks that the account is registered before asking the repository for a code, then
 * starts a 60-second resend countdown. The reset handler validates every field, calls the phone or
 * email reset, stores the country and credentials, and finishes with RESULT_OK. The busy flags and
 * the countdown are shared state that updateEnabled reads. Every text change, country change and
 * async completion calls updateEnabled, so the buttons follow the current state.
 */
package com.example.a5s.ui.xml

import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.util.Patterns
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityForgotPasswordBinding
import com.example.a5s.iot.Region
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import kotlinx.coroutines.launch

class ForgotPasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding
    private lateinit var prefs: SharedPreferences
    private val authRepository = QuecAuthRepository()

    /**
     * Assigned in onCreate before anything reads it; its region chooses between the phone path and
     * the email path in every handler.
     */
    private lateinit var selectedCountry: AuthCountry
    /**
     * Normalized account that the last successful code send went to; null before any send and
     * after clearVerificationState.
     */
    private var verificationAccount: String? = null
    private var isSendingCode = false
    private var isSubmitting = false
    /**
     * Seconds left before a resend is allowed; 0 means no countdown is running, and updateEnabled
     * uses that value to allow sending.
     */
    private var codeCountdownSeconds = 0L
    private var codeTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyAuthScreenInsets(binding.root)

        // Prefs are loaded first because defaultCountry takes them to pick the initial country.
        prefs = AuthPresetStore.prefs(this)
        selectedCountry = AuthCountryCatalog.defaultCountry(this, prefs)
        bindCountryUi()

        binding.btnBack.setOnClickListener { finish() }

        bindClearButton(binding.btnClearAccount, binding.etAccount)
        bindClearButton(binding.btnClearCode, binding.etCode)
        bindClearButton(binding.btnClearPassword, binding.etPassword)
        bindClearButton(binding.btnClearConfirmPassword, binding.etConfirmPassword)
        bindPasswordToggle(binding.etPassword, binding.btnTogglePassword)
        bindPasswordToggle(binding.etConfirmPassword, binding.btnToggleConfirmPassword)

        // A code sent for the old country and account no longer applies, so the countdown and the
        // typed code are cleared before the buttons are re-evaluated.
        binding.layoutRegion.setOnClickListener {
            showCountryPicker(selectedCountry) { country ->
                selectedCountry = country
                bindCountryUi()
                AuthPresetStore.saveSelectedCountry(prefs, country)
                clearVerificationState(resetCode = true)
                updateEnabled()
            }
        }

        // Verification state is dropped only after a code was sent and the normalized text now
        // differs from that account; retyping the same value keeps the countdown running.
        binding.etAccount.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            if (verificationAccount != null && normalizedAccount() != verificationAccount) {
                clearVerificationState(resetCode = true)
            }
            updateEnabled()
        })
        binding.etCode.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            updateEnabled()
        })
        binding.etPassword.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            updateEnabled()
        })
        binding.etConfirmPassword.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            updateEnabled()
        })

        binding.btnSendCode.setOnClickListener {
            val account = normalizedAccount()
            if (account.isBlank()) {
                binding.tvError.text = getString(R.string.error_account_required)
                return@setOnClickListener
            }
            if (!isAccountValid(account)) {
                binding.tvError.text = invalidAccountMessage()
                return@setOnClickListener
            }
            // On failure, ensureSdkReady has already written its own error, so the handler just
            // returns.
            if (!ensureSdkReady()) return@setOnClickListener

            // The flag is set before launching so updateEnabled disables the button and shows the
            // sending label, which blocks repeat taps while the requests run.
            isSendingCode = true
            binding.tvError.text = ""
            updateEnabled()
            lifecycleScope.launch {
                // CN accounts are checked as phone numbers together with the country's dialing
                // code; all other regions are checked as email addresses.
                val exists = if (selectedCountry.region == Region.CN) {
                    authRepository.checkPhoneRegister(
                        account,
                        selectedCountry.dialingCode
                    )
                } else {
                    authRepository.checkEmailRegister(account)
                }
                exists
                    .onFailure {
                        binding.tvError.text = it.message ?: getString(R.string.forgot_failed)
                        isSendingCode = false
                        updateEnabled()
                    }
                    .onSuccess { registered ->
                        if (!registered) {
                            binding.tvError.text = if (selectedCountry.region == Region.CN) {
                                getString(R.string.error_phone_not_registered)
                            } else {
                                getString(R.string.error_email_not_registered)
                            }
                            isSendingCode = false
                            updateEnabled()
                            return@launch
                        }

                        val sendResult = if (selectedCountry.region == Region.CN) {
                            authRepository.sendPhoneCode(
                                account,
                                selectedCountry.dialingCode,
                                1
                            )
                        } else {
                            authRepository.sendResetPasswordEmailCode(account)
                        }

                        sendResult
                            .onSuccess {
                                // Recording the account here lets the account watcher detect a
                                // later edit and cancel the countdown.
                                verificationAccount = account
                                startCodeCountdown()
                                Toast.makeText(
                                    this@ForgotPasswordActivity,
                                    if (selectedCountry.region == Region.CN) R.string.auth_code_sent_sms else R.string.auth_code_sent,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            .onFailure {
                                binding.tvError.text = it.message ?: getString(R.string.forgot_failed)
                            }

                        // This runs after either outcome of the send. On success the countdown is
                        // already above zero, so the send button stays disabled after the flag
                        // clears.
                        isSendingCode = false
                        updateEnabled()
                    }
            }
        }

        // The when branches are checked in order, and only the first failing check shows its
        // error, so an empty account hides every later problem.
        binding.btnReset.setOnClickListener {
            hideSoftKeyboard(binding.root)
            val account = normalizedAccount()
            // The code is trimmed but the passwords are not, so leading or trailing spaces count
            // as part of the password.
            val code = binding.etCode.text?.toString()?.trim().orEmpty()
            val password = binding.etPassword.text?.toString().orEmpty()
            val confirmPassword = binding.etConfirmPassword.text?.toString().orEmpty()

            when {
                account.isBlank() -> {
                    binding.tvError.text = getString(R.string.error_account_required)
                }

                !isAccountValid(account) -> {
                    binding.tvError.text = invalidAccountMessage()
                }

                code.isBlank() -> {
                    binding.tvError.text = getString(R.string.error_code_required)
                }

                !AuthPresetStore.isPasswordValid(password) -> {
                    binding.tvError.text = getString(R.string.error_password_invalid)
                }

                password != confirmPassword -> {
                    binding.tvError.text = getString(R.string.error_password_mismatch)
                }

                else -> {
                    // The SDK is started only after all fields pass local validation.
                    if (!ensureSdkReady()) return@setOnClickListener
                    isSubmitting = true
                    binding.tvError.text = ""
                    updateEnabled()
                    lifecycleScope.launch {
                        val result = if (selectedCountry.region == Region.CN) {
                            authRepository.resetPasswordByPhone(
                                account,
                                code,
                                password,
                                selectedCountry.dialingCode
                            )
                        } else {
                            authRepository.resetPasswordByEmail(
                                account,
                                code,
                                password
                            )
                        }

                        result
                            .onSuccess {
                                // The country and the account/password for its region are saved
                                // before the RESULT_OK result is set and the screen finishes.
                                AuthPresetStore.saveSelectedCountry(prefs, selectedCountry)
                                AuthPresetStore.saveAccountPassword(prefs, account, password, selectedCountry.region)
                                Toast.makeText(
                                    this@ForgotPasswordActivity,
                                    R.string.forgot_success,
                                    Toast.LENGTH_SHORT
                                ).show()
                                setResult(RESULT_OK)
                                finish()
                            }
                            .onFailure {
                                binding.tvError.text = it.message ?: getString(R.string.forgot_failed)
                            }

                        // This also runs on the success path after finish() has been called,
                        // because finish does not stop the coroutine.
                        isSubmitting = false
                        updateEnabled()
                    }
                }
            }
        }

        updateEnabled()
    }

    /**
     * Cancelling the timer stops later ticks from writing to this activity's binding after
     * destroy.
     */
    override fun onDestroy() {
        codeTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Recomputes both buttons from the field contents and the busy and countdown state; it is safe
     * to call at any time after the binding is inflated.
     */
    private fun updateEnabled() {
        val account = normalizedAccount()
        val code = binding.etCode.text?.toString()?.trim().orEmpty()
        val password = binding.etPassword.text?.toString()
        val confirmPassword = binding.etConfirmPassword.text?.toString()

        // Example: a valid email, code "1234" and matching valid passwords give true unless a
        // reset request is running. A blank confirmation fails the equality check, because the two
        // nullable strings are compared directly.
        val canReset = !isSubmitting &&
            isAccountValid(account) &&
            code.isNotBlank() &&
            AuthPresetStore.isPasswordValid(password.orEmpty()) &&
            password == confirmPassword
        binding.btnReset.isEnabled = canReset

        val canSendCode = !isSendingCode && codeCountdownSeconds == 0L && isAccountValid(account)
        binding.btnSendCode.isEnabled = canSendCode
        binding.btnSendCode.alpha = if (canSendCode) 1f else 0.55f
        // The sending label takes priority over the countdown label; when neither applies, the
        // plain send text is shown.
        binding.btnSendCode.text = when {
            isSendingCode -> getString(R.string.auth_sending_code)
            codeCountdownSeconds > 0L -> getString(R.string.auth_resend_code_countdown, codeCountdownSeconds)
            else -> getString(R.string.auth_send_code)
        }
    }

    /**
     * Returns false and shows the region key in upper case when no secret is configured for the
     * region. Otherwise it starts the SDK for that region with the secret and any domain override,
     * passing null when the override is blank.
     */
    private fun ensureSdkReady(): Boolean {
        val secret = AuthPresetStore.effectiveSecret(prefs, selectedCountry.region)
        if (secret.isBlank()) {
            binding.tvError.text =
                getString(R.string.login_secret_missing, selectedCountry.region.key.uppercase())
            return false
        }
        QuecSdkInitializer.ensureStarted(
            application,
            selectedCountry.region,
            AuthPresetStore.userDomainOverride(selectedCountry.region).ifBlank { null },
            secret
        )
        return true
    }

    /**
     * The cursor position is saved before inputType and hint change and then restored. It is
     * clamped to at least 0, since selectionStart can be negative, and to at most the text length.
     */
    private fun bindCountryUi() {
        binding.tvRegionValue.text = selectedCountry.displayName(this)
        val selectionStart = binding.etAccount.selectionStart.coerceAtLeast(0)
        if (selectedCountry.region == Region.CN) {
            binding.etAccount.hint = getString(R.string.login_phone_hint_cn)
            binding.etAccount.inputType = InputType.TYPE_CLASS_PHONE
        } else {
            binding.etAccount.hint = getString(R.string.login_account_hint)
            binding.etAccount.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        binding.etAccount.setSelection(selectionStart.coerceAtMost(binding.etAccount.text?.length ?: 0))
    }

    /**
     * Normalization is delegated to the selected country, so the same typed text can normalize
     * differently after a country change.
     */
    private fun normalizedAccount(): String {
        return selectedCountry.normalizeAccount(binding.etAccount.text?.toString().orEmpty())
    }

    /**
     * CN accounts use the country's phone rule; all others must match Android's email address
     * pattern.
     */
    private fun isAccountValid(account: String): Boolean {
        return if (selectedCountry.region == Region.CN) {
            selectedCountry.isValidPhone(account)
        } else {
            Patterns.EMAIL_ADDRESS.matcher(account).matches()
        }
    }

    private fun invalidAccountMessage(): String {
        return if (selectedCountry.region == Region.CN) {
            getString(R.string.error_phone_invalid_cn)
        } else {
            getString(R.string.error_email_invalid)
        }
    }

    /**
     * Cancels any countdown and forgets the verified account. The code field is emptied only when
     * resetCode is true, and its watcher then calls updateEnabled.
     */
    private fun clearVerificationState(resetCode: Boolean) {
        codeTimer?.cancel()
        codeTimer = null
        codeCountdownSeconds = 0L
        verificationAccount = null
        if (resetCode) {
            binding.etCode.setText("")
        }
    }

    /**
     * Any running timer is cancelled first so two timers never update the button. The seconds are
     * set to 60 right away so updateEnabled disables sending before the first tick arrives.
     */
    private fun startCodeCountdown() {
        codeTimer?.cancel()
        codeCountdownSeconds = 60L
        codeTimer = object : CountDownTimer(60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 59,400 ms remaining gives 59 seconds. The value is coerced to at least
                // 1, so 0 is reserved for onFinish and a sub-second remainder still shows 1.
                codeCountdownSeconds = (millisUntilFinished / 1_000L).coerceAtLeast(1L)
                binding.btnSendCode.text = getString(R.string.auth_resend_code_countdown, codeCountdownSeconds)
                binding.btnSendCode.isEnabled = false
                binding.btnSendCode.alpha = 0.55f
            }

            // Sending is re-enabled only if the current account is valid. isSendingCode is not
            // consulted here, so the result matches updateEnabled only while no send is in
            // progress.
            override fun onFinish() {
                codeCountdownSeconds = 0L
                binding.btnSendCode.text = getString(R.string.auth_send_code)
                binding.btnSendCode.alpha = 1f
                binding.btnSendCode.isEnabled = isAccountValid(normalizedAccount())
            }
        }.start()
    }
}
