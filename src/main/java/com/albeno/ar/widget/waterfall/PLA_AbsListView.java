/*
 * Makes scroll callbacks report this list rather than the underlying platform AbsListView.
 * setOnScrollListener stores the caller's listener in a field. It then installs one anonymous
 * platform listener that forwards both callbacks to that field, passing PLA_AbsListView.this and
 * the arguments unchanged.
 */
package com.albeno.ar.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Waterfall list with its own scroll listener, which receives the list itself.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        /**
         * The state constants reuse the platform values, so a state passed through by the
         * forwarding listener compares equal to these.
         */
        int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        int SCROLL_STATE_TOUCH_SCROLL = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        int SCROLL_STATE_FLING = AbsListView.OnScrollListener.SCROLL_STATE_FLING;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnScrollListener mOnScrollListener;

    public PLA_AbsListView(Context context) {
        super(context);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The field is read at each callback rather than captured. After
                // setOnScrollListener(null) the wrapper stays installed but forwards nothing, and
                // each call installs a fresh wrapper.
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
    }
}
