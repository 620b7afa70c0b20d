/*
 * Clips the image to a rounded rectangle that covers the whole view. The corner radius is 8 dp in
 * pixels, and the path is rebuilt on each draw so that it follows size changes.
 */
package com.albeno.ar.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners (8 dp).
 */
public class RoundedImageView extends ImageView {
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();
    private float radius;

    public RoundedImageView(Context context) {
        super(context);
        // At a density of 2 the radius is 16 pixels.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        // Saving and restoring around the draw limits the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
