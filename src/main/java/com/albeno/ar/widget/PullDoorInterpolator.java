/*
 * Maps animation progress onto a curve of four parabolas: the first rises from 0 to about 1, and
 * each later one dips to 0.7, 0.9 or 0.95 before returning near 1. For example, f = 1 gives n =
 * 1.1226, and 8 × 0.0791² + 0.95 ≈ 1.00.
 */
package com.albeno.ar.widget;

import android.view.animation.AnticipateInterpolator;

/**
 * 得到动画的速度
 *
 */
public class PullDoorInterpolator extends AnticipateInterpolator {
    
  private static float squareScale(float n) {
    return 8 * (n * n);
  }

  @Override
  public float getInterpolation(float f) {
    float n = 1.1226f * f;
    if (n < 0.3535f)
      return squareScale(n);
    else if (n < 0.7408f)
      return squareScale(n - 0.54719f) + 0.7f;
    else if (n < 0.9644f)
      return squareScale(n - 0.8526f) + 0.9f;
    else
      return squareScale(n - 1.0435f) + 0.95f;
  }
}
