/*
 * Image view that zooms with a pinch by switching to a matrix scale type. Scaling is applied
 * around the pinch focus and clamped to between 1 and 4 times the displayed size. Touch handling
 * decides who gets each event: the scale detector sees every event, and once a gesture involves
 * more than one pointer, the remainder of that gesture is withheld from the base view so it cannot
 * fire a click. Setting a new drawable resets the zoom and restores the original scale type.
 */
package com.albeno.sdk.widget.zoomview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的ImageView(相对原图1~4倍)，单击仍触发点击事件
 */
public class ScaleImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The cumulative zoom since the last image change, always kept between 1 and MAX_SCALE.
     */
    private float mScale = 1f;
    /**
     * The scale type in use before the first pinch, restored when a new image is set.
     */
    private ScaleType mOrigScaleType;
    /**
     * True once the current gesture has gone multi-touch; it stays set until the gesture ends.
     */
    private boolean mMultiTouch;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // 从当前显示的位置开始缩放
                mMatrix.set(getImageMatrix());
                // Recorded only when not already in MATRIX mode, so a second pinch does not
                // overwrite the original type with MATRIX.
                if (getScaleType() != ScaleType.MATRIX) {
                    mOrigScaleType = getScaleType();
                }
                setScaleType(ScaleType.MATRIX);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at mScale 3.5 a factor of 1.5 would give 5.25. That is clamped to 4,
                // and the applied factor becomes 4 / 3.5 ≈ 1.14, so the matrix lands exactly on 4.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = newScale / mScale;
                mScale = newScale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /**
     * 换图后缩放倍数从1开始
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Resets the zoom, because the matrix from the previous image no longer applies.
        mScale = 1f;
        if (getScaleType() == ScaleType.MATRIX && mOrigScaleType != null) {
            setScaleType(mOrigScaleType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including those withheld from the base view, so it can
        // track pinches.
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mMultiTouch = false;
        }
        if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
            if (!mMultiTouch) {
                mMultiTouch = true;
                // A copy turned into ACTION_CANCEL clears the base view's pressed state and
                // pending click. The copy is recycled afterwards.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        if (mMultiTouch) {
            // The flag clears at the end of the gesture, so the next tap reaches the base view
            // normally.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mMultiTouch = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
