package com.dranoro.rrdict.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that calls back on a double tap: a second press within the double-tap timeout
 * of the first.
 */
public class OnDoubleClick implements View.OnTouchListener {
    private final DoubleClickCallback callback;
    private long lastDownTime;

    public OnDoubleClick(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long time = event.getEventTime();
            if (lastDownTime != 0 && time - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastDownTime = 0;
                callback.callback();
            } else {
                lastDownTime = time;
            }
        }
        return true;
    }
}
