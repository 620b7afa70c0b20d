/*
 * Draws numbered page markers in a row or a column, whichever matches the view's longer side, and
 * highlights one of them. setMaxNumber and setChoose only store their values and do not
 * invalidate, so the caller must redraw for a change to show.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page numbers 1..max along the view's longer side; the chosen page (0-based) is drawn on a
 * filled circle.
 */
public class CharSlideMenu extends View {
    private int maxNumber = 0;
    private int choose = 0;
    private Paint textPaint;
    private Paint circlePaint;

    public CharSlideMenu(Context context) {
        super(context);
        initPaints();
    }

    public CharSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CharSlideMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages the cell size would be a division by zero, so nothing is drawn.
        if (maxNumber <= 0) {
            return;
        }
        // A square view counts as vertical.
        boolean vertical = getHeight() >= getWidth();
        // Example: height 500, width 50 and maxNumber 10 give cell 50 and radius min(50, 50) * 0.4
        // = 20; taking the shorter side keeps the circles inside thin views.
        float cell = (vertical ? getHeight() : getWidth()) / (float) maxNumber;
        float radius = Math.min(cell, vertical ? getWidth() : getHeight()) * 0.4f;
        // The text size equals the radius, so the digits grow and shrink with the cells.
        textPaint.setTextSize(radius);
        for (int i = 0; i < maxNumber; i++) {
            float cx = vertical ? getWidth() / 2f : cell * (i + 0.5f);
            float cy = vertical ? cell * (i + 0.5f) : getHeight() / 2f;
            // A choose outside 0..maxNumber-1 draws no circle and leaves every number white.
            if (i == choose) {
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textPaint.setColor(Color.BLACK);
            } else {
                textPaint.setColor(Color.WHITE);
            }
            // ascent is negative, so subtracting half of ascent + descent lowers the baseline
            // until the glyphs sit centred on cy.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
