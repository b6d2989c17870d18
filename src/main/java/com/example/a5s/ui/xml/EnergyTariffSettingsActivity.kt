/*
 * Shows the tariff settings screen in Compose, loading the current settings from
 * PvSummarySettingsStore and writing them back on save. The window draws edge to edge behind
 * transparent system bars, and the bar icon style follows the app theme. Saving shows a
 * confirmation toast and closes the activity. An overlap error only shows a toast and leaves the
 * screen open.
 */
package com.example.a5s.ui.xml

import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.material3.Surface
import androidx.core.view.WindowCompat
import com.example.a5s.R
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.main.DashboardColors
import com.example.a5s.ui.main.PvSummarySettingsStore
import com.example.a5s.ui.theme.AppThemeModeStore
import com.example.a5s.ui.theme._5STheme

class EnergyTariffSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleManager.syncApplicationLocale(this)
        // Content is laid out behind the status and navigation bars, so any inset padding has to
        // come from the composed screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Dark bar icons are requested only when the theme is not dark, so the icons stay readable
        // over the transparent bars.
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            val lightStatus = !AppThemeModeStore.isDarkTheme(this@EnergyTariffSettingsActivity)
            isAppearanceLightStatusBars = lightStatus
            isAppearanceLightNavigationBars = lightStatus
        }

        setContent {
            _5STheme {
                Surface(color = DashboardColors.bg) {
                    // In onSave, the toast and finish run after saveTariffSettings returns, so the
                    // activity closes only once the settings have been handed to the store.
                    EnergyTariffSettingsScreen(
                        settings = PvSummarySettingsStore.tariffSettings(this@EnergyTariffSettingsActivity),
                        onBack = { finish() },
                        onSave = { settings ->
                            PvSummarySettingsStore.saveTariffSettings(
                                context = this@EnergyTariffSettingsActivity,
                                settings = settings,
                            )
                            Toast.makeText(
                                this@EnergyTariffSettingsActivity,
                                R.string.energy_tariff_saved,
                                Toast.LENGTH_SHORT,
                            ).show()
                            finish()
                        },
                        onOverlapError = {
                            Toast.makeText(
                                this@EnergyTariffSettingsActivity,
                                R.string.energy_tariff_overlap_error,
                                Toast.LENGTH_SHORT,
                            ).show()
                        },
                    )
                }
            }
        }
    }
}
