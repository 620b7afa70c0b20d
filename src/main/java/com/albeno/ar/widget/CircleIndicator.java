/*
 * Draws one dot per adapter page of a ViewPager, laid out in a centred row, with the current
 * page's dot opaque and the rest translucent. The view registers itself as the pager's page
 * listener and redraws whenever a page is selected. The page count is read fresh on every draw.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot filled. setViewPager is
 * called again whenever the pager's pages change.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private Paint paint;
    private float radius;

    public CircleIndicator(Context context) {
        super(context);
        initPaint();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // 3 dp converted to pixels; at density 3 this is 9 px.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        // Unregistering the old pager stops a replaced pager from redrawing this view; the new
        // pager must not be null, since the listener is added to it.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /** A wrap_content height is two dot diameters. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses 4 * radius when the parent allows it, and otherwise the exact or
        // smaller at-most height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Dot centres are four radii apart, which leaves a gap of two radii between neighbouring
        // dots.
        float gap = radius * 4;
        // Example: width 300, radius 3 and count 5 give gap 12 and startX (300 - 48) / 2 = 126.
        float startX = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // 255 is fully opaque and 100 is about 40 percent.
            paint.setAlpha(i == viewPager.getCurrentItem() ? 255 : 100);
            canvas.drawCircle(startX + gap * i, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Drawing depends only on the current item, so the two scroll callbacks stay empty.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
