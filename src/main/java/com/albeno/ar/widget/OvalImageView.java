/*
 * An ImageView that draws its drawable through a BitmapShader clipped to a circle, rounded
 * rectangle or oval, selected by type. onMeasure squares the view and stores the diameter for the
 * circle, while onSizeChanged stores the rectangle used by the other two shapes. onDraw rebuilds
 * the shader on every pass, scaling the bitmap so it covers the shape. type starts at 0, which is
 * TYPE_CIRCLE.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class OvalImageView extends ImageView {
	/**
	 * Values other than the three constants make onDraw draw nothing.
	 */
	private int type;
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	public static final int TYPE_OVAL = 2;

	private Paint paint;
	private Matrix matrix;
	private RectF rect;
	private BitmapShader shader;
	/** 圆角半径 */
	private int roundRadius;
	/** 圆形半径,直径 */
	private int radius, diameter;
	public static final int DEFAUT_ROUND_RADIUS = 10;

	public OvalImageView(Context context) {
		this(context, null);
	}

	public OvalImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OvalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}

	private void init() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.matrix = new Matrix();
		this.roundRadius = DEFAUT_ROUND_RADIUS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 强制改为正方形
		if (this.type == TYPE_CIRCLE) {
			// Example: a measured size of 200x120 gives diameter 120 and radius 60, and the view
			// becomes 120x120.
			this.diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
			this.radius = this.diameter / 2;
			this.setMeasuredDimension(this.diameter, this.diameter);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so ImageView's normal drawing of the drawable is fully
		// replaced by the shapes below.
		if (this.getDrawable() == null) {
			return;
		}
		this.updateShader();
		if (this.type == TYPE_CIRCLE) {
			// Centred at (radius, radius) because onMeasure made the view square.
			canvas.drawCircle(this.radius, this.radius, this.radius, this.paint);
		} else if (this.type == TYPE_ROUND) {
			this.paint.setColor(Color.RED);
			canvas.drawRoundRect(this.rect, this.roundRadius, this.roundRadius, this.paint);
		} else if (this.type == TYPE_OVAL) {
			canvas.drawOval(this.rect, this.paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangle spans the whole view and is rebuilt only when the size changes.
		this.rect = new RectF(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * 初始化BitmapShader
	 */
	private void updateShader() {
		Drawable drawable = this.getDrawable();
		if (null == drawable) {
			return;
		}

		// For drawables that are not BitmapDrawable, toBitmap renders a new bitmap on each call,
		// so every draw allocates one.
		Bitmap bmp = this.toBitmap(drawable);
		this.shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = 1.0f;
		if (this.type == TYPE_CIRCLE) {
			// 拿到bitmap宽或高的小值
			int bSize = Math.min(bmp.getWidth(), bmp.getHeight());
			// Example: bitmap 400x300 with diameter 120 gives scale 0.4, so the bitmap becomes
			// 160x120, anchored at the top-left, and the extra width falls outside the circle.
			scale = this.diameter * 1.0f / bSize;
		} else if (this.type == TYPE_ROUND || this.type == TYPE_OVAL) {
			// Taking the larger ratio makes both dimensions cover the view: a 200x100 view over a
			// 400x100 bitmap gives max(0.5, 1.0) = 1.0.
			scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
		}
		// shader的变换矩阵，我们这里主要用于放大或者缩小
		this.matrix.setScale(scale, scale);
		// 设置变换矩阵
		shader.setLocalMatrix(matrix);
		// 设置shader
		paint.setShader(shader);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables with no intrinsic size report -1, and Bitmap.createBitmap throws
			// IllegalArgumentException for non-positive sizes.
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bmp;
		}
	}

	/**
	 * dp转px
	 */
	public int dpTodx(int dp) {
		// The cast truncates: at density 1.5, 3 dp becomes 4.5 and then 4 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
	}

	public int getType() {
		return type;
	}

	/**
	 * 设置类型，圆形/圆角矩形/椭圆
	 */
	public void setType(int type) {
		// Only requests a redraw; the square size and diameter for TYPE_CIRCLE are set in
		// onMeasure on the next layout pass.
		if (this.type != type) {
			this.type = type;
			this.invalidate();
		}
	}

	public int getRoundRadius() {
		return roundRadius;
	}

	/**
	 * 当类型为圆角矩形时，可以设置圆角大小
	 */
	public void setRoundRadius(int roundRadius) {
		// The value is in pixels and is used as both the x and y corner radius.
		if (this.roundRadius != roundRadius) {
			this.roundRadius = roundRadius;
			invalidate();
		}
	}
}
