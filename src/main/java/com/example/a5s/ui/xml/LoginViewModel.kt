/*
 * Runs a login screen's sign-in attempts by email, phone or Google ID token. Each attempt clears
 * the last error, raises the loading flag and starts a coroutine that calls the auth repository.
 * After a successful call it reads the stored token back from that repository. A non-blank token
 * is posted to token; a null or blank token, or any failure, is posted to error. The loading flag
 * is then lowered.
 */
package com.example.a5s.ui.xml

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.i18n.localizedText
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.QuecAuthRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val quecAuthRepository = QuecAuthRepository()

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * Nullable so that each new attempt can reset it to null before any result arrives.
     */
    private val _error = SingleLiveEvent<String?>()
    val error: LiveData<String?> = _error

    private val _token = SingleLiveEvent<Token>()
    val token: LiveData<Token> = _token

    fun loginByEmail(email: String, password: String) {
        // Cleared before loading starts, so a message from the previous attempt is not left as the
        // current value while this one runs.
        _error.value = null
        _loading.value = true
        viewModelScope.launch {
            // The repository already returns a Result; a thrown error is folded into the same Result.
            runCatching {
                quecAuthRepository.loginByEmail(email = email, password = password)
            }.getOrElse { Result.failure(it) }.onSuccess {
                // The value inside the login Result is ignored and the token is read from the
                // repository instead. A call that succeeds but leaves a null or blank token is
                // still reported as an error.
                val quecToken = quecAuthRepository.getTokenOrNull()
                if (quecToken.isNullOrBlank()) {
                    _error.value = localizedText(R.string.login_token_missing)
                } else {
                    _token.value = Token(accessToken = quecToken)
                }
            }.onFailure {
                // Exceptions with a null message fall back to the generic localized login-failed
                // text.
                _error.value = it.message ?: localizedText(R.string.login_failed)
            }
            // Reached after both branches, so loading goes back to false on success, on a missing
            // token and on failure.
            _loading.value = false
        }
    }

    fun loginByPhone(phone: String, password: String, internationalCode: String) {
        _error.value = null
        _loading.value = true
        viewModelScope.launch {
            // Same flow as loginByEmail, with the international code passed along with the phone
            // number.
            runCatching {
                quecAuthRepository.loginByPhone(
                    phone = phone,
                    password = password,
                    internationalCode = internationalCode,
                )
            }.getOrElse { Result.failure(it) }.onSuccess {
                val quecToken = quecAuthRepository.getTokenOrNull()
                if (quecToken.isNullOrBlank()) {
                    _error.value = localizedText(R.string.login_token_missing)
                } else {
                    _token.value = Token(accessToken = quecToken)
                }
            }.onFailure {
                _error.value = it.message ?: localizedText(R.string.login_failed)
            }
            _loading.value = false
        }
    }

    fun loginByGoogle(idToken: String) {
        _error.value = null
        _loading.value = true
        viewModelScope.launch {
            runCatching {
                // A Google call running past 30 000 ms makes withTimeout throw, and runCatching
                // turns that into a failure whose message becomes the error.
                withTimeout(GOOGLE_LOGIN_TIMEOUT_MS) {
                    quecAuthRepository.loginByGoogle(idToken = idToken)
                }
            }.getOrElse { Result.failure(it) }.onSuccess {
                val quecToken = quecAuthRepository.getTokenOrNull()
                if (quecToken.isNullOrBlank()) {
                    _error.value = localizedText(R.string.login_token_missing)
                } else {
                    _token.value = Token(accessToken = quecToken)
                }
            }.onFailure {
                _error.value = it.message ?: localizedText(R.string.login_failed)
            }
            _loading.value = false
        }
    }

    private companion object {
        /**
         * Only the Google login is bounded by this limit; the email and phone logins have no
         * timeout here.
         */
        const val GOOGLE_LOGIN_TIMEOUT_MS = 30_000L
    }
}
