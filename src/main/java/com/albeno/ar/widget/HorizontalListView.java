/*
 * Shows each adapter item as a child of one horizontal LinearLayout inside the scroll view.
 * setAdapter moves the data observer to the new adapter and builds the row from empty. After that,
 * each onChanged or onInvalidated refills the row in place through fillItems.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of the adapter's views. Every item gets a view (no recycling); on a
 * data change the existing views are handed back to the adapter as convertViews.
 */
public class HorizontalListView extends HorizontalScrollView {
    private LinearLayout itemLayout;
    private ListAdapter adapter;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            // Without this, the old adapter would keep refilling this row with its own items.
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        // newAdapter must not be null, because it is dereferenced here.
        adapter.registerDataSetObserver(dataObserver);
        // Clearing first keeps views from the previous adapter from being offered as convertViews
        // to the new one.
        itemLayout.removeAllViews();
        fillItems();
    }

    private void fillItems() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The view already at slot i is offered for reuse; slots past the current child count
            // get null.
            View oldView = i < itemLayout.getChildCount() ? itemLayout.getChildAt(i) : null;
            View view = adapter.getView(i, oldView, itemLayout);
            // A different view replaces the one at slot i, while a view that was returned
            // unchanged stays in place, now rebound.
            if (view != oldView) {
                if (oldView != null) {
                    itemLayout.removeViewAt(i);
                }
                itemLayout.addView(view, i);
            }
        }
        // Drops trailing children when the data has shrunk; for example, 5 children with count 3
        // removes the views at index 3 and then index 4.
        while (itemLayout.getChildCount() > count) {
            itemLayout.removeViewAt(count);
        }
    }
}
