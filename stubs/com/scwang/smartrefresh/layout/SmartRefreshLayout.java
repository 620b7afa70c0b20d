// Stand-in for SmartRefreshLayout 1.0.x com.scwang.smartrefresh.layout.SmartRefreshLayout: a
// pull-to-refresh / load-more container for one content child (from the layout XML). Pulling the
// content down past the header's height calls OnRefreshListener, pulling it up past the footer's
// height calls OnLoadmoreListener; finishRefresh()/finishLoadmore() slide it back. With auto
// load-more on (the default), scrolling the content to its end also starts a load-more (the
// layout sets the content's OnScrollChangeListener for that).
// setLoadmoreFinished(true) stops load-more until set back to false.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * finishRefresh and finishLoadmore close the header or footer at once in this stub, while the
 * library's no-argument forms first let the refresh or load show for about a second.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private View mContent;
    private TextView mHeader;
    private TextView mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mEnableAutoLoadmore = true;
    private boolean mLoadmoreFinished;
    private int mState = IDLE;
    private float mOffset;
    private float mDownY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                mHeader = (TextView) child;
            } else if (child instanceof ClassicsFooter) {
                mFooter = (TextView) child;
            } else {
                mContent = child;
            }
        }
        if (mContent != null) {
            mContent.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    if (mEnableAutoLoadmore && canLoadmore() && mContent.canScrollVertically(-1)
                            && !mContent.canScrollVertically(1)) {
                        startLoadmore();
                    }
                }
            });
        }
        if (mHeader == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        if (mFooter == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    public void setRefreshHeader(ClassicsHeader header) {
        removeView(mHeader);
        mHeader = header;
        mHeader.setText("下拉可以刷新");
        addView(mHeader);
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        removeView(mFooter);
        mFooter = footer;
        mFooter.setText(mLoadmoreFinished ? "全部加载完成" : "上拉加载更多");
        addView(mFooter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setEnableAutoLoadmore(boolean enable) {
        mEnableAutoLoadmore = enable;
    }

    public void setLoadmoreFinished(boolean finished) {
        mLoadmoreFinished = finished;
        mFooter.setText(finished ? "全部加载完成" : "上拉加载更多");
    }

    public boolean isRefreshing() {
        return mState == REFRESHING;
    }

    public boolean isLoading() {
        return mState == LOADING;
    }

    public void finishRefresh() {
        if (mState == REFRESHING) {
            mState = IDLE;
            mHeader.setText("下拉可以刷新");
            animateTo(0);
        }
    }

    public void finishLoadmore() {
        if (mState == LOADING) {
            mState = IDLE;
            mFooter.setText(mLoadmoreFinished ? "全部加载完成" : "上拉加载更多");
            animateTo(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mContent) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            mContent.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + mContent.getMeasuredWidth(),
                    getPaddingTop() + mContent.getMeasuredHeight());
        }
        mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        mFooter.layout(0, height, width, height + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != IDLE || mContent == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startPull(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return mState == IDLE && mContent != null;
            case MotionEvent.ACTION_MOVE:
                if (mState == IDLE) {
                    startPull(ev.getY());
                }
                if (mState == PULL_DOWN) {
                    setOffset(Math.max(0, (ev.getY() - mDownY) / 2));
                    mHeader.setText(mOffset >= mHeader.getHeight() ? "释放立即刷新" : "下拉可以刷新");
                } else if (mState == PULL_UP) {
                    setOffset(Math.min(0, (ev.getY() - mDownY) / 2));
                    mFooter.setText(-mOffset >= mFooter.getHeight() ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == PULL_DOWN) {
                    mState = IDLE;
                    if (mOffset >= mHeader.getHeight()) {
                        startRefresh();
                    } else {
                        animateTo(0);
                    }
                } else if (mState == PULL_UP) {
                    mState = IDLE;
                    if (-mOffset >= mFooter.getHeight()) {
                        startLoadmore();
                    } else {
                        animateTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startPull(float y) {
        float dy = y - mDownY;
        if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
            mState = PULL_DOWN;
            mDownY += mTouchSlop;
        } else if (dy < -mTouchSlop && canLoadmore() && !mContent.canScrollVertically(1)) {
            mState = PULL_UP;
            mDownY -= mTouchSlop;
        }
        return mState != IDLE;
    }

    private boolean canLoadmore() {
        return mState == IDLE && mEnableLoadmore && !mLoadmoreFinished && mContent != null;
    }

    private void startRefresh() {
        mState = REFRESHING;
        mHeader.setText("正在刷新...");
        animateTo(mHeader.getHeight());
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        mState = LOADING;
        mFooter.setText("正在加载...");
        animateTo(-mFooter.getHeight());
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}
