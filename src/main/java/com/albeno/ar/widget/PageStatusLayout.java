/*
 * Switches a FrameLayout between its content children and one status panel that it builds itself.
 * The panel holds a progress bar, a message and a retry button. showLoading, showEmpty and
 * showError fill the panel through showStatus and hide the content, and showContent reverses this.
 * The panel is added in the constructor, before any children from the layout, so it is child 0
 * under the content; for that reason showStatus hides the content instead of relying on drawing
 * order.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitazo.ar.R;

/**
 * Wraps a page's content (its children from the layout) and shows instead of it a loading, empty
 * or error state. The error state offers a retry button.
 */
public class PageStatusLayout extends FrameLayout {
    private LinearLayout statusView;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button retryButton;
    /**
     * Empty until setEmptyText is called, so an earlier showEmpty shows a panel with no text, no
     * progress bar and no button.
     */
    private String emptyText = "";

    public PageStatusLayout(Context context) {
        super(context);
        initStatusView(context);
    }

    public PageStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStatusView(context);
    }

    public PageStatusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStatusView(context);
    }

    private void initStatusView(Context context) {
        statusView = new LinearLayout(context);
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText(R.string.btn_retry);
        statusView.addView(progressBar);
        statusView.addView(messageView);
        statusView.addView(retryButton);
        // Hidden at first, so the content shows until one of the show methods is called.
        statusView.setVisibility(View.GONE);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRetryListener(View.OnClickListener listener) {
        // The button only calls this listener, which must start the reload and call showLoading
        // itself.
        retryButton.setOnClickListener(listener);
    }

    /** The text of the empty state; returns this so that showEmpty() can follow. */
    public PageStatusLayout setEmptyText(String text) {
        emptyText = text;
        return this;
    }

    public void showLoading() {
        showStatus(true, getResources().getString(R.string.ar_title_loading), false);
    }

    public void showEmpty() {
        showStatus(false, emptyText, false);
    }

    public void showError() {
        // Every error shows the same network message, whatever its cause.
        showStatus(false, getResources().getString(R.string.msg_network_not_available), true);
    }

    public void showContent() {
        setContentVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    private void showStatus(boolean loading, String message, boolean retry) {
        setContentVisibility(View.GONE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        messageView.setText(message);
        // Only the error state shows the retry button, and only the loading state shows the
        // progress bar.
        retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Compared by reference, so every child except the panel counts as content, including
            // children added later.
            if (child != statusView) {
                child.setVisibility(visibility);
            }
        }
    }
}
