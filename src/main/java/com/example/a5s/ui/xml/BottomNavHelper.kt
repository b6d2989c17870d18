/*
 * Draws and wires the bottom navigation dock that each tab activity shows. bind finds the four
 * outer tab containers and their inner content docks by ID in the activity's layout. It colours
 * every tab, places the sliding selector under the current tab, and installs press animations and
 * click handlers on the content docks. A click on another tab starts that tab's activity, and the
 * intent records the tab being left so the next screen can slide the selector from it. The last
 * accepted navigation time lives in this singleton object, so every activity that calls bind
 * shares one debounce window.
 */
package com.example.a5s.ui.xml

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.example.a5s.R
import com.example.a5s.ui.base.PressFeedbackHelper

object BottomNavHelper {
    /**
     * A tab navigation that comes less than 220 ms after the last accepted one is dropped by
     * openWithFeedback.
     */
    private const val NAV_DEBOUNCE_MS = 220L
    private const val SELECTOR_SLIDE_DURATION_MS = 180L
    private const val DOCK_PRESS_DURATION_MS = 70L
    private const val DOCK_RELEASE_DURATION_MS = 180L
    private const val DOCK_PULSE_DURATION_MS = 110L
    /**
     * Pressing a dock shrinks it, and a selected dock shrinks less (0.972) than an unselected one
     * (0.960).
     */
    private const val DOCK_PRESSED_SELECTED_SCALE = 0.972f
    private const val DOCK_PRESSED_NORMAL_SCALE = 0.960f
    /**
     * Both rest scales are 1.0, so at rest the only possible difference between selected and
     * unselected docks is translationY.
     */
    private const val DOCK_REST_SELECTED_SCALE = 1.0f
    private const val DOCK_REST_NORMAL_SCALE = 1.0f
    /**
     * The pulse scales briefly go above 1.0 when the user taps the tab that is already current.
     */
    private const val DOCK_PULSE_SELECTED_SCALE = 1.028f
    private const val DOCK_PULSE_NORMAL_SCALE = 1.020f
    /**
     * This intent extra carries the index of the tab the user left; consumeSelectorFromTab reads
     * it once and then removes it.
     */
    private const val EXTRA_SELECTOR_FROM_TAB = "com.example.a5s.extra.SELECTOR_FROM_TAB"
    /**
     * Holds the elapsedRealtime of the last accepted navigation and starts at 0. It is volatile so
     * a write made from any thread is visible to later reads.
     */
    @Volatile
    private var lastNavigationAtMillis: Long = 0L

