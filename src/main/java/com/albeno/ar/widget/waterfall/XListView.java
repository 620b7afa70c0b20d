package com.albeno.ar.widget.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitazo.ar.R;

/**
 * List with a pull-to-refresh header and a load-more footer. Pulling the first row down past the
 * header height and letting go refreshes; scrolling to the footer, or tapping it, loads more.
 * The header is list position 0. With more than one column (setColumnNumber) the adapter's items
 * are laid out side by side, one row per column count.
 */
public class XListView extends PLA_AbsListView implements PLA_AbsListView.OnScrollListener {

    /**
     * Must be set before the list is touched. onTouchEvent, startRefresh and startLoadMore call it
     * without a null check.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        /** distance is the finger's vertical move since the last event, in pixels (down > 0). */
        void onListMove(float distance);
    }

    /** The header follows the finger at 1/1.8 of its move. */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * The header uses all three states. setFooterState treats anything but LOADING as NORMAL.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private IXListViewListener mListViewListener;
    /**
     * -1 means no gesture is in progress. The next event sets it from the current Y.
     */
    private float mLastY = -1;

    /** Its height is the visible part of the header; the content sits at its bottom. */
    private LinearLayout mHeaderContainer;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    /**
     * 60dp in pixels, e.g. 180 at density 3.0. It is the pull threshold, the header content height
     * and the footer height.
     */
    private int mHeaderContentHeight;

    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private int mColumnNumber = 1;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The list listens to itself. Another setOnScrollListener call replaces this and ends
        // load-more on scroll.
        setOnScrollListener(this);
        // Must come before createStateRow, which reads it for padding.
        mHeaderContentHeight = (int) (60 * getResources().getDisplayMetrics().density);

        // header: outer view (wraps) > container (visible height) > content (full height)
        LinearLayout headerView = new LinearLayout(context);
        mHeaderContainer = new LinearLayout(context);
        // As the container shrinks, the content's bottom stays in view and its top is clipped.
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        mHeaderContent = createStateRow(context);
        mHeaderProgress = (ProgressBar) mHeaderContent.getChildAt(0);
        mHeaderHint = (TextView) mHeaderContent.getChildAt(1);
        mHeaderContainer.addView(mHeaderContent,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        // Height 0 keeps the header closed until it is pulled.
        headerView.addView(mHeaderContainer,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Runs after mHeaderProgress and mHeaderHint are set, which it uses.
        setHeaderState(STATE_NORMAL);
        addHeaderView(headerView, null, false);

        LinearLayout footerView = new LinearLayout(context);
        mFooterContent = createStateRow(context);
        mFooterProgress = (ProgressBar) mFooterContent.getChildAt(0);
        mFooterHint = (TextView) mFooterContent.getChildAt(1);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(mFooterContent,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        setFooterState(STATE_NORMAL);
        // Added last, so the footer is always position getCount() - 1. onScrollStateChanged relies
        // on this.
        addFooterView(footerView, null, false);
    }

    /** A centred row of a small spinner and a hint text. */
    private LinearLayout createStateRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView hint = new TextView(context);
        // One sixth of 60dp, i.e. 10dp.
        hint.setPadding(mHeaderContentHeight / 6, 0, 0, 0);
        row.addView(hint);
        return row;
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_LOADING) {
            mHeaderHint.setText(R.string.ar_title_loading);
        } else if (state == STATE_READY) {
            mHeaderHint.setText(R.string.xlistview_header_hint_ready);
        } else {
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        }
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooterHint.setText(state == STATE_LOADING ? R.string.ar_title_loading : R.string.xlistview_footer_hint_normal);
    }

    /**
     * setAdapter reads this to decide on wrapping, and ColumnAdapter reads it on every call. Set
     * it before setAdapter and leave it.
     */
    protected void setColumnNumber(int columnNumber) {
        mColumnNumber = columnNumber;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With more than one column, list positions and click ids refer to rows, not items.
        super.setAdapter(mColumnNumber > 1 ? new ColumnAdapter(adapter) : adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the header pullable but blank. updateHeaderHeight also stops changing
        // its state.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Enabling clears a pending load, after which stopLoadMore does nothing. Disabling leaves
        // mPullLoading as it is.
        if (enable) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** While hidden, pulling the list down shows no header and does not refresh. */
    public void hideHeaderView() {
        mHeaderContainer.setVisibility(View.GONE);
    }

    public void showHeaderView() {
        mHeaderContainer.setVisibility(View.VISIBLE);
    }

    /** While hidden, the end of the list offers no load-more. */
    public void hideFooterView() {
        mFooterContent.setVisibility(View.GONE);
    }

    public void showFooterView() {
        mFooterContent.setVisibility(View.VISIBLE);
    }

    /**
     * True while no refresh or load-more is under way, i.e. between stopRefresh/stopLoadMore and
     * the next onRefresh/onLoadMore.
     */
    public boolean isNormalState() {
        return !mPullRefreshing && !mPullLoading;
    }

    public void stopRefresh() {
        // Does nothing when no refresh is running.
        if (mPullRefreshing) {
            // Cleared before resetHeaderHeight, so the header closes to 0 instead of staying at
            // full height.
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * The listener is called before the list turns busy, so its own isNormalState() check still
     * passes; the screens answer asynchronously with stopRefresh.
     */
    private void startRefresh() {
        mListViewListener.onRefresh();
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
    }

    private void startLoadMore() {
        // Only when enabled, not refreshing or loading, and the footer is shown. A repeated idle
        // scroll while loading does nothing.
        if (mEnablePullLoad && isNormalState() && mFooterContent.getVisibility() == View.VISIBLE) {
            mListViewListener.onLoadMore();
            mPullLoading = true;
            setFooterState(STATE_LOADING);
        }
    }

    private int getHeaderVisibleHeight() {
        // Reads the layout params rather than the measured height, so a change is seen before the
        // next layout.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Pushing up past closed stays at 0.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The cast truncates, e.g. a 9px move becomes 9/1.8 = 5px. Moves under 1.8px are dropped.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // READY only strictly past full height, e.g. at 181px with a 180px threshold.
            setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the header row at the top while it grows.
        setSelection(0);
    }

    /** Sets the header back to 0, or to its full height while refreshing. */
    private void resetHeaderHeight() {
        setHeaderVisibleHeight(mPullRefreshing ? mHeaderContentHeight : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture whose DOWN was never seen starts from the current Y, so its first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Called for every move, whether or not the header changes.
                mListViewListener.onListMove(deltaY);
                // Only at the top. A closed header opens only downward; an open one follows both
                // directions.
                if (mEnablePullRefresh && mHeaderContainer.getVisibility() == View.VISIBLE
                        && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // Every action but DOWN and MOVE, CANCEL included, ends the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    if (mEnablePullRefresh && isNormalState() && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        // Runs before resetHeaderHeight, so the flag it sets holds the header at
                        // full height.
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling goes on.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        // Coming to rest with the footer (the last position) on screen loads more.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Puts mColumnNumber items of the wrapped adapter into each row. Each row holds one equal-width
     * slot per column; a slot's cell is handed back to the wrapped adapter as its convertView.
     */
    private class ColumnAdapter extends BaseAdapter {
        private final ListAdapter mItems;

        ColumnAdapter(ListAdapter items) {
            mItems = items;
            // Forwards the wrapped adapter's changes, so the list re-reads its rows.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Rounds up, e.g. 7 items in 3 columns give (7+2)/3 = 3 rows. 0 items give 0.
            return (mItems.getCount() + mColumnNumber - 1) / mColumnNumber;
        }

        @Override
        public Object getItem(int row) {
            // A row stands for the item in its first cell.
            return mItems.getItem(row * mColumnNumber);
        }

        @Override
        public long getItemId(int row) {
            // Row indexes, so an id does not follow an item across data changes.
            return row;
        }

        /** The cells take their own clicks; a row itself is not clickable. */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            return false;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            // With one view type, a recycled view is always a row built here.
            LinearLayout rowView = (LinearLayout) convertView;
            if (rowView == null) {
                rowView = new LinearLayout(getContext());
                for (int column = 0; column < mColumnNumber; column++) {
                    // Width 0 with weight 1 gives every slot an equal share.
                    rowView.addView(new FrameLayout(getContext()),
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            for (int column = 0; column < mColumnNumber; column++) {
                FrameLayout slot = (FrameLayout) rowView.getChildAt(column);
                int position = row * mColumnNumber + column;
                if (position < mItems.getCount()) {
                    View oldCell = slot.getChildCount() > 0 ? slot.getChildAt(0) : null;
                    View cell = mItems.getView(position, oldCell, slot);
                    // The slot is rebuilt only when the wrapped adapter returns a new view.
                    if (cell != oldCell) {
                        slot.removeAllViews();
                        slot.addView(cell);
                    }
                    slot.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the other cells at column width. E.g. 7
                    // items in 3 columns: the last row has one cell and two blank slots.
                    slot.setVisibility(View.INVISIBLE);
                }
            }
            return rowView;
        }
    }
}
