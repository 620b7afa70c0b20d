/*
 * Tracks which view sits at child index 0 after each layout pass, and calls the registered
 * listener's onFirstLayout whenever that view instance changes.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.albeno.sdk.util.Logger;

public class MyRecyclerView extends RecyclerView {
	private Context context;
	private View firstChild = null;
	/**
	 * Optional; when it is null, layout changes are only logged.
	 */
	private OnItemScrollChangeListener itemScrollListener;
	
	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * item滑动监听器
	 */
	public void setOnItemScrollChangeListener(OnItemScrollChangeListener itemScrollListener) {
		this.itemScrollListener = itemScrollListener;
	}

	// 第一个子元素变化时通知监听器
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Logger.LOGD("MyRecyclerView onLayout " + firstChild);
		// Compares by reference, so a different view at index 0 counts as a change; getChildAt(0)
		// returns null with no children, so becoming empty also notifies.
		if (firstChild != getChildAt(0)) {
			firstChild = getChildAt(0);
			if (itemScrollListener != null) {
				itemScrollListener.onFirstLayout();
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	/**
	 * item滑动监听器
	 */
	public interface OnItemScrollChangeListener {
		void onFirstLayout();
		void onScrolled(int dx, int dy);
		void onScrollStateChanged(int newState);
	}
}