    /**
     * Call this each time an activity shows the dock. currentTab is captured in every touch and
     * click closure, so the listeners only match the tab given to this call.
     */
    fun bind(activity: Activity, currentTab: MainTab) {
        val navDevices = activity.findViewById<LinearLayout>(R.id.navDevices)
        val navStatistics = activity.findViewById<LinearLayout>(R.id.navStatistics)
        val navAutomation = activity.findViewById<LinearLayout>(R.id.navAutomation)
        val navProfile = activity.findViewById<LinearLayout>(R.id.navProfile)
        val devicesContent = activity.findViewById<LinearLayout>(R.id.navDevicesContent)
        val statisticsContent = activity.findViewById<LinearLayout>(R.id.navStatisticsContent)
        val automationContent = activity.findViewById<LinearLayout>(R.id.navAutomationContent)
        val profileContent = activity.findViewById<LinearLayout>(R.id.navProfileContent)
        val selector = activity.findViewById<View>(R.id.bottomNavSelector)

        val selectedColor = ContextCompat.getColor(activity, R.color.bottom_nav_selected)
        val normalColor = ContextCompat.getColor(activity, R.color.bottom_nav_normal)
        val transparent = ContextCompat.getColor(activity, android.R.color.transparent)
        // The selected lift is 0, so a selected dock rests at translationY 0. The pressed lift is
        // 0.6 dp, which is 1.8 px at density 3.
        val selectedDockLift = 0f
        val pressedDockLift = 0.6f.dp(activity)

        renderSelectedTab(
            navDevices = navDevices,
            devicesContent = devicesContent,
            navStatistics = navStatistics,
            statisticsContent = statisticsContent,
            navAutomation = navAutomation,
            automationContent = automationContent,
            navProfile = navProfile,
            profileContent = profileContent,
            selectedColor = selectedColor,
            normalColor = normalColor,
            transparent = transparent,
            selectedDockLift = selectedDockLift,
            currentTab = currentTab
        )

        // If the intent names a different tab, the selector first snaps under that tab and then
        // slides to the current one; otherwise it snaps straight to the current tab.
        val selectorFromTab = consumeSelectorFromTab(activity, currentTab)
        if (selectorFromTab != null) {
            val fromTarget = selectorTarget(navDevices, navStatistics, navAutomation, navProfile, selectorFromTab)
            positionSelector(selector, fromTarget) {
                animateSelector(
                    selector,
                    selectorTarget(navDevices, navStatistics, navAutomation, navProfile, currentTab)
                )
            }
        } else {
            positionSelector(
                selector,
                selectorTarget(navDevices, navStatistics, navAutomation, navProfile, currentTab)
            )
        }

        // All eight views are kept out of PressFeedbackHelper's automatic binding so that the dock
        // animations below are their only press feedback. Clearing the outer containers' click
        // listeners leaves only the inner content docks reacting to taps.
        PressFeedbackHelper.suppressAutoBinding(navDevices)
        PressFeedbackHelper.suppressAutoBinding(navStatistics)
        PressFeedbackHelper.suppressAutoBinding(navAutomation)
        PressFeedbackHelper.suppressAutoBinding(navProfile)
        PressFeedbackHelper.suppressAutoBinding(devicesContent)
        PressFeedbackHelper.suppressAutoBinding(statisticsContent)
        PressFeedbackHelper.suppressAutoBinding(automationContent)
        PressFeedbackHelper.suppressAutoBinding(profileContent)
        navDevices.setOnClickListener(null)
        navStatistics.setOnClickListener(null)
        navAutomation.setOnClickListener(null)
        navProfile.setOnClickListener(null)
        bindDockPressFeedback(devicesContent, currentTab == MainTab.DEVICES, selectedDockLift, pressedDockLift)
        bindDockPressFeedback(statisticsContent, currentTab == MainTab.STATISTICS, selectedDockLift, pressedDockLift)
        bindDockPressFeedback(automationContent, currentTab == MainTab.AUTOMATION, selectedDockLift, pressedDockLift)
        bindDockPressFeedback(profileContent, currentTab == MainTab.PROFILE, selectedDockLift, pressedDockLift)
        // Tapping the current tab makes its dock pulse, and tapping any other tab navigates to
        // that tab's activity.
        devicesContent.setOnClickListener {
            handleTabClick(devicesContent, currentTab == MainTab.DEVICES, activity, DeviceListActivity::class.java, currentTab, selectedDockLift)
        }
        statisticsContent.setOnClickListener {
            handleTabClick(statisticsContent, currentTab == MainTab.STATISTICS, activity, DeviceStatisticsActivity::class.java, currentTab, selectedDockLift)
        }
        automationContent.setOnClickListener {
            handleTabClick(automationContent, currentTab == MainTab.AUTOMATION, activity, AutomationActivity::class.java, currentTab, selectedDockLift)
        }
        profileContent.setOnClickListener {
            handleTabClick(profileContent, currentTab == MainTab.PROFILE, activity, ProfileActivity::class.java, currentTab, selectedDockLift)
        }
    }

    /**
     * An unselected tab gets the normal colour, label alpha 0.82 and icon alpha 0.78. The dock's
     * background is set to transparent, and the dock snaps to its rest pose without animation.
     */
    private fun renderTab(
        selectedColor: Int,
        normalColor: Int,
        transparent: Int,
        selectedDockLift: Float,
        tabView: LinearLayout,
        selectedBackgroundView: LinearLayout,
        labelId: Int,
        iconId: Int,
        selected: Boolean
    ) {
        val label = tabView.findViewById<TextView>(labelId)
        val icon = tabView.findViewById<ImageView>(iconId)
        val color = if (selected) selectedColor else normalColor
        label.setTextColor(color)
        label.alpha = if (selected) 1f else 0.82f
        // mutate() lets the tint change only this icon's drawable instead of every drawable
        // sharing its constant state. If the icon has no drawable, tinting is skipped.
        icon.drawable?.mutate()?.let { drawable ->
            DrawableCompat.setTint(drawable, color)
            icon.setImageDrawable(drawable)
        }
        icon.alpha = if (selected) 1f else 0.78f
        selectedBackgroundView.setBackgroundColor(transparent)
        applyDockRestState(selectedBackgroundView, selected, selectedDockLift, animate = false)
    }

