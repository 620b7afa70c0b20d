// Stand-in for banner (com.youth.banner) com.youth.banner.transformer.ZoomOutSlideTransformer: the
// page beside the current one is shrunk (to 85%) and faded while it slides.
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages farther than one width are left untouched here, while the library's base
        // transformer resets them and hides them with zero alpha.
        if (position < -1 || position > 1) {
            return;
        }
        float width = page.getWidth();
        float height = page.getHeight();
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = height * (1 - scale) / 2;
        float horzMargin = width * (1 - scale) / 2;
        page.setPivotX(width / 2);
        page.setPivotY(height / 2);
        page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
