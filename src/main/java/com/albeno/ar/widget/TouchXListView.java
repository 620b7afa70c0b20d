/*
 * Lets an outside handler see each touch event before the list handles it, and skip the list's own
 * handling.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.albeno.ar.widget.waterfall.PLA_AbsListView;
import com.albeno.ar.widget.waterfall.XListView;

public class TouchXListView extends XListView implements
		PLA_AbsListView.OnScrollListener {

	public TouchXListView(Context context) {
		super(context);
	}

	public TouchXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchXListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private OnScorllTouchEvent touchListener;
	public void setOnTouchScrollListener(OnScorllTouchEvent eve){
		touchListener = eve;
	}
	public interface OnScorllTouchEvent{
		public boolean onTouchScorll(MotionEvent ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handler must be set before touches arrive, because it is called with no null check;
		// returning true consumes the event.
		if (touchListener.onTouchScorll(event)) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
}
