/*
 * Draws two concentric rings, each with a progress arc or sector over it, using colors, widths, a
 * maximum and a draw style read from XML attributes. setCurProgress checks and stores the progress
 * and posts a redraw. onDraw derives both radii from the view's width and sweeps each arc through
 * 360 × progress / max degrees from the top. onDraw ends by invalidating itself, so the view is
 * redrawn frame after frame.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mitazo.ar.R;
import com.albeno.sdk.util.Logger;

public class RoundProgressView extends View {

    /**
     * Drawing color
     */
    private int ringColor;
    /**
     * Color of the arc or sector over the first ring.
     */
    private int progressColor;

    private int innerRingColor;
    /**
     * Color of the arc or sector over the second ring.
     */
    private int innerProgressColor;
    
    private int centerColor;
    /** Drawing width of ring */
    private float ringWidth;
    /** 0: stroked arc, 1: filled sector */
    private int drawStyle;
    /** Current Progress */
    private int progress = 0;
    /** Max progress */
    private int max;
    private float padding;
    private Paint paint;
    private boolean visible;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Attributes are read by index from the RoundProgressImage styleable; max defaults to
        // 15000 and drawStyle to STROKE.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressImage);
        ringColor = a.getColor(0,
                Color.WHITE);
        progressColor = a.getColor(1,
                Color.GRAY);
        
        innerRingColor = a.getColor(2,
                Color.WHITE);
        innerProgressColor = a.getColor(3,
                Color.CYAN);
        
        centerColor = a.getColor(7,
                Color.BLACK);
        max = a.getInteger(4, 15000);
        drawStyle = a
                .getInt(6, STROKE);
        ringWidth = a.getDimension(5,
                20);
        padding = a.getDimension(9, 16);
        visible = a.getBoolean(8, true);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centre = getWidth() / 2; // Get center
        // The first ring sits two ring widths inside the edge and the second one ring width
        // inside, so their strokes touch without overlapping: width 200 and ringWidth 20 give
        // radii 60 and 80, covering 50 to 70 and 70 to 90 px from the center.
        int radius = centre - (int) (ringWidth*2); // Get inscribed circle radius
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth); // Set ring width
        paint.setAntiAlias(true); // Smoothing
        canvas.drawCircle(centre, centre, radius, paint); // Draw Circle
        paint.setColor(progressColor); // Color of rotation paint
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // The size which is used to define arc-shaped

        // drawStyle values other than STROKE and FILL leave only the bare ring.
        switch (drawStyle) {
        case STROKE: {
            paint.setStyle(Paint.Style.STROKE);
            // An integer sweep from 270 degrees, the top, running clockwise: progress 3750 of
            // 15000 gives 90 degrees.
            canvas.drawArc(oval, 270, 360 * progress / max, false,paint); // Draw arc
            break;
        }
        case FILL: {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // useCenter joins the arc ends to the center to form a pie slice; zero progress draws
            // nothing.
            if (progress != 0)
                canvas.drawArc(oval, 270, 360 * progress / max, true, paint); // Draw the arc, Then form pie-shaped sector
            break;
        }
        }
        
        paint.setColor(innerRingColor);
        int innerRadius = centre - (int) ringWidth; // Get inscribed circle radius
        
        paint.setColor(innerRingColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth); // Set ring width
        paint.setAntiAlias(true); // Smoothing
        canvas.drawCircle(centre, centre, innerRadius, paint); // Draw Circle
        paint.setColor(innerProgressColor); // Color of rotation paint
        RectF innerOval = new RectF(centre - innerRadius, centre - innerRadius, centre
                + innerRadius, centre + innerRadius); // The size which is used to define arc-shaped

        // The second ring's arc repeats the first with the same progress on the larger oval.
        switch (drawStyle) {
        case STROKE: {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(innerOval, 270, 360 * progress / max, false,paint); // Draw arc
            break;
        }
        case FILL: {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (progress != 0)
                canvas.drawArc(innerOval, 270, 360 * progress / max, true, paint); // Draw the arc, Then form pie-shaped sector
            break;
        }
        }
        invalidate();
    }

    public int getmCurProgress() {
        return progress;
    }

    /**
     * Can be called from a non-UI thread, since the redraw is posted. Negative values throw
     * IllegalArgumentException, and values above max are stored as max.
     */
    public synchronized void setCurProgress(int progress) {
        Logger.LOGD("RoundProgressView mRoundWidth=" + ringWidth);
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            this.progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /** Hollow ring */
    private static final int STROKE = 0;

    /** Solid sector */
    private static final int FILL = 1;
}
