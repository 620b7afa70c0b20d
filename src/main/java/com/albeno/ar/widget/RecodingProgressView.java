/*
 * Draws a white circular progress ring whose arc grows clockwise from the top as progress
 * approaches maxProgress. The view measures itself square, and every onDraw recomputes the arc
 * from the current size and progress.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mitazo.ar.R;

public class RecodingProgressView extends View {

    private Paint paint;
    private int   progress = 0; // 进度
    private int   size;
    private RectF arcRect;
    private int   strokeWidth = 0;
    private int maxProgress = 15000; // 最大进度


    public RecodingProgressView(Context context) {
        super(context);
        initPaint();
    }

    public RecodingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
    }

    public RecodingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }
    
    /**
     * Reads progress and maximum by index from the RecordingProgressView styleable, defaulting to
     * 0 and 15000.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordingProgressView);
        progress = a.getInteger(2, 0);
        maxProgress = a.getInteger(3, 15000);
        a.recycle();
    }
    
    /**
     * Values above maxProgress are capped to it. postInvalidate lets the redraw be requested from
     * a non-UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress > maxProgress) {
            this.progress = maxProgress;
        } else {
            this.postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side so the ring fits a non-square area.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        // The stroke scales with size, e.g. a 110 px side gives 110 × 4 / 55 = 8 px.
        strokeWidth = width * 4 / 55;

        // 设置画笔相关属性
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.white));
        arcRect = new RectF();
        // The oval is inset by half the stroke so the stroke, which is centered on the oval, stays
        // inside the view.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = width - strokeWidth / 2;
        arcRect.bottom = height - strokeWidth / 2;
        // The sweep uses integer division and starts at -90, the top: progress 7500 of 15000 gives
        // 180 degrees.
        canvas.drawArc(arcRect, -90, ((360 * progress) / maxProgress), false,
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMeasureSize = measureSize(widthMeasureSpec);
        int heightMeasureSize = measureSize(heightMeasureSpec);

        // measureSize gives 0 for any spec that is not EXACTLY, so the size comes only from an
        // exact dimension; with one exact side the view becomes a square of that side.
        size = Math.max(widthMeasureSize, heightMeasureSize);

        setMeasuredDimension(size, size);
    }

    private int measureSize(int measureSpec) {

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int size = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            size = 0;
        }

        return size;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

}
