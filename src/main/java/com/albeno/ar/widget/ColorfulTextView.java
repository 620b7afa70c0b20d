/*
 * Renders its text on one line in a horizontal gradient from startColor to endColor that spans the
 * view's measured width, centred by the glyphs' own bounds. Colours come from the ColorfulTv
 * attributes, and onDraw replaces TextView's drawing entirely because it never calls super.onDraw.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitazo.ar.R;

public class ColorfulTextView extends TextView {
    private Paint paint;
    private LinearGradient gradient;
    private int measuredWidth = 0;
    private int startColor = Color.WHITE;
    private int endColor = Color.WHITE;
    private Rect textBounds = new Rect();

    /**
     * This constructor reads no attributes, so both colours stay white.
     */
    public ColorfulTextView(Context context) {
        super(context);
    }

    public ColorfulTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ColorfulTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // With no attributes both colours stay at their white defaults.
        if (attributeSet != null) {
            int resId = 0;
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.ColorfulTv, 0, resId);
            startColor = array.getColor(R.styleable.ColorfulTv_startColor, Color.WHITE);
            endColor = array.getColor(R.styleable.ColorfulTv_endColor, Color.WHITE);
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measuredWidth = this.getMeasuredWidth();
        paint = this.getPaint();
        String text = this.getText().toString();
        // The glyph bounds are measured into the shared Rect and then used for centring.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The gradient is rebuilt on every draw and set on the TextView's own paint, so it follows
        // changes in width.
        gradient = new LinearGradient(0, 0, measuredWidth, 0, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        // Example: width 200, height 60 and bounds of 80 by 20 give x = 100 - 40 = 60 and baseline
        // y = 30 + 10 = 40.
        int x = getMeasuredWidth() / 2 - textBounds.width() / 2;
        int y = getMeasuredHeight() / 2 + textBounds.height() / 2;

        canvas.drawText(text, x, y, paint);
    }
}
