// Stand-in for banner (com.youth.banner) com.youth.banner.Banner: a paged image banner over a
// ViewPager. update(list) shows one page per path (made and filled by the ImageLoaderInterface)
// and starts auto-play: every delay time (default 2000 ms) it moves to the next page, wrapping to
// the first; a touch or leaving the window pauses it. A tap on a page calls
// OnBannerListener.OnBannerClick(position).
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's Banner, the setters here return void rather than the Banner for chaining,
 * and no indicator or title views are drawn.
 */
public class Banner extends FrameLayout {
    private final ViewPager mViewPager;
    private final List<Object> mImages = new ArrayList<Object>();
    private ImageLoaderInterface mImageLoader;
    private OnBannerListener mListener;
    private int mDelayTime = 2000;

    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mImages.size() > 1) {
                // Wraps by jumping straight back to page 0 through the modulo, while the library
                // loops through extra copies of its edge pages.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImages.size());
                postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mViewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            // The library logs a transformer it cannot instantiate and goes on; this stub throws
            // instead.
            throw new IllegalArgumentException(e);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
    }

    public void update(List<?> imageUrls) {
        mImages.clear();
        mImages.addAll(imageUrls);
        mViewPager.setAdapter(new BannerAdapter());
        removeCallbacks(mPlayTask);
        postDelayed(mPlayTask, mDelayTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mPlayTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            postDelayed(mPlayTask, mDelayTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mPlayTask);
        postDelayed(mPlayTask, mDelayTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mImageLoader.createImageView(getContext());
            mImageLoader.displayImage(getContext(), mImages.get(position), view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
