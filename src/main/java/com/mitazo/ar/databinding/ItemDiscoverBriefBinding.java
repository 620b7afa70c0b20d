/*
 * Holds the content container, the title text and the horizontal list of one discover brief item,
 * each looked up once from the root view. The layout binds no variables, so callers fill these
 * views themselves.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.widget.HorizontalListView;
import com.mitazo.ar.R;

/** Binding of layout item_discover_brief. */
public class ItemDiscoverBriefBinding extends ViewDataBinding {
    public final RelativeLayout rlContent;
    public final TextView title;
    public final HorizontalListView hlvContent;

    public ItemDiscoverBriefBinding(View root) {
        super(root);
        rlContent = (RelativeLayout) root.findViewById(R.id.rl_content);
        title = (TextView) root.findViewById(R.id.title);
        hlvContent = (HorizontalListView) root.findViewById(R.id.hlv_content);
    }

    public static ItemDiscoverBriefBinding bind(View root) {
        return new ItemDiscoverBriefBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable is declared for this layout, so every id is refused.
        return false;
    }
}
