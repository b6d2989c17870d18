/*
 * Settings screen that shows and edits the home panel switch, theme, device refresh intervals,
 * temperature unit, language, PV currency and factors, cache size and runtime logs. onCreate fills
 * every row before attaching listeners, and onResume re-reads most values and measures the cache
 * again. Each choice goes through a panel dialog whose callback writes the value to its settings
 * store and then redraws that row from the store. Cache measuring and clearing share one job
 * field, so only the latest of them runs. Log export runs on the IO dispatcher and its outcome is
 * shown on the main thread as a dialog, a share chooser or a toast.
 */
package com.example.a5s.ui.xml

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.format.Formatter
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivitySettingsBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.DeviceRefreshSettings
import com.example.a5s.ui.base.HomePanelModeSettings
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.base.TemperatureUnitSettings
import com.example.a5s.ui.main.PvSummarySettingsStore
import com.example.a5s.ui.theme.AppThemeMode
import com.example.a5s.ui.theme.AppThemeModeStore
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Puts one space between number and suffix, e.g. 2.0f with suffix "u" gives "2 u".
 */
private fun Float.formatLocalPvFactor(suffix: String, maxFractionDigits: Int = 2): String =
    "${formatLocalPvRaw(maxFractionDigits)} $suffix"

/**
 * Whole values print without decimals (12.0f gives "12"); others use Locale.US so the separator is
 * always '.', which toFloatOrNull parses back, then trailing zeros and dot are stripped: 0.25f
 * with 3 gives "0.250" then "0.25", and 0.9999f with 2 gives "1.00" then "1".
 */
private fun Float.formatLocalPvRaw(maxFractionDigits: Int = 2): String =
    if (this % 1f == 0f) {
        roundToInt().toString()
    } else {
        "%.${maxFractionDigits}f".format(Locale.US, this).trimEnd('0').trimEnd('.')
    }

class SettingsActivity : BaseActivity() {

