/*
 * Draws a circular progress indicator in three layers: first the scaled circle_emepty image, then
 * a pie wedge from twelve o'clock, then the whole percentage with a smaller "%" beside it. The
 * wedge is painted through a BitmapShader of the circle_full image, so it reveals that image.
 * onMeasure fixes a square diameter and loads both bitmaps and the oval, so onDraw relies on a
 * measure pass having run first. updateSweepValue changes the current value and requests a redraw.
 */
package zallatia.yixun.redpacketgame.widget;

import android.content.Context;
import android.content.res.Resources;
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

import zallatia.yixun.redpacketgame.R;

public class CircleProgressView extends View {
    private float center;

    private int diameter;

    private float sweepAngle;

    private Bitmap fullBitmap;

    private Bitmap emptyBitmap;

    private Paint arcPaint;

    private Paint textPaint;

    private Paint percentPaint;

    private RectF oval;

    private int textColor;

    private float textSize;

    private float maxValue;

    private float currentValue;

    private int percent;

    public CircleProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Defaults when attributes are absent are max 100, current 0, text size 36 px and black text.
     * The diameter starts from the circle_width dimension until onMeasure sets it.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);

        maxValue = a.getInteger(R.styleable.CircleProgressView_circleProgressMax, 100);
        currentValue = a.getInteger(R.styleable.CircleProgressView_circleProgressCurrent, 0);
        textSize = a.getDimension(R.styleable.CircleProgressView_centerTextSize, 36f);
        textColor = a.getColor(R.styleable.CircleProgressView_centerTextColor, Color.BLACK);
        a.recycle();

        Resources resources = context.getResources();
        diameter = (int) resources.getDimension(R.dimen.circle_width);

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

        percentPaint.setTextSize(textSize / 2);
        percentPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The integer percent and the sweep in degrees come from the same ratio: current 25 of max
        // 100 gives percent 25 and a 90 degree wedge.
        percent = (int) (currentValue * 100 / maxValue);
        sweepAngle = currentValue / maxValue * 360f;

        canvas.drawBitmap(emptyBitmap, 0, 0, null);

        // Starting at -90 degrees puts the wedge's start at the top, and useCenter true closes it
        // into a pie slice through the centre.
        canvas.drawArc(oval, -90, sweepAngle, true, arcPaint);

        String valueStr = "" + percent;

        // Putting the baseline half a text size below the centre roughly centres the digits
        // vertically; the CENTER alignment centres them horizontally.
        canvas.drawText(valueStr, 0, valueStr.length(), center, center + textSize / 2,
                textPaint);

        float strX = textPaint.measureText(valueStr);

        // The sign is centred at the centre plus the number's full width, which lies beyond the
        // number's right edge at the centre plus half that width.
        canvas.drawText("%", 0, 1, center + strX, center + textSize / 2, percentPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedWidth = measureDimension(widthMeasureSpec);
        int calculatedHeight = measureDimension(heightMeasureSpec);
        // Only EXACTLY specs count; any other mode gives 0. If neither side gives a size, the
        // circle_width dimension is used.
        diameter = calculatedWidth > calculatedHeight ? calculatedWidth : calculatedHeight;
        if (diameter == 0) {
            diameter = (int) getResources().getDimension(R.dimen.circle_width);
        }
        setMeasuredDimension(diameter, diameter);

        // Integer division: a diameter of 101 gives a centre of 50.
        center = diameter / 2;

        // Runs on every measure pass, so both resources are decoded and scaled again each time.
        loadBitmaps();
    }

    private int measureDimension(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 0;
        }

        return result;
    }

    private void loadBitmaps() {
        Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(), R.drawable.circle_full);
        Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.circle_emepty);
        // Both images are stretched to the diameter square, so the shader's image lines up with
        // the oval used for the wedge.
        fullBitmap = Bitmap.createScaledBitmap(bitmapFull, diameter, diameter, false);
        emptyBitmap = Bitmap.createScaledBitmap(bitmapEmpty, diameter, diameter, false);

        oval = new RectF(0, 0, diameter, diameter);

        arcPaint.setShader(new BitmapShader(fullBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void updateSweepValue(float sweepValue) {
        // A value of 0 is ignored and the old value kept. Values are not clamped, so 150 of 100
        // shows 150 and draws a full circle.
        if (sweepValue != 0) {
            currentValue = sweepValue;
        }

        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
