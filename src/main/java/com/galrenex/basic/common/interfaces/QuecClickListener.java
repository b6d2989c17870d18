/*
 * Click listener that drops clicks QuecClickUtils reports as too fast and passes the rest to
 * onViewClick, which subclasses implement instead of onClick.
 */
package com.galrenex.basic.common.interfaces;

import android.view.View;

import com.galrenex.basic.common.utils.QuecClickUtils;

public abstract class QuecClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (QuecClickUtils.INSTANCE.isFastClick()) {
            return;
        }

        onViewClick(v);

    }

    public abstract void onViewClick(View v);
}
