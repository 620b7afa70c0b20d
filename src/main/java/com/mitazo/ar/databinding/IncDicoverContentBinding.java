/*
 * Binds the list content reused by the brand, discover and praised-history pages: a status layout,
 * a pull-to-refresh container and the recycler view. Each page passes its content_view include
 * root to bind. setVariable rejects every id because the layout has no variables.
 */
package com.mitazo.ar.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.albeno.ar.widget.PageStatusLayout;
import com.mitazo.ar.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/** Binding of layout inc_dicover_content. */
public class IncDicoverContentBinding extends ViewDataBinding {
    public final PageStatusLayout pageStatusLayout;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    public IncDicoverContentBinding(View root) {
        super(root);
        // Lookups search under the include root passed in, so ids only need to be unique within
        // it.
        pageStatusLayout = (PageStatusLayout) root.findViewById(R.id.page_status_layout);
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    }

    public static IncDicoverContentBinding bind(View root) {
        return new IncDicoverContentBinding(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
