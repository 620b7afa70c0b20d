package com.albeno.ar.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Base of the waterfall lists. The lists are built on ListView; this class gives them their own
 * item click listener, which receives the list itself as the parent. T names the adapter type,
 * as AdapterView's parameter does.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

    /**
     * position counts the list's header rows, so with one header the first item is position 1.
     */
    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overloads ListView's setter. The wrapper replaces any listener set through ListView's own
     * setter, and reads mOnItemClickListener at click time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only parent is replaced. view, position and id pass through unchanged.
                mOnItemClickListener.onItemClick(PLA_AdapterView.this, view, position, id);
            }
        });
    }
}
