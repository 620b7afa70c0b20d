/*
 * Holds the title text and the RecyclerView of one discover content item, both looked up once from
 * the root. The layout binds no variables, so callers fill both views themselves.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mitazo.ar.R;

/** Binding of layout item_discover_content. */
public class ItemDiscoverContentBinding extends ViewDataBinding {
    public final TextView title;
    public final RecyclerView rvContent;

    public ItemDiscoverContentBinding(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.title);
        rvContent = (RecyclerView) root.findViewById(R.id.rv_content);
    }

    public static ItemDiscoverContentBinding bind(View root) {
        return new ItemDiscoverContentBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always false, because no variable is bound in this layout.
        return false;
    }
}
