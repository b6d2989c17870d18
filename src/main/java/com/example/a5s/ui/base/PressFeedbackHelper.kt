/*
 * Gives clickable views press feedback: a touch listener scales and fades them on press and
 * release, and an optional ripple is set as the foreground. View tags hold the state: a bound tag
 * makes binding run once, a skip tag is honored only by recursive binding, and a header tag
 * selects the enlarge-on-press animation.
 */
package com.example.a5s.ui.base

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.EditText

object PressFeedbackHelper {
    private const val FEEDBACK_BOUND_TAG = -710231
    private const val FEEDBACK_SKIP_TAG = -710232
    private const val FEEDBACK_HEADER_TAG = -710233
    private const val PRESSED_SCALE = 0.97f
    private const val PRESSED_ALPHA = 0.84f
    private const val PRESS_DURATION_MS = 80L
    private const val RELEASE_DURATION_MS = 170L
    private const val HEADER_PRESSED_SCALE = 1.10f
    private const val HEADER_PRESSED_ALPHA = 0.86f
    private const val HEADER_PRESS_DURATION_MS = 80L
    private const val HEADER_RELEASE_DURATION_MS = 200L

    fun bindRecursively(root: View) {
        bindRecursively(root, includeRipple = true)
    }

    /**
     * Walks the whole tree depth-first, and children are visited even when their parent was
     * skipped or already bound, so a skip tag protects only the view that carries it.
     */
    fun bindRecursively(root: View, includeRipple: Boolean) {
        bind(root, includeRipple, ignoreSkipTag = false)
        if (root is ViewGroup) {
            for (index in 0 until root.childCount) {
                bindRecursively(root.getChildAt(index), includeRipple)
            }
        }
    }

    fun bindView(view: View, includeRipple: Boolean = true) {
        bind(view, includeRipple, ignoreSkipTag = true)
    }

    fun bindHeaderIconButton(view: View, includeRipple: Boolean = false) {
        view.setTag(FEEDBACK_HEADER_TAG, true)
        // Clearing first drops the bound tag, so bind runs again and the header animation replaces
        // any earlier binding.
        clearBinding(view)
        bind(view, includeRipple, ignoreSkipTag = true)
    }

    fun clearBinding(view: View) {
        view.animate().cancel()
        view.scaleX = 1f
        view.scaleY = 1f
        view.alpha = 1f
        // This removes any touch listener on the view, not only one set here, and clearRipple
        // likewise drops any foreground.
        view.setOnTouchListener(null)
        clearRipple(view)
        view.setTag(FEEDBACK_BOUND_TAG, null)
    }

    fun suppressAutoBinding(view: View) {
        view.setTag(FEEDBACK_SKIP_TAG, true)
        clearBinding(view)
    }

    private fun bind(view: View, includeRipple: Boolean, ignoreSkipTag: Boolean) {
        // An already bound view is left as it is, except that a request without ripple strips the
        // foreground; a request with ripple does not add one.
        if (view.getTag(FEEDBACK_BOUND_TAG) == true) {
            if (!includeRipple) {
                clearRipple(view)
            }
            return
        }
        if (!shouldBind(view, ignoreSkipTag)) return

        if (includeRipple) {
            applyRipple(view)
        } else {
            clearRipple(view)
        }
        view.isSoundEffectsEnabled = false
        view.setOnTouchListener { target, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    animatePressed(target)
                    PanelSoundSettings.playIfEnabled(target)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> animateReleased(target)
            }
            // Returning false leaves the event to the view's own handling, so clicks and long
            // presses still fire.
            false
        }
        view.setTag(FEEDBACK_BOUND_TAG, true)
    }

    private fun shouldBind(view: View, ignoreSkipTag: Boolean): Boolean {
        if (view is EditText) return false
        if (!ignoreSkipTag && view.getTag(FEEDBACK_SKIP_TAG) == true) return false
        if (!view.isClickable) return false
        if (!view.isEnabled) return false
        // Clickable, enabled leaf views and empty groups qualify, while a group with children
        // qualifies only when it has a click listener.
        return view !is ViewGroup || view.childCount <= 0 || view.hasOnClickListeners()
    }

    private fun animatePressed(view: View) {
        val isHeaderFeedback = view.getTag(FEEDBACK_HEADER_TAG) == true
        val targetScale = if (isHeaderFeedback) HEADER_PRESSED_SCALE else PRESSED_SCALE
        // Headers and backgroundless leaf views are dimmed; other views only shrink to 0.97.
        val targetAlpha = when {
            isHeaderFeedback -> HEADER_PRESSED_ALPHA
            shouldUseAlphaFeedback(view) -> PRESSED_ALPHA
            else -> 1f
        }
        // Each animate() call replaces the running animation of these properties, so a quick
        // release starts from wherever the press animation had reached.
        view.animate()
            .scaleX(targetScale)
            .scaleY(targetScale)
            .alpha(targetAlpha)
            .setDuration(
                if (isHeaderFeedback) HEADER_PRESS_DURATION_MS else PRESS_DURATION_MS
            )
            .start()
    }

    private fun animateReleased(view: View) {
        val releaseDuration = if (view.getTag(FEEDBACK_HEADER_TAG) == true) {
            HEADER_RELEASE_DURATION_MS
        } else {
            RELEASE_DURATION_MS
        }
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(releaseDuration)
            .start()
    }

    private fun applyRipple(view: View) {
        // A group with no background gets no ripple and loses any existing foreground.
        if (view is ViewGroup && view.background == null) {
            clearRipple(view)
            return
        }
        enableOutlineClippingIfPossible(view)
        // An existing foreground is kept, but only after clipping has been enabled.
        if (view.foreground != null) return

        val attrRes = if (view is ViewGroup) {
            android.R.attr.selectableItemBackground
        } else {
            android.R.attr.selectableItemBackgroundBorderless
        }
        view.foreground = resolveDrawable(view, attrRes)
    }

    private fun clearRipple(view: View) {
        view.foreground = null
    }

    private fun shouldUseAlphaFeedback(view: View): Boolean {
        return view.background == null && view !is ViewGroup
    }

    private fun enableOutlineClippingIfPossible(view: View) {
        // Clipping to the background outline keeps a bounded ripple inside the background's shape.
        if (view.background == null) return
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true
    }

    private fun resolveDrawable(view: View, attrRes: Int): Drawable? {
        val attrs = view.context.obtainStyledAttributes(intArrayOf(attrRes))
        val drawable = attrs.getDrawable(0)
        // The typed array is recycled as soon as the drawable is read; the result is null when the
        // theme lacks the attribute.
        attrs.recycle()
        return drawable
    }
}
