/*
 * Lets the user drag its content vertically between a rest position and an offset position set
 * through setRawY, and can also run a scripted scroll through startBounceAnim. Touch handling
 * moves the content with scrollTo, using negative scroll values so the content appears shifted
 * down. A release that moved no more than an eighth of the screen height snaps to the rest
 * position after a downward drag, or to the offset position after an upward one; a longer release
 * leaves the content where the finger stopped. The Scroller and screen size are set up only when
 * the context is a HomeActivity.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.sdk.util.Logger;

public class PullDoorView extends RelativeLayout {
    
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Distance in pixels of the offset position; the content sits there when getScrollY() equals
     * -offsetY.
     */
    private int offsetY;

    private int downY = 0;
    private int upY;
    private int deltaY;
    /**
     * An eighth of the screen height, e.g. 240 px on a 1920 px tall screen.
     */
    private int openThreshold;

    private boolean hideWhenDone = false;
    private boolean touching = false;
    /**
     * True when the current gesture began at the offset position, which allows only upward drags;
     * false allows only downward drags.
     */
    private boolean startedOpen = false;

    private Scroller scroller;
    private ImageView bgImage;
    private HomeActivity activity;
    
    public PullDoorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(context instanceof HomeActivity) {
            activity = (HomeActivity)context;
            init();
        }
    }

    public PullDoorView(Context context) {
        super(context);
        if(context instanceof HomeActivity) {
            activity = (HomeActivity)context;
            init();
        }
    }

    private void init() {
        AnticipateInterpolator interpolator = new AnticipateInterpolator();
        scroller = new Scroller(activity, interpolator);
        WindowManager wm = (WindowManager) ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
        openThreshold = screenHeight / 8;
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        // The background image fills the view, behind the children a layout adds later.
        bgImage = new ImageView(activity);
        addView(bgImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    public void setBgImage(int resId) {
        bgImage.setImageResource(resId);
    }
    
    public void setBgImage(Drawable d) {
        bgImage.setImageDrawable(d);
    }
 
    /**
     * Scrolls from startY by dy over duration ms. The Scroller only produces positions, and
     * computeScroll applies them frame by frame after this invalidate.
     */
    public void startBounceAnim(final int startY, final int dy, final int duration) {
        scroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.LOGD("onTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touching)
                    break;
                int downY = (int) event.getY();
                // At the offset position only a touch below the offset line starts a gesture; any
                // other touch there is not consumed.
                if (Math.abs(getScrollY()) == offsetY) {
                    if (downY > offsetY) {
                        startedOpen = true;
                        this.downY = downY;
                        touching = true;
                    }
                } else {
                    startedOpen = false;
                    this.downY = downY;
                    touching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    upY = (int) event.getY();
                    deltaY = upY - this.downY;
                    // Pulling down
                    if (deltaY > 0) {
                        // Dragging down from anywhere but the offset position moves the content
                        // down by the finger distance, e.g. deltaY 100 gives scrollY -100.
                        if (!startedOpen)
                            scrollTo(0, -deltaY);
                    // Pulling up
                    } else {
                        // Dragging up from the offset position moves from -offsetY toward 0; with
                        // offsetY 500 and deltaY -100 the scroll becomes -400.
                        if (startedOpen)
                            scrollTo(0, -offsetY - deltaY);
                    }
                }
                break;
            // A gesture the parent takes over ends as a release at its last point.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touching) {
                    upY = (int) event.getY();
                    deltaY = upY - this.downY;
                    // Pulling down
                    if (deltaY > 0) {
                        if (!startedOpen) {
                            // Short drags snap back; longer ones keep the last position set during
                            // the move.
                            if (Math.abs(deltaY) <= openThreshold)
                                scrollTo(0, 0);
                        }
                    // Pulling up
                    } else {
                        if (startedOpen) {
                            if (Math.abs(deltaY) <= openThreshold)
                                scrollTo(0, -offsetY);
                        }
                    }
                    touching = false;
                }
                break; 
        }
        // Returning touching keeps delivering the move and up events of a gesture that was
        // started; after the release it is false.
        return touching;
    }
 
    public void setRawY(int offsetY) {
        this.offsetY = offsetY;
        scrollTo(0, -offsetY);
    }
 
    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame applies its position and posts another redraw,
        // which calls this method again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (hideWhenDone) {
            setVisibility(GONE);
        }
    }
}
