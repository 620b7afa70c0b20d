/*
 * Builds a two-column waterfall list that has two fixed header rows, then forwards visibility,
 * title and data calls to them. The personal header is added first, so it sits above the discover
 * header. Every public method only delegates to a header, and each header keeps its own state.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.sdk.model.ISARRandomInfo;

import java.util.List;

/**
 * Two-column XListView whose header rows are the author card (PersonalTopList) and the discover
 * strips with the list title (DiscoverTopList). The screens hide the parts they do not use.
 */
public class CXListView extends XListView {
    private PersonalTopList personalTopList;
    private DiscoverTopList discoverTopList;

    public CXListView(Context context) {
        super(context);
        initTopLists(context);
    }

    public CXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTopLists(context);
    }

    public CXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTopLists(context);
    }

    private void initTopLists(Context context) {
        setColumnNumber(2);
        personalTopList = new PersonalTopList(context);
        discoverTopList = new DiscoverTopList(context);
        // A null data object and isSelectable false keep both header rows from acting as list
        // items; because every constructor adds them, screens can only hide them, never remove
        // them.
        addHeaderView(personalTopList, null, false);
        addHeaderView(discoverTopList, null, false);
    }

    public void updatePersonalTopLayout(int visibility) {
        personalTopList.updateTopListRl(visibility);
    }

    public void updateDiscoverHistoryLayout(int visibility) {
        discoverTopList.updateDiscoverHistoryLayout(visibility);
    }

    public void updateDiscoverPraiseLayout(int visibility) {
        discoverTopList.updateDiscoverPraiseLayout(visibility);
    }

    /**
     * Takes an int resource id rather than text and passes it on unchanged.
     */
    public void updateDiscoverTopListTitle(int strRes) {
        discoverTopList.updateTopListTitle(strRes);
    }

    public void addDiscoverPraiseList(List<ISARRandomInfo> praiseList) {
        discoverTopList.addDiscoverPraiseList(praiseList);
    }

    public void addDiscoverHistoryList(List<ISARRandomInfo> historyList) {
        discoverTopList.addDiscoverHistoryList(historyList);
    }

    /**
     * Clears only the discover header's data and leaves the personal header as it is.
     */
    public void clearDiscoverViewData() {
        discoverTopList.clearDiscoverTopListData();
    }
}
