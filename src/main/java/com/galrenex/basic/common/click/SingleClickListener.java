/*
 * Click listener that passes a click on to onSingleClick only when more than getIntervalTime
 * milliseconds (500 by default) have passed since the previous click.
 */
package com.galrenex.basic.common.click;

import android.view.View;

/**
 * 防重复点击监听类
 */
public abstract class SingleClickListener implements
        View.OnClickListener {
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mLastClickTime > getIntervalTime()) {
            onSingleClick(v);
        }
        // This is updated on every click, even an ignored one, so taps 300 ms apart stay
        // suppressed after the first.
        mLastClickTime = currentTimeMillis;
    }

    /**
     * 单击的间隔时间
     */
    protected long getIntervalTime() {
        return 500;
    }

    /**
     * 单击事件
     */
    protected abstract void onSingleClick(View v);
}
