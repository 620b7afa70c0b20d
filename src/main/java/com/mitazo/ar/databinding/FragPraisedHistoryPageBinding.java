/*
 * Binds the praised-history page layout: a title bar with back button and title text, plus the
 * shared list content through a nested IncDicoverContentBinding. setVariable returns false for
 * every id, so no data variables are accepted.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;

/** Binding of layout frag_praised_history_page. */
public class FragPraisedHistoryPageBinding extends ViewDataBinding {
    public final RelativeLayout rlTitle;
    public final ImageButton ibBack;
    public final TextView tvTitle;
    public final IncDicoverContentBinding contentView;

    public FragPraisedHistoryPageBinding(View root) {
        super(root);
        rlTitle = (RelativeLayout) root.findViewById(R.id.rl_title);
        ibBack = (ImageButton) root.findViewById(R.id.ib_back);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        // Reuses the same content binding as the brand and discover pages.
        contentView = IncDicoverContentBinding.bind(root.findViewById(R.id.content_view));
    }

    public static FragPraisedHistoryPageBinding bind(View root) {
        return new FragPraisedHistoryPageBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
