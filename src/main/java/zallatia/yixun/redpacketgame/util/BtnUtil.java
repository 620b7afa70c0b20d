/*
 * Throttles clicks through one shared timestamp and adds a press-shrink effect to views. The
 * effect calls scaleTo, which uses the view's scale properties or, on older platforms, resizes its
 * layout params.
 */
package zallatia.yixun.redpacketgame.util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class BtnUtil {
	private static long lastClickTime = 0;

	/**
	 * lastClickTime is shared by all callers and moves only on an accepted click: after an accept
	 * at 1000 ms, a call at 1300 returns true and one at 1450 returns false.
	 */
	public static synchronized boolean isClickInvalid() {
		boolean invalid = true;

		if (System.currentTimeMillis() - lastClickTime < 400) {
			invalid = true;
		} else {
			lastClickTime = System.currentTimeMillis();
			invalid = false;
		}

		return invalid;
	}

	public static void setClickZoomEffect(View view) {
		if (view != null) {
			view.setOnTouchListener(new View.OnTouchListener() {
				boolean scaledOut = false;
				Rect bounds = new Rect(); // 坐标位置
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						BtnUtil.scaleTo(v, 0.7f);
						break;
					case MotionEvent.ACTION_MOVE:
						if (bounds.isEmpty()) {
							v.getDrawingRect(bounds);
						}
						if (!bounds.contains((int) event.getX(),
								(int) event.getY())) {
							BtnUtil.scaleTo(v, 1.0f);
							scaledOut = true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// A move outside the view already restored full size, so release only
						// clears the flag.
						if (scaledOut) {
							scaledOut = false;
						} else {
							BtnUtil.scaleTo(v, 1.0f);
						}
						break;
					default:
						break;
					}

					return false;
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public static void scaleTo(View v, float scale) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setScaleX(scale);
			v.setScaleY(scale);
		} else {
			float current = 1.0f;
			if (v.getTag(Integer.MIN_VALUE) != null) {
				current = (Float) v.getTag(Integer.MIN_VALUE);
			}
			ViewGroup.LayoutParams param = v.getLayoutParams();
			// The last applied scale, kept in the tag, is divided out first: width 200 at 0.7
			// becomes 140, and 140 / 0.7 * 1.0 restores 200.
			param.width = (int) (param.width / current * scale);
			param.height = (int) (param.height / current * scale);
			v.setTag(Integer.MIN_VALUE, scale);
		}
	}
}
