/*
 * A ViewPager that, while its current page is index 1, watches each drag for a mostly vertical
 * move and reports its direction to an onVerticalScrollListener once the move passes 120 dp. On
 * that page, moves that are not vertical enough come back as not intercepted while
 * interceptEnabled is false, as it starts, so the pager does not take them. On other pages every
 * event goes straight to ViewPager's own interception.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.albeno.ar.util.DensityUtil;
import com.albeno.sdk.util.Logger;

public class CustomViewPager extends ViewPager {

    private int downX;
    private int downY;
    /**
     * Paging touch slop from ViewConfiguration; it stays 0 when the single-argument constructor is
     * used.
     */
    private int touchSlop;
    private onVerticalScrollListener verticalScrollListener;
    private boolean interceptEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float densityRatio = context.getResources().getDisplayMetrics().density;
        touchSlop = configuration.getScaledPagingTouchSlop();
    }

    public void setSlidingEnable(boolean isSlidingEnable) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean intercept = false;
        Logger.LOGD("onInterceptTouchEvent ========== " + ev.getAction() + ", mTouchSlop:" + touchSlop);
        if (getCurrentItem() == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is the origin for every following move in this gesture.
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) (ev.getX() - downX);
                    int moveY = (int) (ev.getY() - downY);
                    float absMoveX = Math.abs(moveX);
                    float absMoveY = Math.abs(moveY);
                    // Vertical means beyond the slop and more than twice the horizontal distance;
                    // example: a down at (100, 100) and a move to (130, 400) give moveX 30 and
                    // moveY 300, and 150 > 30 qualifies.
                    if (absMoveY > touchSlop && absMoveY * 0.5f > absMoveX) {
                        if (verticalScrollListener != null) {
                            // Downward moves past 120 dp report true and upward moves past it
                            // report false; between the slop and 120 dp nothing is reported, and
                            // each qualifying MOVE reports again.
                            if (moveY > DensityUtil.dip2px(120f)) {
                                verticalScrollListener.onVerticalScrool(true);
                            } else if (absMoveY > DensityUtil.dip2px(120f)) {
                                verticalScrollListener.onVerticalScrool(false);
                            }
                        }
                    } else if (!interceptEnabled) {
                        return intercept;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        intercept = super.onInterceptTouchEvent(ev);
        return intercept;
    }

    public interface onVerticalScrollListener {
        void onVerticalScrool(boolean arg);
    }

    public void setonVerticalScrollListener(onVerticalScrollListener mVerticalScrollListener) {
        verticalScrollListener = mVerticalScrollListener;
    }

}
