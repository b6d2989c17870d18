/*
 * Base activity that screens extend to get the stored theme mode, the saved app language,
 * edge-to-edge drawing and a shared header look. The theme and locale are applied at attach time,
 * so the activity's resources use the wrapped locale. onCreate then locks orientation, opens the
 * cutout area and sets bar colours and icon contrast. Once the layout exists, onPostCreate styles
 * the back and header action buttons it finds by id and binds press feedback across the whole
 * content tree. Subclasses adjust this through three protected open hooks.
 */
package com.example.a5s.ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.example.a5s.R
import com.example.a5s.ui.theme.AppThemeModeStore

open class BaseActivity : AppCompatActivity() {

    /**
     * Wrapping here means every resource lookup through this activity uses the saved language;
     * when system is selected, LocaleManager.wrap returns newBase unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        AppThemeModeStore.applyStored(newBase)
        super.attachBaseContext(LocaleManager.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppThemeModeStore.applyStored(this)
        super.onCreate(savedInstanceState)
        // Subclasses opt out by overriding lockPortraitOrientation; by default every screen stays
        // in portrait.
        if (lockPortraitOrientation()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        allowContentInDisplayCutout()
        // Draw content edge-to-edge behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Runs after edge-to-edge is enabled, so the transparent status bar shows the content
        // drawn behind it.
        applySystemBars()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Posted to the decor view so the block runs after onCreate returns and the subclass has
        // set its content view; if android.R.id.content is missing, nothing is styled.
        window.decorView.post {
            val root = findViewById<View>(android.R.id.content) ?: return@post
            // The back and header buttons get suppressAutoBinding and their own binding before
            // bindRecursively walks the whole tree.
            applyUnifiedBackButtonStyle(root)
            applyUnifiedHeaderActionButtonStyle(root)
            PressFeedbackHelper.bindRecursively(root)
        }
    }

    private fun applyUnifiedBackButtonStyle(root: View) {
        val backButton = root.findViewById<View>(R.id.btnBack) ?: return
        backButton.background = ContextCompat.getDrawable(this, R.drawable.bg_ios_back_button)
        if (backButton is ImageView) {
            // 11 dp converted to pixels and truncated, e.g. 33 px at density 3.0; only ImageView
            // backs get this padding and the centred scale type.
            val padding = (11f * resources.displayMetrics.density).toInt()
            backButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
            backButton.setPadding(padding, padding, padding, padding)
        }
        PressFeedbackHelper.suppressAutoBinding(backButton)
        PressFeedbackHelper.bindHeaderIconButton(backButton, false)
        extendTouchArea(backButton, headerHitExpandPx)
        disableAncestorClip(backButton)
    }

    /**
     * Gives the header action buttons the header-icon press feedback, an enlarged touch area
     * and unclipped ancestors so the enlarged area is reachable.
     */
    private fun applyUnifiedHeaderActionButtonStyle(root: View) {
        // Each id is looked up on its own, and screens that lack an id skip it, so one list serves
        // every subclass.
        HEADER_ACTION_IDS.forEach { id ->
            val button = root.findViewById<View>(id) ?: return@forEach
            PressFeedbackHelper.suppressAutoBinding(button)
            PressFeedbackHelper.bindHeaderIconButton(button, false)
            extendTouchArea(button, headerHitExpandPx)
            disableAncestorClip(button)
        }
    }

    /**
     * 8 dp in pixels, truncated by toInt, so density 2.75 gives 22 px; recomputed from the current
     * display metrics on each read.
     */
    private val headerHitExpandPx: Int
        get() = (8f * resources.displayMetrics.density).toInt()

    /**
     * Override to give the navigation bar a different colour resource; applySystemBars resolves it
     * each time it runs.
     */
    protected open fun navigationBarColorRes(): Int = R.color.colorBackground

    /**
     * In dark mode, white icons read best; in light mode, dark icons keep contrast against the
     * themed page background.
     */
    protected open fun useDarkStatusBarIcons(): Boolean = !AppThemeModeStore.isDarkTheme(this)

    /**
     * Status bar icon contrast follows the overridable hook, while navigation bar icons follow
     * only the theme, so a subclass can change one without the other.
     */
    protected fun applySystemBars() {
        // Transparent because the decor no longer fits system windows, so page content shows
        // through the status bar.
        window.statusBarColor = Color.TRANSPARENT

        window.navigationBarColor = ContextCompat.getColor(this, navigationBarColorRes())

        WindowInsetsControllerCompat(window, window.decorView).apply {
            val darkTheme = AppThemeModeStore.isDarkTheme(this@BaseActivity)

            isAppearanceLightStatusBars = useDarkStatusBarIcons()

            // Dark navigation icons in light mode; white icons only when the theme is dark.
            isAppearanceLightNavigationBars = !darkTheme

            // Keep the status bar visible.
            show(WindowInsetsCompat.Type.statusBars())
        }
    }

    /** Extend layout into the display-cutout (notch) area so there is no gap at the top. */
    private fun allowContentInDisplayCutout() {
        // The cutout mode field exists only from API 28, so older devices keep the default layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    /** Subclasses return false to allow orientation changes. */
    protected open fun lockPortraitOrientation(): Boolean = true

    companion object {
        /**
         * Header ids that share the unified styling; order does not matter and absent ids are
         * ignored.
         */
        private val HEADER_ACTION_IDS = intArrayOf(
            R.id.ivMenu,
            R.id.fabAdd,
            R.id.btnEditCards,
            R.id.tvDelete,
            R.id.btnDone,
            R.id.btnAddCard,
            R.id.btnAiAssistant,
            R.id.btnRefresh,
            R.id.btnNotifications,
            R.id.btnAddDevice,
            R.id.btnScanShare,
            R.id.btnSwitchLocation,
            R.id.tvSave,
            R.id.tvManage,
        )
    }
}
