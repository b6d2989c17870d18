/*
 * Hosts the device statistics screen: an XML layout with a bottom dock and a Compose area that
 * renders DeviceStatisticsScreen from the view model's uiState. The view model is built lazily
 * from intent extras, and the UI callbacks forward filter, period and retry actions to it. The
 * window draws edge to edge, and an insets listener keeps the dock clear of the system bars.
 * setLandscapeChartMode and setPortraitDetailMode are public so callers can switch orientation,
 * dock visibility and system bar styling; both reuse the insets path so the dock padding is
 * recomputed.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import com.example.a5s.R
import com.example.a5s.databinding.ActivityDeviceStatisticsBinding
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.main.DashboardColors
import com.example.a5s.ui.theme.AppThemeModeStore
import com.example.a5s.ui.theme._5STheme

class DeviceStatisticsActivity : BaseActivity() {

    private lateinit var binding: ActivityDeviceStatisticsBinding

    /**
     * The factory runs on first access of viewModel, which here is inside setContent, so it reads
     * the launch intent; a view model that already exists is reused and not rebuilt from a later
     * intent.
     */
    private val viewModel by viewModels<DeviceStatisticsViewModel> {
        DeviceStatisticsViewModel.factory(
            appContext = applicationContext,
            repository = QuecDeviceStatisticsRepository(),
            initialDevice = initialDeviceFromIntent(intent)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LocaleManager.syncApplicationLocale(this)

        binding = ActivityDeviceStatisticsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 派发底部安全区后的基准 padding（用于叠加系统导航栏高度，避免覆盖 XML 初始值）。
        val dockPaddingBottomBase = binding.dockContainer.paddingBottom

        // The padding is always the captured base plus the current bottom system bar inset, so
        // repeated inset passes do not stack. For example, a base of 12px and a 48px navigation
        // bar gives 60px. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.dockContainer.updatePadding(bottom = dockPaddingBottomBase + nav.bottom)
            insets
        }

        // Runs after the listener is installed, so its requestApplyInsets call goes through the
        // dock padding logic.
        applyPortraitEdgeToEdgeSystemBars()

        BottomNavHelper.bind(this, MainTab.STATISTICS)

        // Back goes to the devices tab through BottomNavHelper instead of finishing this activity.
        onBackPressedDispatcher.addCallback(this) {
            BottomNavHelper.navigateBackToDevices(this@DeviceStatisticsActivity)
        }

        // Disposes the composition when the view tree's lifecycle is destroyed.
        binding.composeContent.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        binding.composeContent.setContent {
            _5STheme(dynamicColor = false) {
                Surface(color = DashboardColors.bg) {
                    // Each emission recomposes the screen, and the picker lambdas capture this
                    // snapshot, so a dialog lists the devices and ranges current at the click.
                    val uiState by viewModel.uiState.collectAsState()
                    DeviceStatisticsScreen(
                        state = uiState,
                        onBackClick = { BottomNavHelper.navigateBackToDevices(this) },
                        onDeviceClick = { showDevicePicker(uiState) },
                        onRangeClick = { showRangePicker(uiState) },
                        onEnergyRangeSelected = { range -> viewModel.selectEnergyRange(range) },
                        onEnergyPeriodShift = { delta -> viewModel.shiftEnergyPeriod(delta) },
                        onEnergyPeriodSelected = { period -> viewModel.selectEnergyPeriod(period) },
                        onRetry = { viewModel.refresh() },
                        onRetryEnergy = { viewModel.refreshEnergy() }
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces getIntent so later reads see the new extras; the view model keeps the device it
        // was created with.
        setIntent(intent)
        BottomNavHelper.bind(this, MainTab.STATISTICS)
    }

    /**
     * 横向图表模式：切换系统栏、屏幕方向与底栏可见性。
     */
    fun setLandscapeChartMode(enabled: Boolean) {
        // The guard allows calls before onCreate has set binding; orientation and window changes
        // still apply then.
        if (this::binding.isInitialized) {
            binding.dockContainer.visibility = if (enabled) View.GONE else View.VISIBLE
        }
        // Sensor landscape lets the device rotate between both landscape directions.
        requestedOrientation = if (enabled) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_DEFAULT

        // Both branches keep status and navigation bars visible with a transparent status bar.
        // Only the portrait path re-requests insets.
        if (enabled) {
            controller.show(WindowInsetsCompat.Type.statusBars())
            controller.show(WindowInsetsCompat.Type.navigationBars())
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor =
                ContextCompat.getColor(this, navigationBarColorRes())
            val isDarkTheme = AppThemeModeStore.isDarkTheme(this)
            controller.isAppearanceLightStatusBars = !isDarkTheme
            controller.isAppearanceLightNavigationBars = !isDarkTheme
        } else {
            applyPortraitEdgeToEdgeSystemBars()
        }
    }

    /** 恢复竖屏与 Edge-to-Edge 系统栏；enabled 时隐藏底栏。 */
    fun setPortraitDetailMode(enabled: Boolean) {
        if (this::binding.isInitialized) {
            binding.dockContainer.visibility = if (enabled) View.GONE else View.VISIBLE
        }
        // Orientation is forced to portrait whatever enabled is; the flag only decides whether the
        // dock is hidden.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        applyPortraitEdgeToEdgeSystemBars()
    }

    /**
     * Makes content draw behind the system bars, tints the navigation bar from
     * navigationBarColorRes, and picks light or dark bar icons from the app theme mode rather than
     * the system setting.
     */
    private fun applyPortraitEdgeToEdgeSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor =
            ContextCompat.getColor(this, navigationBarColorRes())

        val ic = WindowInsetsControllerCompat(window, window.decorView)
        ic.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        ic.show(WindowInsetsCompat.Type.navigationBars())
        ic.show(WindowInsetsCompat.Type.statusBars())

        // Icon contrast follows the app's theme mode.
        val isDarkTheme = AppThemeModeStore.isDarkTheme(this)
        ic.isAppearanceLightStatusBars = !isDarkTheme
        ic.isAppearanceLightNavigationBars = !isDarkTheme

        // Re-dispatching insets makes the root listener recompute the dock's bottom padding after
        // the bar changes.
        if (this::binding.isInitialized) {
            ViewCompat.requestApplyInsets(binding.root)
        }
    }

    private fun showDevicePicker(state: DeviceStatisticsUiState) {
        if (state.devices.isEmpty()) return
        // This is -1 when the selected id is not in the list; the callback's getOrNull drops any
        // index outside the list instead of throwing.
        val checked = state.devices.indexOfFirst { it.id == state.selectedDeviceId }
        showPanelSingleChoiceDialog(
            title = getString(R.string.device_statistics_filter_device),
            options = state.devices.map { it.title },
            selectedIndex = checked
        ) { index ->
            state.devices.getOrNull(index)?.id?.let(viewModel::selectDevice)
        }
    }

    private fun showRangePicker(state: DeviceStatisticsUiState) {
        if (state.ranges.isEmpty()) return
        // Same lookup as the device picker, matched on range key; an empty list returns before any
        // dialog is shown.
        val checked = state.ranges.indexOfFirst { it.key == state.selectedRangeKey }
        showPanelSingleChoiceDialog(
            title = getString(R.string.device_statistics_filter_range),
            options = state.ranges.map { it.label },
            selectedIndex = checked
        ) { index ->
            state.ranges.getOrNull(index)?.key?.let(viewModel::selectRange)
        }
    }

    companion object {
        private const val EXTRA_PRODUCT_KEY = "extra_product_key"
        private const val EXTRA_DEVICE_KEY = "extra_device_key"
        private const val EXTRA_DEVICE_NAME = "extra_device_name"

        /**
         * Null arguments are stored as null extras, which initialDeviceFromIntent treats as
         * absent.
         */
        fun intent(
            context: Context,
            productKey: String? = null,
            deviceKey: String? = null,
            deviceName: String? = null
        ): Intent = Intent(context, DeviceStatisticsActivity::class.java).apply {
            putExtra(EXTRA_PRODUCT_KEY, productKey)
            putExtra(EXTRA_DEVICE_KEY, deviceKey)
            putExtra(EXTRA_DEVICE_NAME, deviceName)
        }

        /**
         * Both keys are trimmed and must be non-blank, otherwise null is returned and the view
         * model gets no initial device. For example, productKey " p1 " with a missing name gives
         * DeviceRef("p1", deviceKey, deviceKey), because a blank name falls back to the device
         * key. The name itself is not trimmed.
         */
        private fun initialDeviceFromIntent(intent: Intent?): QuecDeviceStatisticsRepository.DeviceRef? {
            val productKey = intent?.getStringExtra(EXTRA_PRODUCT_KEY).orEmpty().trim()
            val deviceKey = intent?.getStringExtra(EXTRA_DEVICE_KEY).orEmpty().trim()
            if (productKey.isBlank() || deviceKey.isBlank()) return null
            return QuecDeviceStatisticsRepository.DeviceRef(
                productKey = productKey,
                deviceKey = deviceKey,
                deviceName = intent?.getStringExtra(EXTRA_DEVICE_NAME).orEmpty().ifBlank { deviceKey }
            )
        }
    }
}
