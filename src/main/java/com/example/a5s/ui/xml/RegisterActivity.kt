/*
 * Drives account registration: the selected country's region decides whether the account is a
 * phone number with SMS codes or an email with emailed codes. The send-code button checks that the
 * account is not yet registered, requests a code, records the account it was sent to and starts a
 * 60-second resend countdown. Changing the country, or editing the account so it no longer
 * normalizes to that recorded account, discards the code and countdown. Every text change,
 * checkbox change and async step calls updateEnabled, which recomputes both buttons from the
 * fields and the shared flags. Each server call first needs ensureSdkReady, and a successful
 * registration saves the country and credentials, then finishes with RESULT_OK.
 */
package com.example.a5s.ui.xml

import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.util.Patterns
import android.content.SharedPreferences
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityRegisterBinding
import com.example.a5s.iot.Region
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import java.util.Locale
import kotlinx.coroutines.launch

class RegisterActivity : BaseActivity() {

    private lateinit var binding: ActivityRegisterBinding
    private lateinit var prefs: SharedPreferences
    /**
     * Lateinit and first assigned in onCreate before bindCountryUi, because every region-dependent
     * branch below (hint, input type, validation, which repository call) reads it.
     */
    private lateinit var selectedCountry: AuthCountry

    private val authRepository = QuecAuthRepository()

    /**
     * While true, the send button stays disabled so a second tap cannot start a parallel request;
     * reset at the end of the send coroutine or on each early return.
     */
    private var isSendingCode = false
    /**
     * Same re-entry guard for the register button during the registration coroutine.
     */
    private var isSubmitting = false
    /**
     * Zero means a code may be requested; any positive value keeps the send button disabled and
     * shows it in the resend text.
     */
    private var codeCountdownSeconds = 0L
    private var codeTimer: CountDownTimer? = null
    /**
     * Normalized account the last code was sent to, or null when no code is pending.
     */
    private var verificationAccount: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyAuthScreenInsets(binding.root)

        // prefs must be assigned before defaultCountry reads it.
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

        binding.layoutRegion.setOnClickListener {
            showCountryPicker(selectedCountry) { country ->
                selectedCountry = country
                bindCountryUi()
                AuthPresetStore.saveSelectedCountry(prefs, country)
                // A code requested under the old region no longer applies, so the code field and
                // countdown are cleared and sending is re-enabled.
                clearVerificationState(resetCode = true)
                updateEnabled()
            }
        }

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
        binding.cbAgree.setOnCheckedChangeListener { _, _ ->
            binding.tvError.text = ""
            updateEnabled()
        }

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
            // ensureSdkReady writes its own error text when it returns false.
            if (!ensureSdkReady()) return@setOnClickListener

            // Set before launching so updateEnabled disables the button immediately.
            isSendingCode = true
            binding.tvError.text = ""
            updateEnabled()

