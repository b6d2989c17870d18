/*
 * Lets the user edit a nickname, a one-letter avatar and an avatar background style, with a live
 * preview, then saves them. onCreate fills the fields from the cached account info or the local
 * profile store and wires the listeners. Save either writes the profile locally and finishes, or,
 * for a logged-in non-guest user whose nickname changed, first sends the nickname remotely in a
 * coroutine. avatarStyle is shared state: tapping an option sets it, renderAvatarStyle redraws it,
 * and save persists it.
 */
package com.example.a5s.ui.xml

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityEditProfileBinding
import com.example.a5s.quec.QuecAccountRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EditProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityEditProfileBinding
    /**
     * Holds the running remote save, so taps on Save are ignored while it is still active.
     */
    private var saveJob: Job? = null
    private var avatarStyle = 0
    /**
     * Baseline compared at save time to decide whether the remote nickname update is needed.
     */
    private var initialNickname: String = ""
    private val accountRepository: QuecAccountRepository = QuecAccountRepository()
    /**
     * Lazy because binding is only assigned in onCreate, so these lists must not be touched before
     * inflation; list index n is the view for style index n.
     */
    private val avatarOptionViews by lazy {
        listOf(
            binding.avatarOption0,
            binding.avatarOption1,
            binding.avatarOption2,
            binding.avatarOption3,
            binding.avatarOption4,
            binding.avatarOption5
        )
    }
    private val avatarOptionWraps by lazy {
        listOf(
            binding.avatarOptionWrap0,
            binding.avatarOptionWrap1,
            binding.avatarOptionWrap2,
            binding.avatarOptionWrap3,
            binding.avatarOptionWrap4,
            binding.avatarOptionWrap5
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val prefs = AuthPresetStore.prefs(this)
        val defaultAccount = AuthPresetStore.defaultAccount(prefs)
        val cachedUserInfo = accountRepository.getCachedUserInfo()
        // A non-blank cached nickname wins; otherwise the locally stored nickname for the default
        // account is used.
        val nickname = cachedUserInfo?.nikeName?.takeIf { it.isNotBlank() }
            ?: UserProfileStore.nickname(this, defaultAccount)
        val avatarLetter = UserProfileStore.avatarLetter(this, nickname)

        initialNickname = cachedUserInfo?.nikeName?.takeIf { it.isNotBlank() } ?: nickname
        avatarStyle = UserProfileStore.avatarStyle(this)

        binding.btnBack.setOnClickListener { finish() }
        binding.etNickname.setText(nickname)
        binding.etAvatarLetter.setText(avatarLetter)

        renderAvatarOptions()
        renderAvatarStyle()

        // The tapped wrap's position becomes the style index, so wrap order must match the order
        // of AvatarStyleHelper.supportedStyles.
        avatarOptionWraps.forEachIndexed { index, wrap ->
            wrap.setOnClickListener {
                avatarStyle = index
                renderAvatarStyle()
            }
        }

        // Both watchers recompute the preview, so an edit in either field updates every shown
        // letter.
        binding.etNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                syncAvatarLetters()
            }
        })
        binding.etAvatarLetter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                syncAvatarLetters()
            }
        })

        binding.btnSave.setOnClickListener {
            if (saveJob?.isActive == true) return@setOnClickListener
            // A blank field falls back to the loaded nickname; the input is not trimmed, so
            // surrounding spaces are saved as typed.
            val nicknameInput = binding.etNickname.text?.toString().orEmpty().ifBlank { nickname }
            val avatarInput = binding.etAvatarLetter.text?.toString().orEmpty()
            // Example: an avatar field of " q " becomes "Q"; an empty field with nickname "ann"
            // gives "A".
            val newAvatar = avatarInput.trim().take(1).ifBlank {
                nicknameInput.firstOrNull()?.toString()?.uppercase() ?: "U"
            }.uppercase()

            fun saveLocalProfile() {
                UserProfileStore.saveProfile(this, nicknameInput, newAvatar, avatarStyle)
            }

            // Only a logged-in, non-guest session with a changed nickname needs the remote update.
            if (SessionStore.isGuestMode() || !SessionStore.isLoggedIn() || nicknameInput == initialNickname) {
                saveLocalProfile()
                setResult(RESULT_OK)
                finish()
                return@setOnClickListener
            }

            // The SDK must be running for the session before the repository call; on failure
            // nothing is saved and the screen stays open.
            if (!QuecSdkInitializer.ensureStartedForActiveSession(this)) {
                Toast.makeText(this, getString(R.string.account_center_load_failed), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Tied to lifecycleScope, so the job is cancelled if the activity is destroyed
            // mid-save.
            saveJob = lifecycleScope.launch {
                setSaving(true)
                // The local profile is written only after the remote update succeeds;
                // getUserInfo's return value is not used here.
                accountRepository.updateNickname(nicknameInput).onSuccess {
                    saveLocalProfile()
                    accountRepository.getUserInfo()
                    setResult(RESULT_OK)
                    finish()
                }.onFailure { error ->
                    setSaving(false)
                    val message = error.message ?: getString(R.string.account_center_load_failed)
                    Toast.makeText(this@EditProfileActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun renderAvatarOptions() {
        // Index n of supportedStyles paints view n; more than six styles would throw
        // IndexOutOfBoundsException.
        AvatarStyleHelper.supportedStyles().forEachIndexed { index, style ->
            avatarOptionViews[index].setBackgroundResource(AvatarStyleHelper.drawableRes(style))
        }
        syncAvatarLetters()
    }

    private fun syncAvatarLetters() {
        // Order: trimmed first avatar character, else trimmed first nickname character,
        // uppercased, else "U"; for example nickname " bob" with an empty avatar field gives "B".
        val preview = binding.etAvatarLetter.text?.toString().orEmpty()
            .trim()
            .take(1)
            .ifBlank {
                binding.etNickname.text?.toString().orEmpty()
                    .trim()
                    .take(1)
            }
            .uppercase()
            .ifBlank { "U" }

        binding.tvAvatarPreview.text = preview
        avatarOptionViews.forEach { option ->
            option.text = preview
        }
    }

    private fun renderAvatarStyle() {
        // The preview takes the selected style's drawable, and only the wrap at the selected index
        // gets the selected frame.
        binding.tvAvatarPreview.setBackgroundResource(AvatarStyleHelper.drawableRes(avatarStyle))
        avatarOptionWraps.forEachIndexed { index, wrap ->
            wrap.setBackgroundResource(
                if (index == avatarStyle) {
                    R.drawable.bg_avatar_option_selected
                } else {
                    R.drawable.bg_avatar_option_unselected
                }
            )
        }
    }

    /**
     * Called with false only on failure, since a successful save finishes the activity.
     */
    private fun setSaving(saving: Boolean) {
        binding.btnSave.isEnabled = !saving
        binding.etNickname.isEnabled = !saving
        binding.etAvatarLetter.isEnabled = !saving
        avatarOptionWraps.forEach { wrap ->
            wrap.isEnabled = !saving
        }
    }
}
