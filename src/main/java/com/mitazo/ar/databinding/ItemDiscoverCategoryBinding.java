/*
 * Holds the title text of one discover category item, found once in the constructor. Callers set
 * the text directly because nothing is bound.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.mitazo.ar.R;

/** Binding of layout item_discover_category. */
public class ItemDiscoverCategoryBinding extends ViewDataBinding {
    public final TextView title;

    public ItemDiscoverCategoryBinding(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.title);
    }

    public static ItemDiscoverCategoryBinding bind(View root) {
        return new ItemDiscoverCategoryBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is refused, since there are none to set.
        return false;
    }
}