            lifecycleScope.launch {
                // Each early return below resets isSendingCode and calls updateEnabled itself,
                // since return@launch skips the shared reset at the end of the coroutine.
                val result = if (selectedCountry.region == Region.CN) {
                    val registered = authRepository.checkPhoneRegister(account, selectedCountry.dialingCode).getOrElse {
                        binding.tvError.text = it.message ?: getString(R.string.register_failed)
                        isSendingCode = false
                        updateEnabled()
                        return@launch
                    }
                    // An already-registered account is rejected before any code is sent.
                    if (registered) {
                        binding.tvError.text = getString(R.string.error_phone_already_registered)
                        isSendingCode = false
                        updateEnabled()
                        return@launch
                    }
                    authRepository.sendPhoneCode(
                        phone = account,
                        internationalCode = selectedCountry.dialingCode,
                        type = 3
                    )
                } else {
                    val registered = authRepository.checkEmailRegister(account).getOrElse {
                        binding.tvError.text = it.message ?: getString(R.string.register_failed)
                        isSendingCode = false
                        updateEnabled()
                        return@launch
                    }
                    if (registered) {
                        binding.tvError.text = getString(R.string.error_email_already_registered)
                        isSendingCode = false
                        updateEnabled()
                        return@launch
                    }
                    authRepository.sendRegisterEmailCode(account)
                }
                // Only a successful send records verificationAccount and starts the countdown; the
                // toast text differs for SMS and email.
                if (result.isSuccess) {
                    verificationAccount = account
                    startCodeCountdown()
                    Toast.makeText(
                        this@RegisterActivity,
                        if (selectedCountry.region == Region.CN) R.string.auth_code_sent_sms
                        else R.string.auth_code_sent,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                result.onFailure {
                    binding.tvError.text = it.message ?: getString(R.string.register_failed)
                }

                // After a success, startCodeCountdown has already set the countdown to 60, so this
                // updateEnabled keeps sending disabled and shows the resend text.
                isSendingCode = false
                updateEnabled()
            }
        }

        // Checks the same rules as updateEnabled, but in a fixed order, and shows the first
        // failing rule as the error text.
        binding.btnRegister.setOnClickListener {
            hideSoftKeyboard(binding.root)
            val account = normalizedAccount()
            // Only the code is trimmed; passwords are compared and sent exactly as typed, spaces
            // included.
            val code = binding.etCode.text?.toString()?.trim().orEmpty()
            val password = binding.etPassword.text?.toString().orEmpty()
            val confirmPassword = binding.etConfirmPassword.text?.toString().orEmpty()

            if (account.isBlank()) {
                binding.tvError.text = getString(R.string.error_account_required)
                return@setOnClickListener
            }
            if (!isAccountValid(account)) {
                binding.tvError.text = invalidAccountMessage()
                return@setOnClickListener
            }
            if (code.isBlank()) {
                binding.tvError.text = getString(R.string.error_code_required)
                return@setOnClickListener
            }
            if (!AuthPresetStore.isPasswordValid(password)) {
                binding.tvError.text = getString(R.string.error_password_invalid)
                return@setOnClickListener
            }
            if (password != confirmPassword) {
                binding.tvError.text = getString(R.string.error_password_mismatch)
                return@setOnClickListener
            }
            if (!binding.cbAgree.isChecked) {
                binding.tvError.text = getString(R.string.error_agreement_required)
                return@setOnClickListener
            }
            if (!ensureSdkReady()) return@setOnClickListener

            isSubmitting = true
            binding.tvError.text = ""
            updateEnabled()

            lifecycleScope.launch {
                val result = if (selectedCountry.region == Region.CN) {
                    authRepository.registerByPhone(
                        phone = account,
                        code = code,
                        password = password,
                        internationalCode = selectedCountry.dialingCode
                    )
                } else {
                    authRepository.registerByEmail(
                        email = account,
                        code = code,
                        password = password
                    )
                }
                // On success the country and account/password are stored in prefs with the region
                // before the screen closes; the flag reset below still runs after finish.
                if (result.isSuccess) {
                    AuthPresetStore.saveSelectedCountry(prefs, selectedCountry)
                    AuthPresetStore.saveAccountPassword(prefs, account, password, selectedCountry.region)
                    Toast.makeText(this@RegisterActivity, R.string.register_success, Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                }
                result.onFailure {
                    binding.tvError.text = it.message ?: getString(R.string.register_failed)
                }

                isSubmitting = false
                updateEnabled()
            }
        }

        // Tapping an agreement link opens the matching legal document screen.
        binding.tvAgreement.bindAuthAgreement { document ->
            startActivity(LegalDocumentActivity.createIntent(this@RegisterActivity, document))
        }

        // Sets the initial button states from the freshly inflated fields.
        updateEnabled()
    }

    /**
     * Register is enabled only when no submit is running, the agreement is checked, the account,
     * code and password pass validation and both password fields match exactly.
     */
    private fun updateEnabled() {
        val account = normalizedAccount()
        val code = binding.etCode.text?.toString().orEmpty().trim()
        binding.btnRegister.isEnabled = !isSubmitting &&
            binding.cbAgree.isChecked &&
            isAccountValid(account) &&
            code.isNotBlank() &&
            AuthPresetStore.isPasswordValid(binding.etPassword.text?.toString().orEmpty()) &&
            binding.etPassword.text?.toString() == binding.etConfirmPassword.text?.toString()

        // Sending is allowed only when idle, outside a countdown and with a valid account.
        val canSendCode = !isSendingCode && codeCountdownSeconds == 0L && isAccountValid(account)
        binding.btnSendCode.isEnabled = canSendCode
        binding.btnSendCode.alpha = if (canSendCode) 1f else 0.55f
        binding.btnSendCode.text = when {
            isSendingCode -> getString(R.string.auth_sending_code)
            // For example, with 42 seconds left the resend string is formatted with 42.
            codeCountdownSeconds > 0L -> getString(R.string.auth_resend_code_countdown, codeCountdownSeconds)
            else -> getString(R.string.auth_send_code)
        }
    }

    /**
     * Cancelling stops pending ticks from updating the button after the activity is destroyed.
     */
    override fun onDestroy() {
        codeTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Runs on every send and submit, so the SDK is started for whichever region is selected at
     * that moment. A blank secret shows an error naming the region key in upper case, e.g. "cn"
     * becomes "CN". A blank domain override is passed as null.
     */
    private fun ensureSdkReady(): Boolean {
        val secret = AuthPresetStore.effectiveSecret(prefs, selectedCountry.region)
        if (secret.isBlank()) {
            binding.tvError.text = getString(
                R.string.login_secret_missing,
                selectedCountry.region.key.uppercase(Locale.ROOT)
            )
            return false
        }
        QuecSdkInitializer.ensureStarted(
            application = application,
            region = selectedCountry.region,
            userDomainOverride = AuthPresetStore.userDomainOverride(selectedCountry.region).ifBlank { null },
            userDomainSecret = secret
        )
        return true
    }

    private fun bindCountryUi() {
        binding.tvRegionValue.text = selectedCountry.displayName(this)
        // selectionStart can be -1 with no selection, hence the floor of 0; the saved cursor is
        // clamped to the text length and restored after the input type changes.
        val prevCursor = binding.etAccount.selectionStart.coerceAtLeast(0)
        if (selectedCountry.region == Region.CN) {
            binding.etAccount.hint = getString(R.string.login_phone_hint_cn)
            binding.etAccount.inputType = InputType.TYPE_CLASS_PHONE
        } else {
            binding.etAccount.hint = getString(R.string.login_account_hint)
            binding.etAccount.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        binding.etAccount.setSelection(prevCursor.coerceAtMost(binding.etAccount.text?.length ?: 0))
    }

    /**
     * Validation, the account watcher and all repository calls use this country-normalized form
     * rather than the raw text.
     */
    private fun normalizedAccount(): String {
        return selectedCountry.normalizeAccount(binding.etAccount.text?.toString().orEmpty())
    }

    /**
     * CN uses the country's phone rule; every other region uses Android's email pattern.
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
     * Cancelling first keeps a running timer's onTick or onFinish from rewriting the send button
     * afterwards. Clearing the code text also fires the code watcher.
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
     * Any earlier timer is cancelled so two countdowns never drive the button at once. The timer
     * writes the button directly on each tick instead of calling updateEnabled.
     */
    private fun startCodeCountdown() {
        codeTimer?.cancel()
        codeCountdownSeconds = 60L
        codeTimer = object : CountDownTimer(60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, e.g. 59_980 ms gives 59; the floor of 1 keeps the
                // value above zero until onFinish, so sending never re-enables before the timer
                // ends.
                codeCountdownSeconds = (millisUntilFinished / 1_000L).coerceAtLeast(1L)
                binding.btnSendCode.text = getString(R.string.auth_resend_code_countdown, codeCountdownSeconds)
                binding.btnSendCode.isEnabled = false
                binding.btnSendCode.alpha = 0.55f
            }

            override fun onFinish() {
                codeCountdownSeconds = 0L
                binding.btnSendCode.text = getString(R.string.auth_send_code)
                binding.btnSendCode.alpha = 1f
                // After the countdown, sending is re-enabled only if the current account is still
                // valid.
                binding.btnSendCode.isEnabled = isAccountValid(normalizedAccount())
            }
        }
        codeTimer?.start()
    }
}
