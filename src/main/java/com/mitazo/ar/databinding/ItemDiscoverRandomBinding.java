/*
 * Wraps the root view of one random discover item. There are no ids to look up and no variables,
 * so it only passes the root to ViewDataBinding.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout item_discover_random (no ids, no variables). */
public class ItemDiscoverRandomBinding extends ViewDataBinding {

    public ItemDiscoverRandomBinding(View root) {
        super(root);
    }

    public static ItemDiscoverRandomBinding bind(View root) {
        return new ItemDiscoverRandomBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Refuses every variable id.
        return false;
    }
}
