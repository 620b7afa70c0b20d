/*
 * A LinearLayout that watches touches passing to its children and calls an OnScrollListener once a
 * drag moves past the paging touch slop on either axis, as long as the state set through setState
 * is below 1011. onInterceptTouchEvent adds no interception of its own beyond what LinearLayout
 * does, so children keep receiving the gesture. A GestureDetector is also built, whose scroll and
 * fling callbacks report to the same listener.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.albeno.sdk.util.Logger;

public class GestureView extends LinearLayout {
    private GestureDetector gestureDetector;
    private OnScrollListener scrollListener;
    /**
     * Starts at 0, so detection is on until setState is called.
     */
    private int state;
    private int downX;
    private int downY;
    /**
     * Paging touch slop in pixels, taken from the view's configuration.
     */
    private int touchSlop;

    public GestureView(@NonNull Context context) {
        super(context);

        initGestureDetector();
    }

    public GestureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initGestureDetector();
    }

    public GestureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initGestureDetector();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GestureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initGestureDetector();
    }

    /**
     * Called by every constructor, so touchSlop and the detector are set whichever constructor the
     * layout inflater picks.
     */
    private void initGestureDetector() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledPagingTouchSlop();

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Logger.LOGD("gestureDetectord ====== onSingleTapConfirmed");
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Logger.LOGD("gestureDetectord ====== onDown");
                return super.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Logger.LOGD("gestureDetectord ====== onShowPress");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger.LOGD("gestureDetectord ====== onSingleTapUp");
                return false;
            }

            // Scrolls and flings both map to the one onScroll callback, which carries no distance
            // or velocity; returning false leaves them unconsumed.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Logger.LOGD("gestureDetectord ====== onScroll");
                if (scrollListener != null) {
                    scrollListener.onScroll();
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Logger.LOGD("gestureDetectord ====== onFling");
                if (scrollListener != null) {
                    scrollListener.onScroll();
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // scroll detection only applies while the state is below 1011
        if (state < 1011) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Recorded on down as the origin for later moves of the same gesture.
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) (ev.getX() - downX);
                    int moveY = (int) (ev.getY() - downY);
                    float absMoveX = Math.abs(moveX);
                    float absMoveY = Math.abs(moveY);
                    // Either axis alone is enough; example: with a slop of 16, a down at (50, 50)
                    // and a move to (60, 70) give moveY 20 > 16 and report a scroll, and every
                    // later qualifying MOVE reports again.
                    if (absMoveY > touchSlop || absMoveX > touchSlop) {
                        if (scrollListener != null) {
                            scrollListener.onScroll();
                        }
                    }
                    break;
            }
        }
        // Always defers to LinearLayout, so the listener call does not change which view handles
        // the gesture.
        return super.onInterceptTouchEvent(ev);
    }

    public void setState(int state) {
        this.state = state;
    }

    public interface OnScrollListener {
        void onScroll();
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}//end class.
