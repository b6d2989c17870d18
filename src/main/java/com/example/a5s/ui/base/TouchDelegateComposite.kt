/*
 * Enlarges a child's touch area by installing a TouchDelegate on its parent, and combines several
 * delegates in a TouchDelegateComposite that offers each event to all of them. disableAncestorClip
 * separately turns off child and padding clipping on a few ancestors.
 */
package com.example.a5s.ui.base

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

class TouchDelegateComposite(
    host: View
) : TouchDelegate(EMPTY_RECT, host) {
    private val delegates = ArrayList<TouchDelegate>(2)

    fun addDelegate(delegate: TouchDelegate) {
        delegates.add(delegate)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val originalX = event.x
        val originalY = event.y
        var handled = false
        for (delegate in delegates) {
            // A delegate may shift the event's location when forwarding, so the original
            // coordinates are restored before each one.
            event.setLocation(originalX, originalY)
            // The delegate is called before handled is checked, so every delegate sees each event.
            if (delegate.onTouchEvent(event) || handled) {
                handled = true
            }
        }
        return handled
    }

    companion object {
        private val EMPTY_RECT = Rect()
    }
}

fun disableAncestorClip(view: View, depth: Int = 2) {
    var parentView = view.parent as? View
    var count = depth
    // Stops after depth ancestors or at the first parent that is not a ViewGroup; a depth of zero
    // or less changes nothing.
    while (parentView is ViewGroup && count > 0) {
        if (parentView.clipChildren) {
            parentView.clipChildren = false
        }
        if (parentView.clipToPadding) {
            parentView.clipToPadding = false
        }
        parentView = parentView.parent as? View
        count--
    }
}

fun extendTouchArea(view: View, expandPx: Int) {
    val parentView = view.parent as? View ?: return
    // Posting defers reading the hit rect until after layout; the rect is not updated later.
    parentView.post {
        val rect = Rect()
        view.getHitRect(rect)
        // Negative insets grow the rect on every side, e.g. a 48 by 48 view at (10, 10) with 8 px
        // becomes (2, 2) to (66, 66).
        rect.inset(-expandPx, -expandPx)
        val delegate = TouchDelegate(rect, view)
        val existing = parentView.touchDelegate
        when {
            existing is TouchDelegateComposite -> existing.addDelegate(delegate)
            existing != null -> {
                val composite = TouchDelegateComposite(parentView)
                composite.addDelegate(existing)
                composite.addDelegate(delegate)
                parentView.touchDelegate = composite
            }
            else -> parentView.touchDelegate = delegate
        }
    }
}
