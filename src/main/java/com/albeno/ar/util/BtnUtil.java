package com.albeno.ar.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Click throttle and press effect for buttons.
 */
public class BtnUtil {
    /**
     * Static, so one accepted click blocks every button for 400 ms.
     */
    private static long lastClickTime = 0;

    /**
     * Returns true when the click is accepted: more than 400 ms after the last accepted one. Only
     * an accepted click moves the timestamp.
     */
    public static synchronized boolean isClickValid() {
        long now = System.currentTimeMillis();
        // Accepted at 1000: 1399 is refused, 1400 is accepted. A refused click does not push the
        // window on.
        if (now - lastClickTime < 400) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Shrinks the view while it is pressed. A null view is ignored.
     */
    public static void setClickZoomEffect(View view) {
        if (view == null) {
            return;
        }
        // Replaces any touch listener the view had.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shown at 70% size while pressed.
                        v.setScaleX(0.7f);
                        v.setScaleY(0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                        break;
                    default:
                        break;
                }
                // The event is left to the view's own click handling.
                return false;
            }
        });
    }
}
