package com.yixun.chime.widge;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of spacing pixels in a grid of spanCount columns: between the columns, at both sides
 * and below every item. An item spanning several columns gets the gaps of its outer columns.
 */
public class SpaceGridDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public SpaceGridDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Needs a GridLayoutManager. Any other layout manager's params throw ClassCastException
        // here.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = params.getSpanIndex();
        int lastColumn = column + params.getSpanSize() - 1;
        // For example, spacing 12 and spanCount 3 give left/right 12/4, 8/8 and 4/12, so every gap
        // between columns is 12.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (lastColumn + 1) * spacing / spanCount;
        outRect.bottom = spacing;
    }
}
