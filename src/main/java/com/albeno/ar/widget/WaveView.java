/*
 * Draws a filled sine wave whose path is rebuilt on every draw from the current size, shift and
 * colour. Each setter stores its value and invalidates, so an animator driving setWaveShiftRatio
 * causes one redraw per frame.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * One sine wave across the view's width, filled below its curve. The shift ratio (0..1) moves the
 * wave by that part of its length, so animating it from 0 to 1 loops seamlessly. Nothing is drawn
 * until setShowWave(true).
 */
public class WaveView extends View {
    /**
     * ARGB white whose alpha 0x66 gives about 40 percent opacity.
     */
    private static final int DEFAULT_WAVE_COLOR = 0x66FFFFFF;

    private boolean showWave = false;
    private float waveShiftRatio = 0f;
    private Paint wavePaint;
    private Path wavePath = new Path();

    public WaveView(Context context) {
        super(context);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(DEFAULT_WAVE_COLOR);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    /** Property "waveShiftRatio", animated by TipFragment. */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showWave) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The curve's y runs from 0 to 2 * amplitude, the top 30 percent of the height; everything
        // below the curve is filled solid.
        float amplitude = height * 0.15f;
        wavePath.reset();
        // Starting at the bottom-left corner and ending at the bottom-right lets close() seal the
        // area under the curve.
        wavePath.moveTo(0, height);
        // Samples every 4 px and runs one step past width with clamping, so the last point lands
        // on the right edge; width 10 samples 0, 4, 8, 10.
        for (int x = 0; x < width + 4; x += 4) {
            int px = Math.min(x, width);
            // One full period spans the width, and the shift adds a phase of ratio * 2π.
            double angle = 2 * Math.PI * ((double) px / width + waveShiftRatio);
            wavePath.lineTo(px, (float) (amplitude * (1 + Math.sin(angle))));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
