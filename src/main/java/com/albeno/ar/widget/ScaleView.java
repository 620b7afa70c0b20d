/*
 * Animates three filled, concentric circles in fixed colors around a point 60 dp from the top-left
 * corner. Each onDraw paints the circles at their current radii, steps the radii by one pixel and
 * invalidates itself, so the pulsing runs as long as the view keeps drawing.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.albeno.ar.util.DensityUtil;
import com.albeno.sdk.util.Logger;

public class ScaleView extends View {

    /**
     * Direction flags: true means the matching radius is growing.
     */
    private boolean outerGrowing = true;
    private boolean innerGrowing = true;
    private float   centerX;
    private float   centerY;
    private int     outerRadius;
    private int     outerMin, outerMax;
    /**
     * middleRadius moves with outerRadius step for step, so it stays smaller by outerMin -
     * middleInit.
     */
    private int     middleInit, middleRadius;
    private int     innerRadius, innerMax, innerMin;
    
    private int     colorOuter;
    private int     colorMiddle;
    private int     colorInner;
    private Paint  paint;

    public ScaleView(Context context) {
        this(context, null);
    };

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors come here, where the paint is created and the radii are set.
     */
    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        Logger.LOGD("ScaleView width2=" + (float) getWidth() + ",height2=" + (float) getHeight());
        
        float width = DensityUtil.dip2px(context, 120);
        // The center comes from a fixed 120 dp width, not from the laid-out size.
        centerX = width / 2f;
        centerY = width / 2f;
        Logger.LOGD("width:" + width + ", cx:" + centerX);

        outerMin = DensityUtil.dip2px(context, 40);
        middleInit = DensityUtil.dip2px(context, 30);
        innerMin = DensityUtil.dip2px(context, 20);
        outerMax = DensityUtil.dip2px(context, 50);
        innerMax = DensityUtil.dip2px(context, 30);

        outerRadius = outerMin; // Calculate Circle Radius
        middleRadius = middleInit; // Calculate Circle Radius
        innerRadius = innerMin; // Calculate Circle Radius
        
        colorOuter = Color.rgb(250,182,33);
        colorMiddle = Color.rgb(251,204,102);
        colorInner = Color.rgb(253,237,202);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(colorOuter);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The circles are drawn from outer to inner, so each smaller circle is painted over the
        // larger ones.
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        paint.setColor(colorMiddle);
        canvas.drawCircle(centerX, centerY, middleRadius, paint);

        paint.setColor(colorInner);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        // Start scaling
        if (outerGrowing) {
            outerRadius++;
            middleRadius++;
            // The outer and middle circles bounce between outerMin and outerMax, one pixel per
            // frame.
            if (outerRadius >= outerMax) {
                outerGrowing = false;
            }
        } else {
            outerRadius--;
            middleRadius--;
            if (outerRadius <= outerMin)
                outerGrowing = true;
        }

        if (innerGrowing) {
            // The inner radius moves only when its direction matches the outer ring's, so it can
            // hold still while the outer ring travels the other way. With outerMin 40, outerMax
            // 50, innerMin 20 and innerMax 30 px, the outer ring reaches 50 on the tenth frame
            // while the inner stops at 29 and holds there as the outer shrinks.
            if (outerGrowing) {
                innerRadius++;
                if (innerRadius >= innerMax) {
                    innerGrowing = false;
                }
            }
        } else {
            if (!outerGrowing) {
                innerRadius--;
                if (innerRadius <= innerMin) {
                    innerGrowing = true;
                }
            }
        }

        // Requests the next frame, which keeps the animation going.
        invalidate();
    }
}
