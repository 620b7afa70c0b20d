package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Loading spinner: turns its image (from the layout's src) round its centre while it is shown.
 * Without an image it draws a turning arc.
 */
public class EyegicLoadImageView extends ImageView {
    private static final int DEGREES_PER_FRAME = 12;
    private static final int FRAME_DELAY = 30;

    private int degrees = 0;
    private Paint arcPaint;
    private RectF arcRect = new RectF();

    public EyegicLoadImageView(Context context) {
        super(context);
        initPaint();
    }

    public EyegicLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public EyegicLoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The rotation about the centre applies to both the arc and the image.
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        if (getDrawable() == null) {
            float inset = arcPaint.getStrokeWidth();
            // Inset by a full stroke width so the stroke, which is centred on the rect edge, is
            // not clipped.
            arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(arcRect, 0, 270, false, arcPaint);
        } else {
            super.onDraw(canvas);
        }
        canvas.restore();
        // The next frame is asked for only while the spinner is on screen.
        if (isShown()) {
            // 12 degrees every 30 ms makes one turn every 30 frames, so at least 0.9 s per turn.
            degrees = (degrees + DEGREES_PER_FRAME) % 360;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