    private fun renderSelectedTab(
        navDevices: LinearLayout,
        devicesContent: LinearLayout,
        navStatistics: LinearLayout,
        statisticsContent: LinearLayout,
        navAutomation: LinearLayout,
        automationContent: LinearLayout,
        navProfile: LinearLayout,
        profileContent: LinearLayout,
        selectedColor: Int,
        normalColor: Int,
        transparent: Int,
        selectedDockLift: Float,
        currentTab: MainTab
    ) {
        renderTab(selectedColor, normalColor, transparent, selectedDockLift, navDevices, devicesContent, R.id.navDevicesLabel, R.id.navDevicesIcon, currentTab == MainTab.DEVICES)
        renderTab(selectedColor, normalColor, transparent, selectedDockLift, navStatistics, statisticsContent, R.id.navStatisticsLabel, R.id.navStatisticsIcon, currentTab == MainTab.STATISTICS)
        renderTab(selectedColor, normalColor, transparent, selectedDockLift, navAutomation, automationContent, R.id.navAutomationLabel, R.id.navAutomationIcon, currentTab == MainTab.AUTOMATION)
        renderTab(selectedColor, normalColor, transparent, selectedDockLift, navProfile, profileContent, R.id.navProfileLabel, R.id.navProfileIcon, currentTab == MainTab.PROFILE)
    }

    /**
     * The selector is measured against the outer tab container, not against the inner content
     * dock.
     */
    private fun selectorTarget(
        navDevices: LinearLayout,
        navStatistics: LinearLayout,
        navAutomation: LinearLayout,
        navProfile: LinearLayout,
        currentTab: MainTab
    ): View = when (currentTab) {
        MainTab.DEVICES -> navDevices
        MainTab.STATISTICS -> navStatistics
        MainTab.AUTOMATION -> navAutomation
        MainTab.PROFILE -> navProfile
    }

    private fun handleTabClick(
        clickedView: LinearLayout,
        isCurrent: Boolean,
        activity: Activity,
        targetActivity: Class<*>,
        currentTab: MainTab,
        selectedDockLift: Float
    ) {
        // Haptic feedback fires on every tap, including a tap that the debounce later drops.
        clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        if (isCurrent) {
            pulseDock(clickedView, selected = true, selectedDockLift = selectedDockLift)
            return
        }
        openWithFeedback(activity, targetActivity, currentTab)
    }

    private fun openWithFeedback(activity: Activity, targetActivity: Class<*>, currentTab: MainTab) {
        val now = SystemClock.elapsedRealtime()
        // Example: if the last navigation was accepted at 1000 ms, a click at 1150 ms gives 150 <
        // 220 and is ignored, while a click at 1250 ms is accepted. The timestamp is stored before
        // the activity is started.
        if (now - lastNavigationAtMillis < NAV_DEBOUNCE_MS) return
        lastNavigationAtMillis = now
        open(activity, targetActivity, currentTab)
    }

    private fun positionSelector(selector: View, selectedView: View, onPositioned: (() -> Unit)? = null) {
        // The work is posted to the target view so that it runs after layout, when the target's
        // width and left position are known. Any running slide is cancelled before the selector is
        // shown.
        selectedView.post {
            applySelectorTarget(selector, selectedView, updateTranslation = true)
            selector.animate().cancel()
            selector.visibility = View.VISIBLE
            onPositioned?.invoke()
        }
    }

    private fun animateSelector(selector: View, selectedView: View, onEnd: (() -> Unit)? = null) {
        // If the target has not been laid out yet, the slide is skipped and onEnd runs at once.
        if (selectedView.width <= 0) {
            onEnd?.invoke()
            return
        }
        // The selector's width is set immediately, and only translationX is animated, with an
        // ease-out curve over 180 ms.
        applySelectorTarget(selector, selectedView, updateTranslation = false)
        selector.animate().cancel()
        selector.animate()
            .translationX(selectorTargetTranslationX(selector, selectedView))
            .setDuration(SELECTOR_SLIDE_DURATION_MS)
            .setInterpolator(PathInterpolator(0.20f, 0.00f, 0.00f, 1.00f))
            .withEndAction { onEnd?.invoke() }
            .start()
    }

    private fun applySelectorTarget(selector: View, selectedView: View, updateTranslation: Boolean) {
        val params = selector.layoutParams
        params.width = selectedView.width
        selector.layoutParams = params
        selector.requestLayout()
        if (updateTranslation) {
            selector.translationX = selectorTargetTranslationX(selector, selectedView)
        }
    }

    // Sums the offsets from the target up to the selector's parent.
    private fun selectorTargetTranslationX(selector: View, selectedView: View): Float {
        // If the selector's parent is not a View, the target's own left position is used instead.
        val rootParent = selector.parent as? View ?: return selectedView.left.toFloat()
        var left = 0f
        var current: View? = selectedView
        while (current != null && current !== rootParent) {
            // Each ancestor's translationX is added as well, so a shifted container still puts the
            // selector under the target.
            left += current.left.toFloat() + current.translationX
            current = current.parent as? View
        }
        // Example: a target at left 200 inside a row at left 16, a selector at left 16, gives 216
        // − 16 = 200.
        return left - selector.left.toFloat()
    }

