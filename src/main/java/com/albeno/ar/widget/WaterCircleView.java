/*
 * Draws a round progress indicator: a translucent disc, a gradient-filled segment whose height
 * follows the progress, a centered percentage label and a white ring. setCurProgress clamps the
 * value, updates the label and schedules a redraw through postInvalidate. The view is square, with
 * a side equal to the larger of the exact width and height, and 0 for any dimension that is not
 * exact. Its layer is switched to software when it is attached to a window.
 */
package com.albeno.ar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.albeno.sdk.util.Logger;

/**
 * @function 水波纹的进度圆
 */

public class WaterCircleView extends View {

	private Context context;
	private int diameter;
	/**
	 * Always set equal to diameter in onMeasure.
	 */
	private int height;
	private Paint ringPaint;
	private Paint wavePaint;
	private Paint textPaint;
	private Paint backgroundPaint;
	private int strokeWidth = 4;
	private int progress = 0;
	private int maxProgress = 100;
	private String progressText = "0%";
	private String statusText = "上传中";

	public WaterCircleView(Context context) {
		super(context);
		this.context = context;
		initPaints(context);
	}

	public WaterCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints(context);
	}

	public WaterCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPaints(context);
	}

	/**
	 * A negative value throws, and a value above maxProgress is capped at it; postInvalidate lets
	 * other threads call this.
	 */
	public synchronized void setCurProgress(int progress) {
		Logger.LOGD("WaterView curProgress=" + progress);
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		if (progress <= maxProgress) {
			this.progress = progress;
			this.progressText = this.progress + "%";
			postInvalidate();
		}
	}

	private void initPaints(Context context) {

		ringPaint = new Paint();
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(strokeWidth);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(40);

		wavePaint = new Paint();
		wavePaint.setStrokeWidth(1);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.parseColor("#51000000"));

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A dimension that is not EXACTLY counts as 0, so a square side appears only when at least
		// one is exact.
		diameter = Math.max(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
		height = diameter;
		setMeasuredDimension(diameter, diameter);
	}

	private int measureWidth(int msp) {
		int mode = MeasureSpec.getMode(msp);
		int widthSize = MeasureSpec.getSize(msp);
		if (mode == MeasureSpec.EXACTLY) {
			return widthSize;
		}
		return 0;
	}

	private int measureHeight(int msp) {
		int mode = MeasureSpec.getMode(msp);
		int heightSize = MeasureSpec.getSize(msp);
		if (mode == MeasureSpec.EXACTLY) {
			return heightSize;
		}
		return 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.LOGD("WaterView onSizeChanged w=" + w + ",h=" + h + ",oldw="
				+ oldw + ",oldh=" + oldh);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		setBackgroundColor(Color.TRANSPARENT);
		// 绘制背景
		canvas.drawCircle(diameter / 2, height / 2, (diameter - strokeWidth) / 2, backgroundPaint);

		// 计算进度对应的圆弧角度
		float waterlevel = ((float) progress) / maxProgress; // 进度对应的水波level
		Logger.LOGD("WaterView onDraw---waterlevel=" + waterlevel);
		float startAngle;
		float sweepAngle;
		// The arc's half-angle away from the horizontal is asin(|2·level − 1|), which places the
		// chord of the water surface at level × diameter from the bottom. Example: at 25% with
		// diameter 200, |25 − 50| / 50 = 0.5 gives 30°.
		startAngle = (float) (((Math.asin(Math.abs(diameter / 2 * waterlevel
				- diameter / 4)
				/ (diameter / 4)) * 180) / Math.PI));
		// Above half, the arc wraps the whole bottom and runs past the horizontal. Example: at 75%
		// the angle is 30°, so the sweep is 240 starting at 330. At 100% it is a full 360, and at
		// 0% the sweep is 0 and nothing is drawn.
		if (waterlevel > 0.5) {
			sweepAngle = 2 * startAngle + 180;
			startAngle = 360 - startAngle;
		} else {
			sweepAngle = 180 - 2 * startAngle;
		}
		// Inset by strokeWidth so the fill stays inside the ring.
		final RectF oval = new RectF(strokeWidth, strokeWidth, diameter
				- strokeWidth, height - strokeWidth);
		wavePaint.setShader(new LinearGradient(diameter / 2, 0, diameter / 2,
				height, Color.parseColor("#21C9AA"), Color
						.parseColor("#134266"), Shader.TileMode.CLAMP));
		// useCenter is false and the paint fills, so the area between the chord and the arc is
		// painted with the vertical gradient.
		canvas.drawArc(oval, startAngle, sweepAngle, false, wavePaint);

		textPaint.measureText(statusText);
		float progressLength = textPaint.measureText(progressText);
		// Centered horizontally; the baseline is 20 px below the middle.
		canvas.drawText(progressText, diameter * 4 / 8 - progressLength / 2,
				this.height / 2 + 20, textPaint);

		Logger.LOGD("WateView startAngle=" + startAngle + ",sweepAngle="
				+ sweepAngle);

		// 绘制外框
		canvas.drawCircle(diameter / 2, height / 2, (diameter - strokeWidth) / 2, ringPaint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
