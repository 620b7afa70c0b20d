/*
 * Draws a circular progress indicator: a scaled "empty" image fills the square view, and a pie
 * wedge painted with the matching "full" image grows clockwise from twelve o'clock as progress
 * rises, with the whole percentage and a smaller "%" centred over it. Attributes are read once at
 * construction. onMeasure fixes the square side and reloads both images at that size, and onDraw
 * derives the percentage and angle from sweepValue and maxValue on each pass. updateSweepValue is
 * the runtime entry point, and onDraw relies on onMeasure having already set the bitmaps, arcRect
 * and the arc shader.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.mitazo.ar.R;

public class CircleProgressView extends View {
    private Paint arcPaint, textPaint, percentPaint;
    private RectF arcRect;
    private Bitmap fullBitmap, emptyBitmap;

    private float textSize;
    private int textColor;
    private int size;
    /**
     * sweepValue is progress in the same units as maxValue; sweepAngle and percent are recomputed
     * from these two on every draw.
     */
    private float sweepAngle, maxValue, sweepValue;
    private int percent;
    /**
     * Half the square side in pixels, set in onMeasure by integer division, so a side of 301 gives
     * 150.
     */
    private float center; // center point

    public CircleProgressView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(context, attributeSet);
    }

    public CircleProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    /**
     * With no attributes, the defaults are used: max 100, progress 0, text size 36, black text.
     */
    public CircleProgressView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    @SuppressWarnings("ResourceAsColor")
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleProgressView);

        maxValue = typedArray.getInteger(R.styleable.CircleProgressView_max, 100);
        sweepValue = typedArray.getInteger(R.styleable.CircleProgressView_progress, 0);
        // getDimension returns pixels, so the fallback of 36 is 36 px and is not scaled by
        // density.
        textSize = typedArray.getDimension(R.styleable.CircleProgressView_textSize, 36);
        textColor = typedArray.getColor(R.styleable.CircleProgressView_textColor, Color.BLACK);
        typedArray.recycle();

        // Only an initial side from the circle_width dimension; onMeasure replaces it before any
        // drawing.
        size = (int) context.getResources().getDimension(R.dimen.circle_width);

        initPaints();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(0);
        textPaint.setTextAlign(Paint.Align.CENTER);

        percentPaint = new Paint();
        percentPaint.setColor(textColor);
        textPaint.setStrokeWidth(0);
        // The "%" sign is drawn at half the number's text size.
        percentPaint.setTextSize(textSize / 2);
        percentPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: sweepValue 25 and maxValue 100 give percent 25 and sweepAngle 90, a quarter
        // wedge from -90 degrees (the top) clockwise to the right-hand side; percent is truncated,
        // so 2 of 3 shows 66.
        percent = (int) (sweepValue * 100 / maxValue);
        sweepAngle = (sweepValue / maxValue) * 360;

        // The empty image goes first so the wedge, filled with the full image through arcPaint's
        // shader, covers it; useCenter true closes the arc into a pie slice.
        canvas.drawBitmap(emptyBitmap, 0, 0, null);
        canvas.drawArc(arcRect, -90, sweepAngle, true, arcPaint);

        String percentStr = "" + percent;
        // The number is centre-aligned on the view's centre, with its baseline pushed down by half
        // the text size so it sits roughly in the vertical middle.
        canvas.drawText(percentStr, 0, percentStr.length(), center, center + textSize / 2, textPaint);
        // The "%" is centre-aligned at the centre plus the number's full width, which puts it to
        // the right of the number on the same baseline.
        float i = textPaint.measureText(percentStr);
        canvas.drawText("%", 0, 1, center + i, center + textSize / 2, percentPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);

        // The view is kept square, using the larger of the two measured sides. If neither side
        // gives a size, the circle_width dimension is used.
        size = width > height ? width : height;
        if (size == 0) {
            size = (int) getResources().getDimension(R.dimen.circle_width);
        }

        setMeasuredDimension(size, size);
        center = size / 2;

        loadBitmaps();
    }

    /**
     * Only an EXACTLY spec yields a size; AT_MOST and UNSPECIFIED give 0, which onMeasure treats
     * as no size.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
        }
        return result;
    }

    /**
     * Runs on every measure pass, decoding both drawables again and scaling them to the current
     * side without filtering, so the images, arcRect and shader match the measured square.
     */
    private void loadBitmaps() {
        Bitmap bmpFull = BitmapFactory.decodeResource(getResources(), R.drawable.circle_full);
        Bitmap bmpEmepty = BitmapFactory.decodeResource(getResources(), R.drawable.circle_emepty);

        fullBitmap = Bitmap.createScaledBitmap(bmpFull, size, size, false);
        emptyBitmap = Bitmap.createScaledBitmap(bmpEmepty, size, size, false);

        arcRect = new RectF(0, 0, size, size);

        // CLAMP only matters outside the bitmap; because fullBitmap and arcRect are both size by
        // size, the wedge samples the full image at the same pixel positions the empty image
        // occupies.
        BitmapShader arcBitmapShader = new BitmapShader(fullBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        arcPaint.setShader(arcBitmapShader);
    }

    /**
     * A value of 0 is ignored and the previous progress kept, but a redraw is still requested; the
     * value is not checked against maxValue.
     */
    public void updateSweepValue(float value) {
        if (value != 0) sweepValue = value;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Set each time the view is attached, so the view draws into a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
}
