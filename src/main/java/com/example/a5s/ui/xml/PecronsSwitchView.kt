/*
 * Draws a two-state switch by hand on a Canvas and keeps its checked and loading flags itself. A
 * click or toggle() flips the checked flag, starts a one-second loading period, redraws, sends an
 * accessibility event and then calls the listener. setChecked only changes state, for syncing from
 * outside. While either loading flag is set, the thumb shows a spinning arc and clicks are
 * ignored. setRenderKey and jumpDrawablesToCurrentState cancel the pending loading timeout.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Checkable
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.example.a5s.R
import com.example.a5s.ui.base.PressFeedbackHelper
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Minimum view size in dp, used by init and onMeasure. The drawn track and thumb sizes below it
 * are capped by the padded space in onDraw.
 */
private const val SWITCH_WIDTH_DP = 52

private const val SWITCH_HEIGHT_DP = 32

private const val TRACK_WIDTH_DP = 50

private const val TRACK_HEIGHT_DP = 28

private const val THUMB_DIAMETER_DP = 24

private const val TRACK_STROKE_DP = 1

/**
 * Clicks are refused until this delay ends, because performClick returns early while loading.
 */
private const val TOGGLE_LOADING_MIN_DURATION_MS = 1_000L

/**
 * A custom switch drawn on a plain Canvas with a rounded track, a white circular thumb
 * and a lightweight loading indicator while loading.
 */
class PecronsSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    /**
     * Called only from performToggle, so setChecked never reaches it.
     */
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: PecronsSwitchView, isChecked: Boolean)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackRect = RectF()

    private var checkedState = false
    /**
     * Set by the caller through setLoading, and cleared only by the caller.
     */
    private var externalLoading = false
    /**
     * Set on each toggle. It is cleared by the posted runnable, a render key change or
     * jumpDrawablesToCurrentState.
     */
    private var transientLoading = false
    private var onCheckedChangeListener: OnCheckedChangeListener? = null
    private val stopTransientLoadingRunnable = Runnable {
        transientLoading = false
        invalidate()
    }
    /**
     * Starts as Unit, so a first call with null still counts as a change.
     */
    private var renderKey: Any? = Unit

    override fun isChecked(): Boolean = checkedState

    /**
     * Does not notify the listener or start loading, so a programmatic update cannot call back
     * into the caller.
     */
    override fun setChecked(checked: Boolean) {
        if (checkedState == checked) return
        checkedState = checked
        refreshDrawableState()
        invalidate()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
    }

    override fun toggle() {
        performToggle(!checkedState, startTransientLoading = true)
    }

    /**
     * Returns false without toggling while disabled or loading. super.performClick runs only after
     * the state has changed.
     */
    override fun performClick(): Boolean {
        if (!isEnabled || isEffectiveLoading()) return false
        performToggle(!checkedState, startTransientLoading = true)
        return super.performClick()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        invalidate()
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        onCheckedChangeListener = listener
    }

    fun setLoading(loading: Boolean) {
        if (externalLoading == loading) return
        externalLoading = loading
        invalidate()
    }

    /**
     * A changed key means the view now shows different data, so a loading timeout left from the
     * old data is dropped.
     */
    fun setRenderKey(key: Any?) {
        if (renderKey == key) return
        renderKey = key
        transientLoading = false
        removeCallbacks(stopTransientLoadingRunnable)
        invalidate()
    }

    /**
     * Ends transient loading at once instead of letting the delayed runnable finish it.
     */
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        transientLoading = false
        removeCallbacks(stopTransientLoadingRunnable)
        invalidate()
    }

    init {
        isClickable = true
        isFocusable = true
        // 禁用默认焦点高光
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaultFocusHighlightEnabled = false
        }
        PressFeedbackHelper.suppressAutoBinding(this)
        minimumWidth = dp(SWITCH_WIDTH_DP)
        minimumHeight = dp(SWITCH_HEIGHT_DP)
    }

    /**
     * Removes the pending runnable so it does not fire on a detached view.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(stopTransientLoadingRunnable)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize keeps these sizes under AT_MOST or UNSPECIFIED specs. An EXACTLY spec
        // overrides them.
        val desiredWidth = max(suggestedMinimumWidth, dp(SWITCH_WIDTH_DP))
        val desiredHeight = max(suggestedMinimumHeight, dp(SWITCH_HEIGHT_DP))
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val availableWidth = max(0f, (width - paddingLeft - paddingRight).toFloat())
        val availableHeight = max(0f, (height - paddingTop - paddingBottom).toFloat())
        val trackWidth = min(dp(TRACK_WIDTH_DP).toFloat(), availableWidth)
        val trackHeight = min(dp(TRACK_HEIGHT_DP).toFloat(), availableHeight)
        val left = paddingLeft + (availableWidth - trackWidth) / 2f
        val top = paddingTop + (availableHeight - trackHeight) / 2f
        val radius = trackHeight / 2f
        // At density 2, the track is 100x56 px and the radius is 28. The thumb radius is min(24,
        // 28-4) = 24.
        val thumbRadius = min(dp(THUMB_DIAMETER_DP) / 2f, radius - dp(2))
        // Continuing the density 2 example, the margin is max(4, (56-48)/2) = 4. This puts the
        // thumb centres at left+28 and right-28.
        val margin = max(dp(2).toFloat(), (trackHeight - thumbRadius * 2f) / 2f)

        trackRect.set(left, top, left + trackWidth, top + trackHeight)
        paint.style = Paint.Style.FILL
        paint.color = color(if (checkedState) R.color.auth_button_enabled else R.color.colorBorder)
        // Alpha is set after the color because setting the color also overwrites the paint's
        // alpha.
        paint.alpha = alphaForState()
        canvas.drawRoundRect(trackRect, radius, radius, paint)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(TRACK_STROKE_DP).toFloat()
        paint.color = color(if (checkedState) R.color.auth_button_enabled else R.color.colorBorder)
        paint.alpha = alphaForState()
        canvas.drawRoundRect(trackRect, radius, radius, paint)

        paint.style = Paint.Style.FILL
        val startThumbCenter = trackRect.left + margin + thumbRadius
        val endThumbCenter = trackRect.right - margin - thumbRadius
        val thumbCenter = if (checkedState) endThumbCenter else startThumbCenter
        val thumbY = trackRect.centerY()

        paint.color = Color.WHITE
        paint.alpha = if (isEnabled) 255 else 190
        canvas.drawCircle(thumbCenter, thumbY, thumbRadius, paint)

        if (isEffectiveLoading()) {
            drawLoadingIndicator(canvas, thumbCenter, thumbY, thumbRadius)
            // Requests another frame on each draw while loading, so the arc keeps rotating until
            // both flags are clear.
            postInvalidateOnAnimation()
        }

        // Restores full alpha because the paint is shared with later draws.
        paint.alpha = 255
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves one extra slot for the checked state that may be merged below.
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (checkedState) {
            View.mergeDrawableStates(states, CHECKED_STATE)
        }
        return states
    }

    /**
     * Reports itself as a platform Switch so accessibility services treat it as one.
     */
    override fun getAccessibilityClassName(): CharSequence = Switch::class.java.name

    private fun performToggle(newChecked: Boolean, startTransientLoading: Boolean) {
        // Both shown callers pass the negated state, so this early return does not happen for
        // them.
        if (checkedState == newChecked && !isEffectiveLoading()) return
        checkedState = newChecked
        if (startTransientLoading) {
            startTransientLoading()
        }
        refreshDrawableState()
        invalidate()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
        // The listener runs last, after the state, drawable state and redraw are already updated.
        onCheckedChangeListener?.onCheckedChanged(this, newChecked)
    }

    private fun startTransientLoading() {
        transientLoading = true
        // Removing first restarts the full one-second window on each toggle instead of stacking
        // timeouts.
        removeCallbacks(stopTransientLoadingRunnable)
        postDelayed(stopTransientLoadingRunnable, TOGGLE_LOADING_MIN_DURATION_MS)
        invalidate()
    }

    private fun isEffectiveLoading(): Boolean = externalLoading || transientLoading

    /**
     * Disabled wins over loading. For example, a disabled view that is loading gets 120.
     */
    private fun alphaForState(): Int = when {
        !isEnabled -> 120
        isEffectiveLoading() -> 180
        else -> 255
    }

    private fun color(resId: Int): Int = ContextCompat.getColor(context, resId)

    private fun drawLoadingIndicator(canvas: Canvas, centerX: Float, centerY: Float, thumbRadius: Float) {
        val strokeWidth = dp(2).toFloat()
        // A 3 dp inset keeps the rounded stroke inside the thumb circle.
        val inset = strokeWidth + dp(1)
        val indicatorRect = RectF(
            centerX - thumbRadius + inset,
            centerY - thumbRadius + inset,
            centerX + thumbRadius - inset,
            centerY + thumbRadius - inset
        )
        // Makes one full turn per second. At 250 ms past a second, the arc starts at 90 degrees.
        val rotation = (System.currentTimeMillis() % 1000L).toFloat() * 360f / 1000f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.alpha = 255
        paint.color = color(R.color.auth_button_enabled)
        canvas.drawArc(indicatorRect, rotation, 250f, false, paint)
        // Resets the cap and style that onDraw's later draws do not set themselves.
        paint.strokeCap = Paint.Cap.BUTT
        paint.style = Paint.Style.FILL
    }

    /**
     * Rounds to the nearest pixel. For example, 2 dp at density 1.5 gives 3 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

    companion object {
        private val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
