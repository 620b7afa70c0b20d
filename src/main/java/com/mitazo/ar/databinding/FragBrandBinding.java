/*
 * Binds the brand page layout by looking up each view by id when constructed. The content area is
 * delegated to a nested IncDicoverContentBinding built from the content_view root. bind simply
 * wraps the constructor. setVariable returns false for every id, so this binding accepts no data
 * variables.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.ar.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** Binding of layout frag_brand. */
public class FragBrandBinding extends ViewDataBinding {
    public final AppBarLayout appbar;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Toolbar toolbar;
    public final ImageView titleIcon;
    public final TextView tvTitle;
    public final CircleImageView circleImgView;
    /**
     * Nested binding that exposes the shared status layout, refresh layout and list.
     */
    public final IncDicoverContentBinding contentView;

    public FragBrandBinding(View root) {
        super(root);
        appbar = (AppBarLayout) root.findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        titleIcon = (ImageView) root.findViewById(R.id.title_icon);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        circleImgView = (CircleImageView) root.findViewById(R.id.circle_img_view);
        contentView = IncDicoverContentBinding.bind(root.findViewById(R.id.content_view));
    }

    public static FragBrandBinding bind(View root) {
        return new FragBrandBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }
}
