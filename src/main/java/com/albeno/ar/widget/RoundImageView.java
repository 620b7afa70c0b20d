/*
 * Draws its drawable through a BitmapShader clipped to a circle or a rounded rectangle, in place
 * of the standard image drawing. Shape, scale mode, corner radius and border padding come from XML
 * attributes. On each draw, updateShader turns the drawable into a bitmap, computes a scale and
 * offset for the chosen mode and installs them on the shared paint; onDraw then fills the shape
 * with that paint. For circles onMeasure makes the view square, and for other shapes onSizeChanged
 * sets the rectangle that modes 0, 1 and 4 fill.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.mitazo.ar.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * These are the shape values read from attribute 7; 1 or any other value draws a rectangle
     * with all four corners rounded.
     */
    private static final int TYPE_CIRCLE         = 0;
    private static final int TYPE_ROUND_BOTTOM   = 2;
    private static final int TYPE_ROUND_TOP      = 3;

    private BitmapShader shader;
    private Matrix matrix    = new Matrix();
    private Paint paint      = new Paint();
    private int radius;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int borderPadding;
    private int cornerRadius;
    private int shape;
    private int scaleMode;
    private int drawSize;
    private RectF borderRect;

    public RoundImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        paint.setAntiAlias(true);

        TypedArray a    = ctx.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        // Attributes are read by index: 5 is the corner radius (10 dp default), 7 the shape
        // (circle), 6 the scale mode (1, crop) and 0 the border padding (0).
        this.cornerRadius = a.getDimensionPixelSize(5, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10F, this.getResources().getDisplayMetrics()
                ));
        this.shape = a.getInt(7, 0);
        this.scaleMode = a.getInt(6, 1);
        this.borderPadding = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0F, this.getResources().getDisplayMetrics()
        ));
        this.paddingLeft = this.paddingTop = this.paddingRight = this.paddingBottom = this.borderPadding;
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.shape == TYPE_CIRCLE) {
            // Only circles override the measured size: a square whose side is the larger exact
            // dimension, or 0 if neither is exact.
            drawSize = Math.max(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
            radius = drawSize / 2;
            this.setMeasuredDimension(drawSize, drawSize);
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();

        if (drawable == null)
            return;

        Bitmap bitmap = toBitmap(drawable);

        if (bitmap == null)
            return;

        float scaleX = 1.0f;
        float scaleY = scaleX;
        int translateX = 0;

        int bw = getWidth();
        int bh = getHeight();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        if (this.shape == TYPE_CIRCLE) {
            int min = Math.min(w, h);
            // The shorter bitmap side is scaled to the circle's diameter: a 200 × 100 bitmap in a
            // 150 px circle is scaled 1.5 to 300 × 150, and only the part under the circle is
            // painted.
            scaleX = scaleY = 1.0f * drawSize / min;
        } else {
            // scale modes: 0 stretch, 1 crop, 2 fit at start, 3 fit centered, 4 fit width
            if (this.scaleMode == 0) {
                // Stretch: width and height are scaled separately to fill the padded area.
                scaleX = 1.0f * (bw - paddingLeft - paddingRight) / w;
                scaleY = 1.0f * (bh - paddingTop - paddingBottom) / h;
            } else if (this.scaleMode == 2) {
                scaleX = Math.min(1.0f * bw / w, 1.0f * bh / h);
                scaleY = scaleX;
                // The fit modes replace the size-change rectangle with the scaled image's own
                // bounds, so the rounded shape hugs the image.
                borderRect = new RectF(paddingLeft, paddingTop + 0, w * scaleX, h * scaleY);
            } else if (this.scaleMode == 3) {
                scaleX = Math.min(1.0f * bw / w, 1.0f * bh / h);
                scaleY = scaleX;
                // Centers horizontally: a 300 × 200 view and a 100 × 100 bitmap give scale 2 and
                // translateX 150 - 100 = 50, so with paddingLeft 0 the rectangle spans x 50 to
                // 250.
                translateX = (int) (bw / 2 - (w * scaleX) / 2);
                borderRect = new RectF(paddingLeft + translateX, paddingTop + 0, w * scaleX + translateX, h * scaleY);
            } else if (this.scaleMode == 1) {
                // Crop: the larger ratio makes the image cover the view, and the overflow falls
                // outside the drawn shape.
                scaleX = Math.max(1.0f * bw / w, 1.0f * bh / h);
                scaleY = scaleX;
            } else if (this.scaleMode == 4) {
                // Fit width; adjustHeight then makes the view's height follow the image's aspect
                // ratio.
                scaleX = 1.0f * bw / w;
                scaleY = scaleX;
            }
        }

        matrix.setScale(scaleX, scaleY);

        if (this.scaleMode == 3) {
            matrix.postTranslate(translateX, 0);
        }

        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;

        // Other drawables are rendered at their intrinsic size. Non-positive sizes, such as a
        // drawable that reports -1, are raised to 1 pixel, which CLAMP then spreads.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    private void adjustHeight() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;

        Bitmap b = toBitmap(drawable);
        if (b == null)
            return;

        int w = b.getWidth();
        int h = b.getHeight();
        // The new height keeps the bitmap's aspect ratio at the current width, e.g. width 300 and
        // a 600 × 400 bitmap give 200.
        int dh = this.getWidth() * h / w;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = dh;
        // setLayoutParams requests a new layout, so the height takes effect on a later pass.
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null)
            return;

        if (this.scaleMode == 4) {
            adjustHeight();
        }

        // The shader and matrix are rebuilt on every draw, so a new drawable or size shows on the
        // next frame.
        updateShader();

        if (this.shape == TYPE_CIRCLE) {
            // circle
            canvas.drawCircle(radius, radius, radius, paint);
        } else {
            // Every non-circle shape starts as a rectangle with the same radius on all corners.
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);

            if (this.shape == TYPE_ROUND_BOTTOM) {
                // Squares drawn over the bottom corners hide their rounding, leaving only the top
                // corners rounded.
                canvas.drawRect(0, borderRect.bottom - cornerRadius, cornerRadius, borderRect.bottom, paint);
                canvas.drawRect(borderRect.right - cornerRadius, borderRect.bottom - cornerRadius, borderRect.right, borderRect.bottom, paint);
            } else if (this.shape == TYPE_ROUND_TOP) {
                // Likewise, squares over the top corners leave only the bottom corners rounded.
                canvas.drawRect(0, 0, cornerRadius, cornerRadius, paint);
                canvas.drawRect(borderRect.right - cornerRadius, 0, borderRect.right, cornerRadius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (this.shape != TYPE_CIRCLE) {
            // The rectangle is rebuilt only here and, for modes 2 and 3, in updateShader, so
            // padding set later reaches this rectangle on the next size change.
            borderRect = new RectF(paddingLeft + 0, paddingTop + 0, getWidth() - paddingRight, getHeight()
                    - paddingBottom);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    public void setBorderPadding(int padding) {
        this.borderPadding = padding;
        // Sets all four sides at once; like the four-value form, it does not rebuild borderRect.
        this.paddingTop = this.paddingLeft = this.paddingBottom = this.paddingRight = borderPadding;
    }

    public void setBorderPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }
}
