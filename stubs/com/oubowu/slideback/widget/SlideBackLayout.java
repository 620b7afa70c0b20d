// Stand-in for SlideBack (com.oubowu.slideback) com.oubowu.slideback.widget.SlideBackLayout: holds
// the activity's content. A drag to the right (from anywhere, or only from the left edgePercent of
// the width with edgeOnly) moves the content with the finger; let go past slideOutPercent of the
// width, the content slides out and the activity finishes, else it slides back. A drag that a view
// under the finger can scroll itself (a pager not on its first page, ...) is left to that view.
// lock(true) turns it off.
package com.oubowu.slideback.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oubowu.slideback.SlideConfig;
import com.oubowu.slideback.callbak.OnSlideListenerAdapter;

/**
 * Only the content moves in this stub, with nothing drawn behind it, unlike SlideBack, which shows
 * the previous activity under the sliding screen.
 */
public class SlideBackLayout extends FrameLayout {
    private final Activity mActivity;
    private final View mContent;
    private final SlideConfig mConfig;
    private final OnSlideListenerAdapter mListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mCanDrag;
    private boolean mDragging;

    public SlideBackLayout(Activity activity, View content, SlideConfig config,
            OnSlideListenerAdapter listener) {
        super(activity);
        mActivity = activity;
        mContent = content;
        mConfig = config;
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            mCanDrag = !mConfig.isLock()
                    && (!mConfig.isEdgeOnly() || mDownX <= getWidth() * mConfig.getEdgePercent());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mCanDrag && !mDragging) {
            float dx = ev.getX() - mDownX;
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                mCanDrag = !canScrollLeft(mContent, (int) mDownX, (int) mDownY);
                mDragging = mCanDrag;
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onInterceptTouchEvent(ev) || mCanDrag;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    onInterceptTouchEvent(ev);
                }
                if (mDragging) {
                    float offset = Math.max(0, ev.getX() - mDownX);
                    mContent.setTranslationX(offset);
                    mListener.onSlide(offset / getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        final boolean out = mContent.getTranslationX() > getWidth() * mConfig.getSlideOutPercent();
        mContent.animate().translationX(out ? getWidth() : 0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mListener.onSlide(mContent.getTranslationX() / getWidth());
                        if (out) {
                            mActivity.finish();
                            mActivity.overridePendingTransition(0, 0);
                        }
                    }
                });
    }

    private static boolean canScrollLeft(View view, int x, int y) {
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int px = x + group.getScrollX();
            int py = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && px >= child.getLeft() && px < child.getRight()
                        && py >= child.getTop() && py < child.getBottom()
                        && canScrollLeft(child, px - child.getLeft(), py - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
