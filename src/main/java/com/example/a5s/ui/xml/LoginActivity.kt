/*
 * Runs the sign-in screen: password login by phone in the CN region or by email elsewhere, plus
 * Google sign-in outside CN, all sent through LoginViewModel. A Google attempt tries Credential
 * Manager first and falls back to the legacy GoogleSignIn activity when that fails. Both paths
 * must first pass prepareAuthSdk, which requires a per-region secret and starts the SDK. The flags
 * isLoginLoading, isGoogleAuthorizing and pendingGoogleLogin are shared by the click handlers, the
 * LiveData observers and the launcher callback, and updateLoginEnabled is called after each change
 * to them. A non-null token saves the session and opens DeviceListActivity on a cleared task.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityLoginBinding
import com.example.a5s.iot.Region
import com.example.a5s.push.PushRegistrationManager
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.theme.AppThemeMode
import com.example.a5s.ui.theme.AppThemeModeStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {
    companion object {
        const val EXTRA_ACCOUNT = "extra_account"
    }

    private lateinit var binding: ActivityLoginBinding
    private val vm: LoginViewModel by viewModels()
    private lateinit var prefs: SharedPreferences
    private lateinit var selectedCountry: AuthCountry
    private lateinit var credentialManager: CredentialManager
    /**
     * Copy of the view model's loading value, kept so updateLoginEnabled can read it at any time
     * without going back to the LiveData.
     */
    private var isLoginLoading = false
    /**
     * Set from the start of a Google attempt until Credential Manager returns or the legacy
     * sign-in result arrives. While it is true, both login buttons are disabled and the Google
     * overlay is shown.
     */
    private var isGoogleAuthorizing = false
    /**
     * Marks the view model's current login as a Google one. The error observer then writes to the
     * Google error text, and the token observer saves pendingGoogleAccount.
     */
    private var pendingGoogleLogin = false
    /**
     * The Google account identifier, saved as the recent account only once a token arrives. It
     * stays null when Google supplies no usable name.
     */
    private var pendingGoogleAccount: String? = null
    private var passwordVisible = false

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity starts. The finally block always ends the authorizing state, since
     * startGoogleAuthorization leaves that state set when it hands off to this launcher.
     */
    private val legacyGoogleSignInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            try {
                val account = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                    .getResult(ApiException::class.java)
                handleLegacyGoogleAccount(account)
            } catch (error: ApiException) {
                // A user cancel clears the Google message instead of showing a failure.
                if (error.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    clearGoogleError()
                } else {
                    showGoogleError(getString(R.string.login_google_failed_friendly))
                }
                clearPendingGoogleLogin()
            } finally {
                isGoogleAuthorizing = false
                updateLoginEnabled()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyAuthScreenInsets(binding.loginScrollView)

        // prefs must be loaded before selectedCountry, because the default country is read from
        // them.
        prefs = AuthPresetStore.prefs(this)
        selectedCountry = AuthCountryCatalog.defaultCountry(this, prefs)
        credentialManager = CredentialManager.create(this)
        bindCountryUi()
        // Pre-fills the account with the most recent account stored for the selected country's
        // region.
        binding.etAccount.setText(AuthPresetStore.recentAccountFor(prefs, selectedCountry.region))

        binding.btnRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        binding.btnThemeToggle.setOnClickListener {
            AppThemeModeStore.setAndApply(this, nextThemeMode())
        }
        binding.layoutRegion.setOnClickListener {
            // Picking a country saves it, then reloads that region's recent account and secret
            // field, since accounts and secrets are stored per region.
            showCountryPicker(selectedCountry) { country ->
                selectedCountry = country
                bindCountryUi()
                AuthPresetStore.saveSelectedCountry(prefs, country)
                binding.etAccount.setText(AuthPresetStore.recentAccountFor(prefs, country.region))
                bindSecretField(country.region)
                updateLoginEnabled()
            }
        }
        binding.btnForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        binding.btnClearAccount.setOnClickListener { binding.etAccount.setText("") }
        bindClearButton(binding.btnClearPassword, binding.etPassword)
        binding.btnTogglePassword.setOnClickListener {
            passwordVisible = !passwordVisible
            // selectionStart is read before inputType changes so the cursor can be put back.
            // coerceAtLeast(0) turns the -1 that means no selection into a valid index.
            val selection = binding.etPassword.selectionStart
            binding.etPassword.inputType = if (passwordVisible) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            binding.etPassword.setSelection(selection.coerceAtLeast(0))
            updatePasswordVisibilityIcon()
        }

        // Every edit clears both error texts and rechecks the button state. The domain-secret
        // watcher below skips updateLoginEnabled because the secret plays no part in enabling the
        // buttons.
        binding.etAccount.addTextChangedListener(SimpleTextWatcher {
            binding.btnClearAccount.visibility = if (binding.etAccount.text?.isEmpty() == true) View.GONE else View.VISIBLE
            binding.tvError.text = ""
            clearGoogleError()
            updateLoginEnabled()
        })
        binding.etPassword.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            clearGoogleError()
            updateLoginEnabled()
        })
        binding.etDomainSecret.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            clearGoogleError()
        })
        binding.cbAgree.setOnCheckedChangeListener { _, _ ->
            binding.tvError.text = ""
            clearGoogleError()
            updateLoginEnabled()
        }

        // Validation runs top to bottom and stops at the first failure. For example, CN with an
        // account that fails isValidPhone toasts the phone error before the password is checked,
        // and a non-CN "a@b" fails the email pattern.
        binding.btnLogin.setOnClickListener {
            hideSoftKeyboard(binding.root)
            // Clearing the pending Google flag makes the error and token observers treat this
            // attempt as a password login.
            clearPendingGoogleLogin()
            clearGoogleError()
            val input = binding.etAccount.text?.toString().orEmpty()
            val pwd = binding.etPassword.text?.toString().orEmpty()
            val account = selectedCountry.normalizeAccount(input)
            val invalidMessage = when {
                account.isBlank() -> getString(R.string.error_account_required)
                selectedCountry.region == Region.CN && !selectedCountry.isValidPhone(account) -> getString(R.string.error_phone_invalid_cn)
                selectedCountry.region != Region.CN && !Patterns.EMAIL_ADDRESS.matcher(account).matches() -> getString(R.string.error_email_invalid)
                !AuthPresetStore.isPasswordValid(pwd) -> getString(R.string.error_password_invalid)
                else -> null
            }
            if (invalidMessage != null) {
                Toast.makeText(this, invalidMessage, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // With no secret, prepareAuthSdk has already written the message to tvError, so
            // nothing is sent.
            if (!prepareAuthSdk()) return@setOnClickListener
            // Account and password are saved before the request, so they stay stored even if the
            // login then fails.
            AuthPresetStore.saveAccountPassword(prefs, account, pwd, selectedCountry.region)
            if (selectedCountry.region == Region.CN) {
                vm.loginByPhone(account, pwd, selectedCountry.dialingCode)
            } else {
                vm.loginByEmail(account, pwd)
            }
        }

        // Does nothing in CN, where the Google section is hidden. If the agreement is unchecked, a
        // dialog is shown first, and accepting it ticks the box and starts authorization.
        binding.btnGoogleLogin.setOnClickListener {
            hideSoftKeyboard(binding.root)
            binding.tvError.text = ""
            clearGoogleError()
            if (selectedCountry.region == Region.CN) return@setOnClickListener
            if (binding.cbAgree.isChecked) {
                startGoogleAuthorization()
            } else {
                showAuthAgreementDialog({ document ->
                    startActivity(LegalDocumentActivity.createIntent(this, document))
                }) {
                    binding.cbAgree.isChecked = true
                    startGoogleAuthorization()
                }
            }
        }

        vm.loading.observe(this) { loading ->
            isLoginLoading = loading
            updateLoginEnabled()
        }
        // A non-blank error goes to the Google error text if a Google login is pending, otherwise
        // to tvError. Either way the pending Google state is cleared, so a later password attempt
        // reports normally.
        vm.error.observe(this) { error ->
            if (!error.isNullOrBlank()) {
                if (pendingGoogleLogin) {
                    showGoogleError(getString(R.string.login_google_failed_friendly))
                } else {
                    clearGoogleError()
                    binding.tvError.text = error
                }
                clearPendingGoogleLogin()
            } else {
                binding.tvError.text = ""
            }
        }
        // A null token is ignored. Otherwise the session is saved before push sync and SDK priming
        // run, and the cleared task keeps Back from returning to this screen.
        vm.token.observe(this) { token ->
            if (token == null) return@observe
            if (pendingGoogleLogin) {
                pendingGoogleAccount?.let { googleAccount ->
                    AuthPresetStore.saveGoogleAccount(prefs, googleAccount, selectedCountry.region)
                }
                clearPendingGoogleLogin()
            }
            SessionStore.save(this, selectedCountry.region, token, false)
            PushRegistrationManager.syncCurrentToken(this)
            QuecSdkInitializer.primeProvisioningBootstrap(this)
            startActivity(
                Intent(this, DeviceListActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }

        binding.tvAgreement.bindAuthAgreement {
            startActivity(LegalDocumentActivity.createIntent(this, it))
        }

        // Initial UI sync after all listeners are attached, so that the state built so far is
        // reflected on the buttons and fields.
        bindSecretField(selectedCountry.region)
        binding.btnClearAccount.visibility = if (binding.etAccount.text?.isEmpty() == true) View.GONE else View.VISIBLE
        updateThemeToggleButton()
        updatePasswordVisibilityIcon()
        updateLoginEnabled()
    }

    /**
     * Re-reads the country from prefs, so a selection saved while this screen was in the
     * background is shown. The account text is not reloaded here.
     */
    override fun onResume() {
        super.onResume()
        selectedCountry = AuthCountryCatalog.defaultCountry(this, prefs)
        bindCountryUi()
        bindSecretField(selectedCountry.region)
        binding.btnClearAccount.visibility = if (binding.etAccount.text?.isEmpty() == true) View.GONE else View.VISIBLE
        binding.tvError.text = ""
        updateThemeToggleButton()
        updateLoginEnabled()
    }

    /**
     * The password button needs the agreement ticked, a ready account, a non-blank password and no
     * running login. For example, CN with a valid phone but an empty password stays disabled.
     */
    private fun updateLoginEnabled() {
        val account = binding.etAccount.text?.toString().orEmpty()
        val blocked = isLoginLoading || isGoogleAuthorizing
        binding.btnLogin.isEnabled = binding.cbAgree.isChecked &&
            isAccountReady(account) &&
            !binding.etPassword.text.isNullOrBlank() &&
            !blocked

        // The Google button also depends on layoutOtherLogin being visible, which bindCountryUi
        // turns off for CN.
        binding.btnGoogleLogin.isEnabled = binding.layoutOtherLogin.visibility == View.VISIBLE && !blocked
        binding.btnGoogleLogin.alpha = if (blocked) 0.55f else 1f
        // The overlay covers both the Google picker phase and the server login that follows it,
        // but not a password login.
        binding.googleLoadingOverlay.visibility = if (isGoogleAuthorizing || (pendingGoogleLogin && isLoginLoading)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * A secret typed in the field is saved first, then the effective secret is read back. If that
     * is blank, the message goes to the Google or the normal error text and false is returned.
     * Otherwise the country is saved and the SDK is started with the region, its domain override
     * and the secret.
     */
    private fun prepareAuthSdk(forGoogle: Boolean = false): Boolean {
        val inputSecret = binding.etDomainSecret.text?.toString().orEmpty().trim()
        if (inputSecret.isNotBlank()) {
            AuthPresetStore.saveDomainSecret(prefs, selectedCountry.region, inputSecret)
        }
        val secret = AuthPresetStore.effectiveSecret(prefs, selectedCountry.region)
        if (secret.isBlank()) {
            val message = getString(R.string.login_secret_missing, selectedCountry.region.key.uppercase())
            if (forGoogle) {
                showGoogleError(message)
            } else {
                clearGoogleError()
                binding.tvError.text = message
            }
            return false
        }
        AuthPresetStore.saveSelectedCountry(prefs, selectedCountry)
        QuecSdkInitializer.ensureStarted(
            application,
            selectedCountry.region,
            AuthPresetStore.userDomainOverride(selectedCountry.region),
            secret
        )
        return true
    }

    private fun startGoogleAuthorization() {
        // The isGoogleAuthorizing check stops a second tap from starting a parallel attempt.
        if (selectedCountry.region == Region.CN || isGoogleAuthorizing) return
        if (!prepareAuthSdk(forGoogle = true)) return
        // A blank web client id cannot request an ID token, so the attempt stops before any UI is
        // shown.
        val webClientId = getString(R.string.default_web_client_id).trim()
        if (webClientId.isBlank()) {
            showGoogleError(getString(R.string.login_google_config_missing))
            return
        }

        isGoogleAuthorizing = true
        updateLoginEnabled()
        lifecycleScope.launch {
            // When the legacy sign-in screen is launched, its result callback resets the authorizing state.
            var keepAuthorizing = false
            try {
                // Offers every account on the device, not just ones that already authorized this
                // app, and never auto-selects one.
                val googleIdOption = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(webClientId)
                    .setAutoSelectEnabled(false)
                    .build()
                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build()
                val response = credentialManager.getCredential(this@LoginActivity, request)
                handleGoogleCredential(response.credential)
            } catch (_: GetCredentialCancellationException) {
                clearGoogleError()
            } catch (_: GetCredentialException) {
                keepAuthorizing = startLegacyGoogleAuthorization(webClientId)
            } catch (_: GoogleIdTokenParsingException) {
                keepAuthorizing = startLegacyGoogleAuthorization(webClientId)
            } finally {
                if (!keepAuthorizing) {
                    isGoogleAuthorizing = false
                    updateLoginEnabled()
                }
            }
        }
    }

    /**
     * Only a custom credential of the Google ID token type is accepted; anything else shows the
     * generic failure.
     */
    private fun handleGoogleCredential(credential: Credential) {
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
            val googleIdToken = googleCredential.idToken
            if (googleIdToken.isBlank()) {
                showGoogleError(getString(R.string.login_google_token_missing))
                return
            }
            // A blank id is stored as null, so no empty account is saved on success.
            pendingGoogleAccount = googleCredential.id.takeIf { it.isNotBlank() }
            pendingGoogleLogin = true
            clearGoogleError()
            vm.loginByGoogle(googleIdToken)
        } else {
            showGoogleError(getString(R.string.login_google_failed_friendly))
        }
    }

    /**
     * Returns true only when the sign-in intent was launched. Any throwable while building or
     * launching it shows the device-unavailable message and returns false.
     */
    private fun startLegacyGoogleAuthorization(webClientId: String): Boolean {
        return try {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build()
            val client = GoogleSignIn.getClient(this, options)
            legacyGoogleSignInLauncher.launch(client.signInIntent)
            true
        } catch (_: Throwable) {
            showGoogleError(getString(R.string.login_google_device_unavailable))
            false
        }
    }

    private fun handleLegacyGoogleAccount(account: GoogleSignInAccount) {
        // A null token becomes empty, so the blank check covers both null and empty.
        val googleIdToken = account.idToken.orEmpty()
        if (googleIdToken.isBlank()) {
            showGoogleError(getString(R.string.login_google_token_missing))
            clearPendingGoogleLogin()
            return
        }
        // Uses the email, then the account name, then the display name, taking the first one that
        // is not null.
        pendingGoogleAccount = account.email ?: account.account?.name ?: account.displayName
        pendingGoogleLogin = true
        clearGoogleError()
        vm.loginByGoogle(googleIdToken)
    }

    /**
     * Clears tvError so that only one error text is visible at a time.
     */
    private fun showGoogleError(message: CharSequence) {
        binding.tvError.text = ""
        binding.tvGoogleError.text = message
        binding.tvGoogleError.visibility = View.VISIBLE
    }

    private fun clearGoogleError() {
        binding.tvGoogleError.text = ""
        binding.tvGoogleError.visibility = View.GONE
    }

    private fun clearPendingGoogleLogin() {
        pendingGoogleAccount = null
        pendingGoogleLogin = false
    }

    private fun updatePasswordVisibilityIcon() {
        binding.btnTogglePassword.setImageResource(
            if (passwordVisible) R.drawable.ic_visibility_24 else R.drawable.ic_visibility_off_24
        )
    }

    /**
     * The icon and description show the mode a tap would switch to, not the current one.
     */
    private fun updateThemeToggleButton() {
        val nextMode = nextThemeMode()
        binding.btnThemeToggle.setImageResource(
            if (nextMode == AppThemeMode.Dark) R.drawable.ic_theme_dark_20 else R.drawable.ic_theme_light_20
        )
        binding.btnThemeToggle.contentDescription = AppThemeModeStore.label(this, nextMode)
    }

    /**
     * Always the opposite of the current theme: dark gives Light, anything else gives Dark.
     */
    private fun nextThemeMode(): AppThemeMode = if (AppThemeModeStore.isDarkTheme(this)) {
        AppThemeMode.Light
    } else {
        AppThemeMode.Dark
    }

    /**
     * The field shows the secret stored for this region, and the section is shown only when the
     * effective secret is blank. setText runs only on a mismatch, because it fires the watcher
     * that clears both error texts.
     */
    private fun bindSecretField(region: Region) {
        val effectiveSecret = AuthPresetStore.effectiveSecret(prefs, region)
        val storedSecret = prefs.getString(AuthPresetStore.secretKey(region), "")?.trim().orEmpty()
        val currentInput = binding.etDomainSecret.text?.toString().orEmpty()
        if (currentInput != storedSecret) {
            binding.etDomainSecret.setText(storedSecret)
        }
        binding.layoutSecret.visibility = if (effectiveSecret.isBlank()) View.VISIBLE else View.GONE
    }

    /**
     * CN hides the Google section and its error and switches the account field to a phone
     * keyboard; other regions use an email keyboard.
     */
    private fun bindCountryUi() {
        binding.tvRegionValue.text = selectedCountry.displayName(this)
        val showOtherLogin = selectedCountry.region != Region.CN
        binding.layoutOtherLogin.visibility = if (showOtherLogin) View.VISIBLE else View.GONE
        if (!showOtherLogin) {
            clearGoogleError()
        }

        binding.etAccount.hint =
            if (selectedCountry.region == Region.CN) getString(R.string.login_phone_hint_cn) else getString(R.string.login_account_hint)
        // The cursor is saved before inputType changes. It is then clamped to the text length,
        // because the account text may be shorter than the old cursor position.
        val selection = binding.etAccount.selectionStart.coerceAtLeast(0)
        binding.etAccount.inputType = if (selectedCountry.region == Region.CN) {
            InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_VARIATION_NORMAL
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        binding.etAccount.setSelection(selection.coerceAtMost(binding.etAccount.text?.length ?: 0))
    }

    /**
     * CN requires a valid phone before the button is enabled. Other regions only need non-blank
     * text, and the email format is checked when the button is clicked.
     */
    private fun isAccountReady(account: String): Boolean = when (selectedCountry.region) {
        Region.CN -> selectedCountry.isValidPhone(account)
        else -> account.isNotBlank()
    }
}
