/*
 * Draws a line chart of integer values as a smooth curve, with a dot and a "℃" label at each
 * point, revealed from left to right by an animation. A caller passes the data to setArgs, which
 * builds the paints, places the points using the current height and requests a new layout;
 * onMeasure then reports the width that this placement produced. Nothing is drawn until
 * startAnimator has created the animator. While it runs, each onDraw places the points again, and
 * the invalidate inside layoutPoints schedules the next frame, so a clip rectangle widens from 0
 * to the full width.
 */
package com.albeno.ar.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TmpGraphicView extends View {
	private final float tension = 0.2f; // 曲线的张力，0时是一条直线
	private final int pointSize = 16; // 点的宽度
	private final int lineWidth = 6; // 直线的宽度
	private final int labelGap = 20; // 文字和点的间距
	private final int textSize = 30; // 文字的大小

	/**
	 * X of the first point; it is also added after the last point, so the right margin matches the
	 * left one.
	 */
	private int startX;
	private int step; // 每个点之间的宽度
	/**
	 * False until onDraw has placed the points, so the first draw after measuring uses the
	 * measured height rather than the height known when setArgs ran.
	 */
	private boolean layoutDone;
	private ValueAnimator animator;
	private Paint pointPaint;
	private Paint linePaint;
	private Paint textPaint;
	private Path curvePath;
	private List<Integer> values;
	private int type; // 为-1时文字显示在点的下方，并增加底部间距
	private int gradientStartColor, gradientEndColor;
	/**
	 * Rebuilt on every layout pass; buildPath also writes the tangents into these objects.
	 */
	private List<CurvePoint> points;

	private int viewHeight;
	private int viewWidth;
	private final int bottomPadding = 20;

	public TmpGraphicView(Context context) {
		super(context);
	}

	public TmpGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TmpGraphicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init() {
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setStrokeWidth(pointSize);
		pointPaint.setColor(Color.WHITE);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(lineWidth);
	}

	/**
	 * values must hold at least one element, because layoutPoints reads its largest and smallest
	 * entries after sorting a copy.
	 */
	public void setArgs(int startX, int step, List<Integer> values, int gradientStartColor, int gradientEndColor, int type){
		this.startX = startX;
		this.step = step;
		this.values = values;
		this.gradientStartColor = gradientStartColor;
		this.gradientEndColor = gradientEndColor;
		this.type = type;
		init();
		layoutPoints();
		requestLayout();
	}
	
	//计算点的位置，以便绘制
	private void layoutPoints() {
		// Each point gets its x by adding step for each index, and its y by scaling value minus
		// min with an integer pixels-per-unit factor, so min sits lowest and max highest.
		int x = startX;
		Object[] temp = values.toArray();
		Arrays.sort(temp);
		int max = (Integer) temp[temp.length - 1];
		int min = (Integer) temp[0];

		// 计算Y轴坐标，点可以摆放的整个高度
		int h = viewHeight - bottomPadding*1 - textSize - pointSize - labelGap*2;

		// 这个最小值会绘制到这个view的最底部，为了留下空间放置文字和圆点，所以减法去一些距离
		int y = max == min ? 0 : h / (max - min);
		int cy;
		points = new ArrayList<CurvePoint>(values.size());
		// Example: viewHeight 300 gives h = 300 - 20 - 30 - 16 - 40 = 194, and values 10..20 give
		// y = 194 / 10 = 19, so 10 lands at 264 and 20 at 74.
		for (int i = 0; i < values.size(); i++) {
			// 因为是或者y坐标值，是从view的左上角开始算，所以需要减去一些距离，放置文字和圆点，并在这个情况下把曲线显示在view的中间位置
			cy = viewHeight - (values.get(i) - min) * y - pointSize - labelGap;
			// Labels go under the dots in this mode, so every point is lifted by 50 px to make
			// room for them.
			if (type == -1){
				cy -= bottomPadding*2.5;
			}
			// The factor is 0 when all values are equal or the range exceeds the usable height;
			// every point is then set to the vertical middle.
			if (y == 0){
				cy = viewHeight/2;
			}
			CurvePoint point = new CurvePoint(x, cy);
			points.add(point);
			x += step;
		}

		// Last x plus startX.
		viewWidth = x - step + startX;
		curvePath = buildPath(points);
		invalidate();
	}

	public void startAnimator() {
		// Forces the next onDraw to place the points again before drawing.
		layoutDone = false;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(2000);
		animator.start();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 尚未布局或动画进行中时重新计算点的位置
		if(!layoutDone || (animator != null && animator.isRunning())) {
			// layoutPoints ends with invalidate, so while the animator runs, each draw asks for
			// another one until the animation stops.
			layoutPoints();
			layoutDone = true;
		}
		if (points == null || points.size() == 0 || animator == null)
			return;
		float matrix = (Float) animator.getAnimatedValue();

		// Example: at value 0.5 with viewWidth 600, only x from 0 to 300 is drawn.
		int right = (int) (matrix * viewWidth);
		RectF clip = new RectF(0, 0, right, viewHeight);
		canvas.clipRect(clip);

		//设置直线的渐变
		linePaint.setShader(new LinearGradient(0, 0, viewWidth, viewWidth, gradientStartColor, gradientEndColor,
				Shader.TileMode.CLAMP));
		if (curvePath != null)
			canvas.drawPath(curvePath, linePaint);

		for (int i = 0; i < points.size(); i++) {
			CurvePoint point = points.get(i);
			String text = values.get(i)+"℃";
			float textWidth = textPaint.measureText(text);
			// Text baseline: labelGap above the dot, or for type -1 labelGap plus one text height
			// below it; x is shifted by half the measured width to center the label.
			int tempTextSize = (int) (point.y - labelGap);
			if (type == -1){
				tempTextSize = (int) (point.y + labelGap + textSize);
			}
			canvas.drawText(text, point.x - textWidth / 2, tempTextSize, textPaint);
			// A round stroke cap turns this single point into a dot 16 px across.
			canvas.drawPoint(point.x, point.y, pointPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from layoutPoints, so it is 0 until setArgs has run.
		viewHeight = measureSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	private int measureSize(int msp) {
		int mode = MeasureSpec.getMode(msp);
		int size1 = MeasureSpec.getSize(msp);
		// Returns the spec size only when the mode equals this constant, otherwise 0.
		return mode != 1073741824 ? 0 : size1;
	}
	
	// 根据相邻点计算切线，用三次贝塞尔曲线连接各点
	private Path buildPath(List<CurvePoint> points) {
		// A single point gives no path, and onDraw then draws only the dot and its label.
		if (points.size() < 2)
			return null;
		Path path = new Path();
		// The tangent is tension times the gap between the neighbours; an end point uses its only
		// neighbour. Example: with step 100 an inner point gets tangentX 200 × 0.2 = 40.
		for (int i = 0; i < points.size(); i++) {
			CurvePoint p = points.get(i);
			if (i == 0) {
				CurvePoint p2 = points.get(i + 1);
				p.tangentX = (p2.x - p.x) * tension;
				p.tangentY = (p2.y - p.y) * tension;
			} else if (i == points.size() - 1) {
				CurvePoint p0 = points.get(i - 1);
				p.tangentX = (p.x - p0.x) * tension;
				p.tangentY = (p.y - p0.y) * tension;
			} else {
				CurvePoint p2 = points.get(i + 1);
				CurvePoint p0 = points.get(i - 1);
				p.tangentX = (p2.x - p0.x) * tension;
				p.tangentY = (p2.y - p0.y) * tension;
			}
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				CurvePoint p0 = points.get(i - 1);
				path.cubicTo(p0.x + p0.tangentX, p0.y + p0.tangentY,
						p.x - p.tangentX, p.y - p.tangentY, p.x, p.y);
			}
		}
		return path;
	}

	/**
	 * Mutable point holding screen coordinates and the tangent that buildPath computes.
	 */
	private class CurvePoint {
		public float x = 0;
		public float y = 0;
		public float tangentX = 0;
		public float tangentY = 0;

		public CurvePoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
