/*
 * Builds the views of one brand header item and fills them from a BrandBrief. The constructor
 * looks up the four text views once. bind is only a shortcut for that constructor. setVariable
 * accepts a single variable id and copies the brief's four strings straight into the views.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.albeno.ar.frag.discover.BrandBrief;
import com.mitazo.ar.BR;
import com.mitazo.ar.R;

/**
 * Binding of layout item_brand_header_brief. Its variable brief (BR.brief) fills the title,
 * detail, phone and address texts.
 */
public class ItemBrandHeaderBriefBinding extends ViewDataBinding {
    public final TextView tvBriefTitle;
    public final TextView tvBriefDetail;
    public final TextView tvTelDetail;
    public final TextView tvAddrDetail;

    public ItemBrandHeaderBriefBinding(View root) {
        super(root);
        // Each lookup runs once, here. A view missing from the layout leaves its field null, and
        // setVariable then fails when it calls setText on it.
        tvBriefTitle = (TextView) root.findViewById(R.id.tv_brief_title);
        tvBriefDetail = (TextView) root.findViewById(R.id.tv_brief_detail);
        tvTelDetail = (TextView) root.findViewById(R.id.tv_tel_detail);
        tvAddrDetail = (TextView) root.findViewById(R.id.tv_addr_detail);
    }

    public static ItemBrandHeaderBriefBinding bind(View root) {
        return new ItemBrandHeaderBriefBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Any other id is refused with false, which tells the caller this layout has no such
        // variable.
        if (variableId != BR.brief) {
            return false;
        }
        // A value of another type throws ClassCastException here. A null value passes the cast and
        // fails at getTitle.
        BrandBrief brief = (BrandBrief) value;
        tvBriefTitle.setText(brief.getTitle());
        tvBriefDetail.setText(brief.getDetail());
        tvTelDetail.setText(brief.getTel());
        tvAddrDetail.setText(brief.getAddr());
        return true;
    }
}