    private fun bindDockPressFeedback(dock: LinearLayout, selected: Boolean, selectedDockLift: Float, pressedDockLift: Float) {
        // Any binding PressFeedbackHelper already put on this dock is cleared before the custom
        // touch listener is set.
        PressFeedbackHelper.clearBinding(dock)
        dock.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> animateDockPressed(view, selected, pressedDockLift)
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> applyDockRestState(view, selected, selectedDockLift, animate = true)
            }
            // Returning false means the touch is not consumed here, so the dock's click listener
            // still receives the tap.
            false
        }
    }

    private fun animateDockPressed(dock: View, selected: Boolean, pressedDockLift: Float) {
        // Cancelling first stops a rest or pulse animation that is still running from fighting the
        // press animation.
        dock.animate().cancel()
        dock.animate()
            .scaleX(if (selected) DOCK_PRESSED_SELECTED_SCALE else DOCK_PRESSED_NORMAL_SCALE)
            .scaleY(if (selected) DOCK_PRESSED_SELECTED_SCALE else DOCK_PRESSED_NORMAL_SCALE)
            .translationY(-pressedDockLift)
            .setDuration(DOCK_PRESS_DURATION_MS)
            .start()
    }

    /**
     * Because the selected lift is 0, both selected and unselected docks currently rest at scale 1
     * with translationY 0.
     */
    private fun applyDockRestState(dock: View, selected: Boolean, selectedDockLift: Float, animate: Boolean) {
        dock.animate().cancel()
        val animator = dock.animate()
            .scaleX(if (selected) DOCK_REST_SELECTED_SCALE else DOCK_REST_NORMAL_SCALE)
            .scaleY(if (selected) DOCK_REST_SELECTED_SCALE else DOCK_REST_NORMAL_SCALE)
            .translationY(if (selected) -selectedDockLift else 0f)
        if (animate) {
            animator.setDuration(DOCK_RELEASE_DURATION_MS)
        } else {
            // A duration of 0 makes the dock snap to rest on the first render instead of
            // animating.
            animator.setDuration(0L)
        }
        animator.start()
    }

    /**
     * The dock grows and rises by 1.5 dp plus the selected lift (3 px at density 2) over 110 ms.
     * When that ends, it returns to rest over 180 ms.
     */
    private fun pulseDock(dock: View, selected: Boolean, selectedDockLift: Float) {
        dock.animate().cancel()
        dock.animate()
            .scaleX(if (selected) DOCK_PULSE_SELECTED_SCALE else DOCK_PULSE_NORMAL_SCALE)
            .scaleY(if (selected) DOCK_PULSE_SELECTED_SCALE else DOCK_PULSE_NORMAL_SCALE)
            .translationY(-(1.5f.dp(dock.context) + selectedDockLift))
            .setDuration(DOCK_PULSE_DURATION_MS)
            .withEndAction { applyDockRestState(dock, selected, selectedDockLift, animate = true) }
            .start()
    }

    private fun consumeSelectorFromTab(activity: Activity, currentTab: MainTab): MainTab? {
        // A missing intent or a missing extra both give −1, and getOrNull then turns that into
        // null.
        val fromTabIndex = activity.intent?.getIntExtra(EXTRA_SELECTOR_FROM_TAB, -1) ?: -1
        // Removing the extra means a later bind on the same intent does not replay the slide.
        activity.intent?.removeExtra(EXTRA_SELECTOR_FROM_TAB)
        val fromTab = MainTab.values().getOrNull(fromTabIndex) ?: return null
        // Returns null when the previous tab is the current one, so the selector snaps instead of
        // sliding.
        return fromTab.takeIf { it != currentTab }
    }

    private fun open(activity: Activity, targetActivity: Class<*>, currentTab: MainTab) {
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target activity in the
        // task instead of stacking a new one. NO_ANIMATION and overridePendingTransition(0, 0)
        // turn off the window transition.
        val intent = Intent(activity, targetActivity)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra(EXTRA_SELECTOR_FROM_TAB, currentTab.index)
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }

    /**
     * This path adds no selector extra and does not use the debounce. The calling activity is
     * finished unless it is the device list itself.
     */
    fun navigateBackToDevices(activity: Activity) {
        val intent = Intent(activity, DeviceListActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
        if (activity !is DeviceListActivity) {
            activity.finish()
        }
    }

    /**
     * Converts a dp value to pixels by multiplying by the display density.
     */
    private fun Float.dp(activity: Activity): Float = this * activity.resources.displayMetrics.density
    private fun Float.dp(context: Context): Float = this * context.resources.displayMetrics.density
}
