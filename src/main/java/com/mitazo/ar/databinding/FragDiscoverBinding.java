/*
 * Binds the discover page layout: a title bar with back button, search field, cancel text and
 * clear icon, plus the shared list content through a nested IncDicoverContentBinding. setVariable
 * returns false for every id, so this binding takes no data variables.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;

/** Binding of layout frag_discover. */
public class FragDiscoverBinding extends ViewDataBinding {
    public final RelativeLayout rlTitle;
    public final ImageButton ibBack;
    public final EditText etSearch;
    public final TextView tvCancel;
    public final ImageView ivClear;
    public final IncDicoverContentBinding contentView;

    public FragDiscoverBinding(View root) {
        super(root);
        rlTitle = (RelativeLayout) root.findViewById(R.id.rl_title);
        ibBack = (ImageButton) root.findViewById(R.id.ib_back);
        etSearch = (EditText) root.findViewById(R.id.et_search);
        tvCancel = (TextView) root.findViewById(R.id.tv_cancel);
        ivClear = (ImageView) root.findViewById(R.id.iv_clear);
        // The content area is bound from its own include root, not from the page root.
        contentView = IncDicoverContentBinding.bind(root.findViewById(R.id.content_view));
    }

    public static FragDiscoverBinding bind(View root) {
        return new FragDiscoverBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
