/*
 * Extends ImageView to paint its drawable through a BitmapShader, clipped either to a circle
 * (IMAGE_CIRCLE) or to a rounded rectangle (IMAGE_ROUND). Circle mode forces a square measured
 * size and scales the bitmap so its shorter side fills it. Rounded mode places the image by its
 * own int scaleType and draws into rect. rect is set in onSizeChanged from the padding fields and
 * replaced in updateShader for FIT_START and FIT_END. onDraw rebuilds the shader from the current
 * drawable on every draw.
 */
package zallatia.yixun.redpacketgame.widget;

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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import zallatia.yixun.redpacketgame.R;

public class RoundImageView extends ImageView {
    private static final int IMAGE_CIRCLE = 0;

    private static final int IMAGE_ROUND = 1;

    private static final int SCALE_TYPE_FIT_XY = 0;

    private static final int SCALE_TYPE_FIT_CENTER = 1;

    private static final int SCALE_TYPE_FIT_START = 2;

    private static final int SCALE_TYPE_FIT_END = 3;

    private BitmapShader shader;

    private int size;

    private int radius;

    private Paint paint;

    private Matrix matrix;

    private RectF rect;

    private int borderRadius;

    private int type;

    private int scaleType;

    private int borderPadding;

    private int paddingTop;

    private int paddingLeft;

    private int paddingRight;

    private int paddingBottom;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true); //抗锯齿

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The corner radius defaults to 10 dp, converted to pixels for this display.
        borderRadius = ta.getDimensionPixelSize(R.styleable.RoundImageView_roundBorderRadius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        getResources().getDisplayMetrics()));

        type = ta.getInt(R.styleable.RoundImageView_type, IMAGE_CIRCLE);
        scaleType = ta.getInt(R.styleable.RoundImageView_scaleType, SCALE_TYPE_FIT_CENTER);
        borderPadding = ta.getDimensionPixelSize(R.styleable.RoundImageView_roundBorderPadding,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getResources().getDisplayMetrics()));
        // All four sides start from roundBorderPadding. These fields are kept apart from the
        // View's own padding, which this class never reads.
        paddingLeft = paddingTop = paddingRight = paddingBottom = borderPadding;

        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (type == IMAGE_CIRCLE) {
            int widthSize = measureWidthSpec(widthMeasureSpec);
            int heightSize = measureHeightSpec(heightMeasureSpec);

            // Only EXACTLY specs count: width exactly 120 with height wrap_content gives 120 x 120
            // and radius 60.
            size = Math.max(widthSize, heightSize);

            radius = size / 2;
            setMeasuredDimension(size, size);
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        Bitmap bmp = toBitmap(drawable);
        int offsetX = 0;
        int w = getWidth();
        int h = getHeight();
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scaleX = 1;
        float scaleY = 1;

        if (type == IMAGE_CIRCLE) {
            int bSize = Math.min(bmpWidth, bmpHeight);
            // The shorter bitmap side is scaled to size: a 200 x 300 bitmap in a 120 view gets 0.6
            // and becomes 120 x 180. With no translation, the circle shows its top 120 rows.
            scaleX = size * 1.0f / bSize;
            scaleY = scaleX;
        } else {
            if (scaleType == SCALE_TYPE_FIT_XY) {
                // Each axis is stretched into the area inside the padding, then shifted by the
                // left and top padding below: width 300 with 10 px sides and a 140 px bitmap gives
                // 280 / 140 = 2.
                scaleX = (w - paddingLeft - paddingRight) * 1.0f / bmpWidth;
                scaleY = (h - paddingTop - paddingBottom) * 1.0f / bmpHeight;
            } else if (scaleType == SCALE_TYPE_FIT_START) {
                scaleX = scaleY = Math.min(w * 1.0f / bmpWidth, h * 1.0f / bmpHeight);
                rect = new RectF(paddingLeft, paddingTop + offsetX, bmpWidth * scaleX, bmpHeight * scaleX);
            } else if (scaleType == SCALE_TYPE_FIT_END) {
                scaleX = scaleY = Math.min(w * 1.0f / bmpWidth, h * 1.0f / bmpHeight);
                // centre the scaled image horizontally
                offsetX = (int) (w / 2 - bmpWidth * scaleX / 2);
                // For a 300 x 100 view and a 100 x 100 bitmap, the scale is 1 and offsetX is 150 -
                // 50 = 100, so rect starts at 100 plus the left padding.
                rect = new RectF(paddingLeft + offsetX, paddingTop, bmpWidth * scaleX + offsetX, bmpHeight * scaleX);
            } else {
                // Any other scale mode, FIT_CENTER included, covers the view by the larger ratio.
                // Because the image is anchored at the origin, the overflow is cut at the right or
                // bottom.
                scaleX = scaleY = Math.max(w * 1.0f / bmpWidth, h * 1.0f / bmpHeight);
            }
        }

        matrix.setScale(scaleX, scaleY);

        // Checked for both types, but in circle mode offsetX stays 0, so only rounded FIT_END
        // actually moves.
        if (scaleType == SCALE_TYPE_FIT_END) {
            matrix.postTranslate(offsetX, 0);
        } else if (type == IMAGE_ROUND && scaleType == SCALE_TYPE_FIT_XY) {
            matrix.postTranslate(paddingLeft, paddingTop);
        }

        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bmp;

        // A BitmapDrawable's own bitmap is used directly. Other drawables are rendered into a new
        // ARGB_8888 bitmap at their intrinsic size, which must be at least 1 x 1 or createBitmap
        // throws.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the shaped image is drawn, and nothing at all is
        // drawn without a drawable.
        if (getDrawable() != null) {
            updateShader();

            if (type == IMAGE_ROUND) {
                canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
            } else {
                canvas.drawCircle(radius, radius, radius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (type == IMAGE_ROUND) {
            rect = new RectF(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom);
        }
    }

    /**
     * Passes the value only to ImageView; the int scaleType used for drawing is unchanged.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    private int measureWidthSpec(int widthSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthSpec);
        int specSize = MeasureSpec.getSize(widthSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    private int measureHeightSpec(int heightSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightSpec);
        int specSize = MeasureSpec.getSize(heightSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    /**
     * New padding reaches rect only when onSizeChanged or updateShader rebuilds it, and no redraw
     * is requested here.
     */
    public void setBorderPadding(int padding) {
        this.borderPadding = padding;
        this.paddingLeft = this.paddingTop = this.paddingRight = this.paddingBottom = padding;
    }

    public void setBorderPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }
}
