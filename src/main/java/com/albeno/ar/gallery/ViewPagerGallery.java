/*
 * Pages through a list of local image paths of one shared type. setImgFiles makes a new
 * GalleryAdapter, whose instantiateItem stacks the picture, an optional play mark, an optional
 * caption and a progress bar in a FrameLayout. Progress bars of the pages that exist now are kept
 * by position, and setCurProgress and setProgressVisible push their state to all of them, showing
 * a bar only on the current page. Both of those calls need setImgFiles to have run first, since
 * they go to the adapter.
 */
package com.albeno.ar.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Pager of the pictures to share (image files, video thumbnails, the theme image or the link
 * image), each page with the share title as caption. Video pages carry a play mark. The current
 * page can show an upload progress bar. A tap on a page is reported with its position and type.
 */
public class ViewPagerGallery extends ViewPager {

    /**
     * A single type applies to every page of one gallery.
     */
    public enum GalleryType {
        IMAGE, VIDEO, IMAGE_THEME, LINK
    }

    public interface OnGalleryItemClickListener {
        void onItemClick(int position, GalleryType type);
    }

    private OnGalleryItemClickListener itemClickListener;
    private GalleryAdapter galleryAdapter;

    public ViewPagerGallery(Context context) {
        super(context);
        // Pages are 10 dp apart, converted to pixels.
        setPageMargin((int) (10 * getResources().getDisplayMetrics().density));
    }

    public ViewPagerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageMargin((int) (10 * getResources().getDisplayMetrics().density));
    }

    public void setOnGalleryItemClickListener(OnGalleryItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Each call replaces the adapter, so progress starts again at 0 and hidden.
     */
    public void setImgFiles(List<String> files, GalleryType type, String title) {
        galleryAdapter = new GalleryAdapter(files, type, title);
        setAdapter(galleryAdapter);
    }

    /**
     * Returns the typed adapter, which is null until setImgFiles has run.
     */
    @Override
    public GalleryAdapter getAdapter() {
        return galleryAdapter;
    }

    public void setCurProgress(int progress) {
        galleryAdapter.setCurProgress(progress);
    }

    public void setProgressVisible(boolean visible) {
        galleryAdapter.setProgressVisible(visible);
    }

    public class GalleryAdapter extends PagerAdapter {
        private List<String> files;
        private GalleryType type;
        private String title;
        /**
         * Holds entries only for pages that exist now: added in instantiateItem, removed in
         * destroyItem.
         */
        private SparseArray<ProgressBar> progressBars = new SparseArray<>();
        private int curProgress = 0;
        private boolean progressVisible = false;

        GalleryAdapter(List<String> files, GalleryType type, String title) {
            this.files = files;
            this.type = type;
            this.title = title;
        }

        /** Upload progress (0..100) shown on the current page. */
        public void setCurProgress(int progress) {
            curProgress = progress;
            updateProgressBars();
        }

        public void setProgressVisible(boolean visible) {
            progressVisible = visible;
            updateProgressBars();
        }

        private void updateProgressBars() {
            for (int i = 0; i < progressBars.size(); i++) {
                ProgressBar bar = progressBars.valueAt(i);
                bar.setProgress(curProgress);
                // Visibility is worked out again only on these calls and when a page is created:
                // with visible set and page 2 current, only the bar at key 2 is shown.
                boolean shown = progressVisible && progressBars.keyAt(i) == getCurrentItem();
                bar.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Context context = container.getContext();
            FrameLayout page = new FrameLayout(context);

            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The picture is loaded from a file path on the device.
            Glide.with(context).load(new File(files.get(position))).into(imageView);

            // On video pages a play icon is centred over the picture.
            if (type == GalleryType.VIDEO) {
                ImageView playView = new ImageView(context);
                playView.setImageResource(android.R.drawable.ic_media_play);
                page.addView(playView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }

            // An empty or null title leaves the page without a caption; otherwise white text on a
            // half-transparent black strip sits at the bottom.
            if (!TextUtils.isEmpty(title)) {
                TextView captionView = new TextView(context);
                captionView.setText(title);
                captionView.setTextColor(0xFFFFFFFF);
                captionView.setBackgroundColor(0x80000000);
                captionView.setGravity(Gravity.CENTER);
                page.addView(captionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }

            // With the maximum at 100, a progress value maps straight to percent: 45 fills 45% of
            // the bar.
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            page.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            // The bar is registered before the update so that a new page picks up the current
            // progress and visibility at once.
            progressBars.put(position, progressBar);
            updateProgressBars();

            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap calls the listener from setOnGalleryItemClickListener, so one must
                    // be set before pages are tapped.
                    itemClickListener.onItemClick(position, type);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the bar stops later updates from reaching a page that has been removed.
            progressBars.remove(position);
        }
    }
}
