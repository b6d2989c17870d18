/*
 * Applies paired slide animations to activity switches: forward enters from the right, backward
 * from the left; call right after startActivity or finish.
 */
package com.example.a5s.ui.base

import android.app.Activity

import com.example.a5s.R

fun Activity.applyForwardSlideTransition() {
    overridePendingTransition(
        R.anim.activity_slide_in_from_right,
        R.anim.activity_slide_out_to_left
    )
}

fun Activity.applyBackwardSlideTransition() {
    overridePendingTransition(
        R.anim.activity_slide_in_from_left,
        R.anim.activity_slide_out_to_right
    )
}
