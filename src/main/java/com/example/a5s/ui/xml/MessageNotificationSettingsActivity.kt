/*
 * Android screen where a signed-in, non-guest user views and edits push notification settings for
 * three categories: system, smart and device. Each category has a master switch and an app-channel
 * switch. On create, settings are fetched from the repository and written into the switches. On
 * save, the switch states are merged onto the last bound settings and sent back. A binding flag
 * mutes the master-switch listeners while values are set from code, and a loading state drives the
 * progress bar and the save button.
 */
package com.example.a5s.ui.xml

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityNotificationSettingsBinding
import com.example.a5s.quec.MessagePushChannels
import com.example.a5s.quec.MessagePushSettings
import com.example.a5s.quec.QuecMessageRepository
import com.example.a5s.ui.base.BaseActivity
import kotlinx.coroutines.launch

class MessageNotificationSettingsActivity : BaseActivity() {

    private lateinit var binding: ActivityNotificationSettingsBinding
    private val repository = QuecMessageRepository()
    /**
     * Holds the last bound settings; collectSettings copies it, so any field this screen does not
     * set keeps its loaded or default value.
     */
    private var currentSettings = MessagePushSettings.default()
    /**
     * True only inside bindSettings; the master-switch listener returns early while it is set,
     * because bindGroup already applies the enabled look itself.
     */
    private var isBindingState = false

    /**
     * Lazy because binding is assigned only in onCreate; reading these groups before then would
     * throw on the uninitialized lateinit property.
     */
    private val systemGroup by lazy {
        ChannelGroupViews(binding.switchSystemEnabled, binding.switchSystemApp, binding.rowSystemApp)
    }

    private val smartGroup by lazy {
        ChannelGroupViews(binding.switchSmartEnabled, binding.switchSmartApp, binding.rowSmartApp)
    }

    private val deviceGroup by lazy {
        ChannelGroupViews(binding.switchDeviceEnabled, binding.switchDeviceApp, binding.rowDeviceApp)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.tvSave.setOnClickListener { saveSettings() }

        setupGroup(systemGroup)
        setupGroup(smartGroup)
        setupGroup(deviceGroup)

        // Signed-out and guest users get disabled switches and a toast; no request is made, so the
        // switches keep their layout state.
        if (SessionStore.isLoggedIn() && !SessionStore.isGuestMode()) {
            loadSettings()
        } else {
            setControlsEnabled(false)
            Toast.makeText(
                this,
                R.string.message_settings_login_required,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setupGroup(group: ChannelGroupViews) {
        // Only master switches get a listener; app switches are read only when saving.
        group.enabledSwitch.setOnCheckedChangeListener { _, checked ->
            if (isBindingState) return@setOnCheckedChangeListener
            updateGroupEnabled(group, checked)
        }
    }

    private fun loadSettings() {
        setLoading(true)
        lifecycleScope.launch {
            // On failure the defaults are bound so the screen stays usable, and the toast shows
            // the error message or a fallback string; a later save then starts from the defaults.
            repository.getPushSettings()
                .onSuccess { settings ->
                    bindSettings(settings)
                }
                .onFailure { error ->
                    bindSettings(MessagePushSettings.default())
                    Toast.makeText(
                        this@MessageNotificationSettingsActivity,
                        error.message ?: getString(R.string.message_settings_load_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            // Runs after either branch, hiding the progress bar and re-enabling save.
            setLoading(false)
        }
    }

    private fun saveSettings() {
        if (!SessionStore.isLoggedIn() || SessionStore.isGuestMode()) {
            Toast.makeText(this, R.string.message_settings_login_required, Toast.LENGTH_SHORT).show()
            return
        }
        setLoading(true)
        lifecycleScope.launch {
            // Read when the coroutine starts, so it reflects the switches as they were just after
            // the save tap.
            val settings = collectSettings()
            repository.setPushSettings(settings)
                .onSuccess {
                    Toast.makeText(
                        this@MessageNotificationSettingsActivity,
                        R.string.message_settings_save_success,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                .onFailure { error ->
                    Toast.makeText(
                        this@MessageNotificationSettingsActivity,
                        error.message ?: getString(R.string.message_settings_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            setLoading(false)
        }
    }

    private fun bindSettings(settings: MessagePushSettings) {
        currentSettings = settings
        // Must wrap all three bindGroup calls, otherwise each isChecked write could fire the
        // listener mid-bind.
        isBindingState = true
        bindGroup(
            group = systemGroup,
            enabled = settings.systemNotify,
            channels = settings.system
        )
        bindGroup(
            group = smartGroup,
            enabled = settings.smartNotify,
            channels = settings.smart
        )
        bindGroup(
            group = deviceGroup,
            enabled = settings.deviceNotify,
            channels = settings.device
        )
        isBindingState = false
    }

    private fun bindGroup(group: ChannelGroupViews, enabled: Boolean, channels: MessagePushChannels) {
        group.enabledSwitch.isChecked = enabled
        group.appSwitch.isChecked = channels.app
        // For example, enabled = false sets the app row alpha to 0.42 and disables its switch, but
        // the app switch keeps its checked value, and that value is still saved.
        updateGroupEnabled(group, enabled)
    }

    private fun collectSettings(): MessagePushSettings {
        return currentSettings.copy(
            systemNotify = systemGroup.enabledSwitch.isChecked,
            system = collectChannels(systemGroup, currentSettings.system),
            smartNotify = smartGroup.enabledSwitch.isChecked,
            smart = collectChannels(smartGroup, currentSettings.smart),
            deviceNotify = deviceGroup.enabledSwitch.isChecked,
            device = collectChannels(deviceGroup, currentSettings.device)
        )
    }

    private fun collectChannels(
        group: ChannelGroupViews,
        existing: MessagePushChannels
    ): MessagePushChannels {
        return existing.copy(app = group.appSwitch.isChecked)
    }

    private fun updateGroupEnabled(group: ChannelGroupViews, enabled: Boolean) {
        // The list holds a single row and switch pair, so the loop body runs once.
        listOf(group.appRow to group.appSwitch).forEach { (row, switchView) ->
            row.alpha = if (enabled) 1f else 0.42f
            switchView.isEnabled = enabled
        }
    }

    /**
     * Changes only enabled state, not row alpha, so rows look normal even when locked.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        binding.tvSave.isEnabled = enabled
        listOf(
            binding.switchSystemEnabled,
            binding.switchSystemApp,
            binding.switchSmartEnabled,
            binding.switchSmartApp,
            binding.switchDeviceEnabled,
            binding.switchDeviceApp
        ).forEach { it.isEnabled = enabled }
    }

    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // Loading off re-enables save even after setControlsEnabled(false); saveSettings rechecks
        // the session for that case.
        binding.tvSave.isEnabled = !loading
    }

    /**
     * Groups one category's master switch, app switch and the row that is dimmed with it.
     */
    private data class ChannelGroupViews(
        val enabledSwitch: PecronsSwitchView,
        val appSwitch: PecronsSwitchView,
        val appRow: LinearLayout
    )
}
