/*
 * A LinearLayoutManager whose smooth scrolls run at a fixed, slower pace per inch of travel, with
 * the scroll time capped for long distances; direct scrolls keep the parent behaviour.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomRVLayoutManager extends LinearLayoutManager {
    /**
     * Kept because the smooth scroller built on each call needs a Context.
     */
    private Context context;
    private int pageStep;

    public CustomRVLayoutManager(Context context) {
        super(context);
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        pageStep = displayMetrics.widthPixels / 10;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(context) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return CustomRVLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, amounting to 150 ms per inch of travel; at 480
                        // dpi that is 0.3125 ms per pixel.
                        return 150f / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Distances past 3000 px are timed as 3000, so at 480 dpi no single timed
                        // distance takes longer than about 938 ms.
                        if (dx > 3000) dx = 3000;
                        return super.calculateTimeForScrolling(dx);
                    }
                };
        // A position of -1 starts no scroll.
        if (position == -1) return;
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }
}