    companion object {
        private const val KEY_LANGUAGE = "language"
    }

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Holds the language code this screen displays; a language change writes it here and to
     * LocaleManager.
     */
    private val prefs by lazy { getSharedPreferences("settings_prefs", MODE_PRIVATE) }
    private var cacheJob: Job? = null
    /**
     * Kept as a field and attached only in bindClicks, after bindValues has set the switch, so the
     * initial isChecked assignment cannot reach it and write the value back.
     */
    private val homePanelModeListener = PecronsSwitchView.OnCheckedChangeListener { _, isChecked ->
        HomePanelModeSettings.setEnabled(this, isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        // This order matters: values are set while no listeners exist, so restoring the screen
        // never counts as a user change.
        bindValues()
        bindClicks()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume; the home panel switch and the language label are set only in
        // onCreate.
        binding.tvDarkModeValue.text = AppThemeModeStore.label(this)
        updateDeviceRefreshValues()
        binding.tvTempUnitValue.text = TemperatureUnitSettings.label(this)
        updatePvSummaryValues()
        refreshCacheSize()
    }

    private fun bindValues() {
        binding.switchHomePanelMode.isChecked = HomePanelModeSettings.isEnabled(this)
        binding.tvDarkModeValue.text = AppThemeModeStore.label(this)
        updateDeviceRefreshValues()
        binding.tvTempUnitValue.text = TemperatureUnitSettings.label(this)
        updatePvSummaryValues()
        val currentLanguage = prefs.getString(KEY_LANGUAGE, "system")
            ?: "system"
        binding.tvLanguageValue.text = LocaleManager.languageLabel(this, currentLanguage)
        // Placeholder until refreshCacheSize, started from onResume, shows the measured size.
        binding.tvCacheValue.text = getString(R.string.common_double_dash)
    }

    private fun bindClicks() {
        binding.rowPersonalInfo.setOnClickListener {
            startActivity(Intent(this, AccountCenterActivity::class.java))
        }

        binding.rowHomeCardRefreshTime.setOnClickListener {
            chooseDeviceRefreshOption(
                title = getString(R.string.settings_home_card_refresh_time),
                selectedOption = DeviceRefreshSettings.homeCardOption(this)
            ) { option ->
                DeviceRefreshSettings.setHomeCardOption(this, option)
                // The row shows the label of the option just chosen, not a value read back from
                // storage.
                binding.tvHomeCardRefreshValue.text = DeviceRefreshSettings.label(this, option)
            }
        }

        binding.rowDeviceDetailRefreshTime.setOnClickListener {
            chooseDeviceRefreshOption(
                title = getString(R.string.settings_device_detail_refresh_time),
                selectedOption = DeviceRefreshSettings.deviceDetailOption(this)
            ) { option ->
                DeviceRefreshSettings.setDeviceDetailOption(this, option)
                binding.tvDeviceDetailRefreshValue.text = DeviceRefreshSettings.label(this, option)
            }
        }

        binding.rowHomePanelMode.setOnClickListener {
            // A tap anywhere on the row goes through the switch's own click handling instead of
            // setting isChecked directly.
            binding.switchHomePanelMode.performClick()
        }

        binding.rowAppNotification.setOnClickListener {
            startActivity(Intent(this, MessageNotificationSettingsActivity::class.java))
        }

        binding.rowDarkMode.setOnClickListener {
            val options = listOf(
                AppThemeMode.Light,
                AppThemeMode.Dark,
                AppThemeMode.FollowSystem
            )
            // The dialog hands back a label, so the mode is found by comparing labels again; a
            // label that matches none falls back to FollowSystem.
            chooseValue(
                getString(R.string.settings_dark_mode),
                options.map { AppThemeModeStore.label(this, it) }.toTypedArray(),
                binding.tvDarkModeValue.text.toString()
            ) { selectedLabel ->
                val selectedMode = options.firstOrNull { AppThemeModeStore.label(this, it) == selectedLabel }
                    ?: AppThemeMode.FollowSystem
                AppThemeModeStore.setAndApply(this, selectedMode)
                binding.tvDarkModeValue.text = AppThemeModeStore.label(this, selectedMode)
            }
        }

        binding.rowTempUnit.setOnClickListener {
            chooseValue(
                getString(R.string.settings_temp_unit),
                arrayOf(getString(R.string.temp_celsius), getString(R.string.temp_fahrenheit)),
                binding.tvTempUnitValue.text.toString()
            ) { selected ->
                TemperatureUnitSettings.saveLabel(this, selected)
                // Redisplays what TemperatureUnitSettings reports after saving, rather than the
                // raw selected label.
                binding.tvTempUnitValue.text = TemperatureUnitSettings.label(this)
            }
        }

        binding.rowLanguage.setOnClickListener {
            // Codes travel with their labels so the chosen label maps back to a code; a label that
            // matches none becomes "system".
            val options = LocaleManager.languageOptions().map {
                LanguageOption(it.code, LocaleManager.languageLabel(this, it))
            }
            chooseValue(
                getString(R.string.settings_language),
                options.map { it.label }.toTypedArray(),
                binding.tvLanguageValue.text.toString()
            ) { selectedLabel ->
                val selectedCode = options.firstOrNull { it.label == selectedLabel }?.code
                    ?: "system"
                // Both the screen's own prefs and LocaleManager get the code before restartApp is
                // called.
                prefs.edit().putString(KEY_LANGUAGE, selectedCode).apply()
                LocaleManager.saveLanguageCode(this, selectedCode)
                LocaleManager.restartApp(this)
            }
        }

        binding.rowCurrencyUnit.setOnClickListener {
            chooseCurrencyUnit()
        }

        binding.rowEarningFactor.setOnClickListener {
            // The minimum shown in the hint uses the currency symbol currently on screen inside
            // the per-kWh unit string.
            val minValue = "0 ${getString(R.string.pv_settings_per_kwh_unit, binding.tvCurrencyUnitValue.text.toString())}"
            // The dialog opens with the stored factor written with up to three decimals, the same
            // precision the input check allows.
            showPvFactorInputDialog(
                title = getString(R.string.pv_settings_earning_factor),
                initialValue = PvSummarySettingsStore.earningFactor(this).formatLocalPvRaw(3),
                hint = getString(R.string.settings_min_value, minValue)
            ) { earningFactor ->
                PvSummarySettingsStore.saveEarningFactor(this, earningFactor)
                updatePvSummaryValues()
            }
        }

        binding.rowCo2Factor.setOnClickListener {
            val minValue = "0 ${getString(R.string.pv_settings_kg_per_kwh)}"
            showPvFactorInputDialog(
                title = getString(R.string.pv_settings_co2_factor),
                initialValue = PvSummarySettingsStore.co2Factor(this).formatLocalPvRaw(3),
                hint = getString(R.string.settings_min_value, minValue)
            ) { co2Factor ->
                PvSummarySettingsStore.saveCo2Factor(this, co2Factor)
                updatePvSummaryValues()
            }
        }

        binding.rowPrivacyPolicy.setOnClickListener {
            showPanelActionDialog(
                title = getString(R.string.settings_privacy_policy_management),
                options = listOf(
                    PanelDialogOption(label = getString(R.string.privacy_policy)),
                    PanelDialogOption(label = getString(R.string.user_agreement))
                )
            ) { index ->
                val document = if (index == 0) LegalDocument.PrivacyPolicy else LegalDocument.UserAgreement
                startActivity(LegalDocumentActivity.createIntent(this, document))
            }
        }

        binding.rowClearCache.setOnClickListener {
            clearCache()
        }

        binding.rowRuntimeLogs.setOnClickListener {
            showRuntimeLogActions()
        }

        binding.switchHomePanelMode.setOnCheckedChangeListener(homePanelModeListener)

        binding.tvCollectionList.setOnClickListener {
            showInfoDialog(
                getString(R.string.settings_collection_list),
                getString(R.string.settings_collection_list_message)
            )
        }
    }

    private fun refreshCacheSize() {
        // Cancelling an earlier measure or clear job keeps its late result from overwriting this
        // one.
        cacheJob?.cancel()
        cacheJob = lifecycleScope.launch {
            // The clear row stays disabled while a size is computed, so a clear cannot start
            // during a measure.
            setCacheActionEnabled(false)
            binding.tvCacheValue.text = getString(R.string.common_double_dash)
            // Any failure of the size query leaves the double dash instead of a size.
            val size = runCatching {
                withContext(Dispatchers.IO) { AppCacheManager.cacheSizeBytes(this@SettingsActivity) }
            }.getOrNull()
            binding.tvCacheValue.text = if (size == null) {
                getString(R.string.common_double_dash)
            } else {
                Formatter.formatShortFileSize(this@SettingsActivity, size)
            }
            setCacheActionEnabled(true)
        }
    }

    private fun clearCache() {
        // Replaces a running measure job so only the clear's result reaches the cache row.
        cacheJob?.cancel()
        cacheJob = lifecycleScope.launch {
            setCacheActionEnabled(false)
            binding.tvCacheValue.text = getString(R.string.common_double_dash)

            runCatching {
                withContext(Dispatchers.IO) { AppCacheManager.clear(this@SettingsActivity) }
            }.fold(
                onSuccess = { result ->
                    binding.tvCacheValue.text = Formatter.formatShortFileSize(
                        this@SettingsActivity,
                        result.afterBytes
                    )
                    setCacheActionEnabled(true)
                    Toast.makeText(
                        this@SettingsActivity,
                        getString(
                            R.string.settings_cache_clear_success,
                            Formatter.formatShortFileSize(this@SettingsActivity, result.clearedBytes)
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                },
                onFailure = { error ->
                    // Show whatever is left in the cache after a failed clear.
                    val sizeAfterFailure = runCatching {
                        withContext(Dispatchers.IO) {
                            // If this second query throws as well, the double dash stays in place.
                            AppCacheManager.cacheSizeBytes(this@SettingsActivity)
                        }
                    }.getOrNull()
                    binding.tvCacheValue.text = if (sizeAfterFailure == null) {
                        getString(R.string.common_double_dash)
                    } else {
                        Formatter.formatShortFileSize(
                            this@SettingsActivity,
                            sizeAfterFailure
                        )
                    }
                    setCacheActionEnabled(true)
                    Toast.makeText(
                        this@SettingsActivity,
                        getString(
                            R.string.settings_cache_clear_failed,
                            error.message ?: error.javaClass.simpleName
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }
            )
        }
    }

    private fun setCacheActionEnabled(enabled: Boolean) {
        binding.rowClearCache.isEnabled = enabled
        // Dims the row to 60% opacity while it is disabled.
        binding.rowClearCache.alpha = if (enabled) 1f else 0.6f
    }

    private fun updateDeviceRefreshValues() {
        binding.tvHomeCardRefreshValue.text = DeviceRefreshSettings.homeCardLabel(this)
        binding.tvDeviceDetailRefreshValue.text = DeviceRefreshSettings.deviceDetailLabel(this)
    }

    private fun updatePvSummaryValues() {
        // The earning factor's unit string embeds the currency, so both rows are rewritten
        // together after either one changes.
        binding.tvCurrencyUnitValue.text = PvSummarySettingsStore.currencyUnit(this)
        binding.tvEarningFactorValue.text = PvSummarySettingsStore.earningFactor(this).formatLocalPvFactor(
            getString(R.string.pv_settings_per_kwh_unit, PvSummarySettingsStore.currencyUnit(this)),
            3
        )
        binding.tvCo2FactorValue.text = PvSummarySettingsStore.co2Factor(this).formatLocalPvFactor(
            getString(R.string.pv_settings_kg_per_kwh),
            3
        )
    }

    private fun chooseValue(
        title: String,
        values: Array<String>,
        selected: String,
        onSelected: (String) -> Unit
    ) {
        // indexOf gives -1 when the shown text is not among the values, which becomes 0 so the
        // first item is preselected.
        val checked = values.indexOf(selected).coerceAtLeast(0)
        showPanelSingleChoiceDialog(
            title = title,
            options = values.toList(),
            selectedIndex = checked,
            footerText = getString(R.string.common_cancel)
        ) { which ->
            onSelected(values[which])
        }
    }

    private fun chooseDeviceRefreshOption(
        title: String,
        selectedOption: DeviceRefreshSettings.Option,
        onSelected: (DeviceRefreshSettings.Option) -> Unit
    ) {
        val options = DeviceRefreshSettings.options()
        val values = options
            .map { DeviceRefreshSettings.label(this, it) }
            .toTypedArray()
        // The same fallback applies: an unlisted current option preselects the first entry.
        val checked = options.indexOf(selectedOption).coerceAtLeast(0)
        showPanelSingleChoiceDialog(
            title = title,
            options = values.toList(),
            selectedIndex = checked,
            footerText = getString(R.string.common_cancel)
        ) { which ->
            val option = options[which]
            // Picking the option already in effect does nothing and skips the confirmation.
            if (option == selectedOption) return@showPanelSingleChoiceDialog
            // Only non-default intervals need an explicit confirmation.
            if (option == DeviceRefreshSettings.Option.DEFAULT) {
                onSelected(option)
            } else {
                showPanelMessageDialog(
                    title = getString(R.string.settings_refresh_interval_confirm_title),
                    message = getString(R.string.settings_refresh_interval_confirm_message),
                    positiveText = getString(R.string.common_confirm),
                    negativeText = getString(R.string.common_cancel)
                ) {
                    // Cancelling the confirmation leaves the stored interval as it was.
                    onSelected(option)
                }
            }
        }
    }

    private fun chooseCurrencyUnit() {
        // A fixed set of four symbols; a stored unit outside it preselects the first, "¥".
        val units = listOf("¥", "$", "€", "£")
        val current = PvSummarySettingsStore.currencyUnit(this)
        showPanelSingleChoiceDialog(
            title = getString(R.string.pv_settings_currency_unit),
            options = units,
            selectedIndex = units.indexOf(current).coerceAtLeast(0),
            footerText = getString(R.string.common_cancel)
        ) { which ->
            PvSummarySettingsStore.saveCurrencyUnit(this, units[which])
            updatePvSummaryValues()
        }
    }

    private fun showPvFactorInputDialog(
        title: String,
        initialValue: String,
        hint: String,
        onSaved: (Float) -> Unit
    ) {
        showPanelInputDialog(
            title = title,
            initialValue = initialValue,
            hint = hint,
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        ) { raw ->
            val value = raw.trim().toFloatOrNull()
            // Checks run in order: unparseable text, then a negative value, then more than three
            // digits after the dot; "1.2345" parses but has four digits and is rejected, while "2"
            // has no dot, so the empty default passes.
            when {
                value == null -> {
                    Toast.makeText(this, R.string.settings_invalid_number, Toast.LENGTH_SHORT).show()
                    false
                }

                value < 0f -> {
                    Toast.makeText(
                        this,
                        getString(R.string.settings_less_than, "0"),
                        Toast.LENGTH_SHORT
                    ).show()
                    false
                }

                // At most three decimal places are accepted.
                raw.trim().substringAfter('.', "").length > 3 -> {
                    Toast.makeText(this, R.string.settings_invalid_number, Toast.LENGTH_SHORT).show()
                    false
                }

                else -> {
                    onSaved(value)
                    true
                }
            }
        }
    }

    /**
     * Single-button dialog: passing a null negative text leaves only the acknowledge button.
     */
    private fun showInfoDialog(title: String, message: String) {
        showPanelMessageDialog(
            title = title,
            message = message,
            positiveText = getString(R.string.common_got_it),
            negativeText = null
        )
    }

    /**
     * Index 0 writes the logs to the phone; any other index exports a file and shares it.
     */
    private fun showRuntimeLogActions() {
        showPanelActionDialog(
            title = getString(R.string.settings_runtime_logs),
            subtitle = getString(R.string.settings_runtime_logs_message),
            options = listOf(
                PanelDialogOption(label = getString(R.string.settings_runtime_logs_generate)),
                PanelDialogOption(label = getString(R.string.settings_runtime_logs_upload))
            )
        ) { index ->
            if (index == 0) {
                generateLogsToPhone()
            } else {
                shareLogs()
            }
        }
    }

    private fun generateLogsToPhone() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // runCatching sits inside withContext, so export errors come back as a Result and
                // the dialog or toast runs on the main thread once the IO work ends.
                runCatching {
                    AppLogExporter.exportToDevice(this@SettingsActivity)
                }
            }.onSuccess { exported ->
                showInfoDialog(
                    getString(R.string.settings_runtime_logs_saved_title),
                    getString(R.string.settings_runtime_logs_saved_message, exported.displayPath)
                )
            }.onFailure { error ->
                Toast.makeText(
                    this@SettingsActivity,
                    getString(
                        R.string.settings_runtime_logs_export_failed,
                        error.message ?: error.javaClass.simpleName
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun shareLogs() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Same pattern as generateLogsToPhone; on success the exported File is handed to
                // shareLogFile on the main thread.
                runCatching {
                    AppLogExporter.exportShareFile(this@SettingsActivity)
                }
            }.onSuccess { logFile ->
                shareLogFile(logFile)
            }.onFailure { error ->
                Toast.makeText(
                    this@SettingsActivity,
                    getString(
                        R.string.settings_runtime_logs_export_failed,
                        error.message ?: error.javaClass.simpleName
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun shareLogFile(logFile: File) {
        // The file is turned into a URI by AppLogExporter.shareUri so another app can open it.
        val logUri = AppLogExporter.shareUri(this, logFile)

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.about_us_log_email_subject, "1.0.5")
            )
            putExtra(Intent.EXTRA_TEXT, getString(R.string.about_us_log_email_body))
            putExtra(Intent.EXTRA_STREAM, logUri)
            // The URI goes into clipData as well as EXTRA_STREAM because
            // FLAG_GRANT_READ_URI_PERMISSION covers an intent's data and clip data, giving the
            // receiving app read access.
            clipData = ClipData.newUri(contentResolver, logFile.name, logUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // If no activity can handle the chooser, the ActivityNotFoundException becomes a short
        // toast.
        try {
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.about_us_send_logs_chooser)
                )
            )
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(
                this,
                R.string.settings_runtime_logs_no_share_app,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Pairs a language code with its display label so a label chosen in the dialog maps back to
     * the code to save.
     */
    private data class LanguageOption(val code: String, val label: String)
}
