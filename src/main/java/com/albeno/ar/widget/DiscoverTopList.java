/*
 * A RelativeLayout holding two horizontal lists of ISARRandomInfo items, one for praised entries
 * and one for history, each backed by a DiscoverTopPraisedAdapter, plus a title and two enter
 * buttons. initView inflates the shared layout and wires up the lists and buttons. The public
 * methods let a host replace each list's contents, toggle section visibility and reach the inner
 * views. The enter buttons call back into HomeActivity, so the view must be created with that
 * activity as its Context.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.adapter.DiscoverTopPraisedAdapter;
import com.albeno.sdk.model.ISARRandomInfo;

import java.util.List;

public class DiscoverTopList extends RelativeLayout {
    private TextView titleView;
    private RelativeLayout rootLayout;

    private RelativeLayout praisedLayout;// end for praised icon's layout.
    private RelativeLayout historyLayout;// end for history icon's layout.
    private ImageButton praisedButton;   // end for go to see discover top for praise activity's button.
    private ImageButton historyButton;   // end for go to see discover top for history activity's button.

    private RelativeLayout bottomLayout;       // end for title and top enter button.
    private RelativeLayout praisedListLayout;  // end for praised list.
    private RelativeLayout historyListLayout;  // end for history list.

    private HorizontalListView praisedListView;
    private HorizontalListView historyListView;
    /**
     * Both lists use the same adapter class, told apart only by the code passed at construction.
     */
    private DiscoverTopPraisedAdapter praisedAdapter;
    private DiscoverTopPraisedAdapter historyAdapter;

    public DiscoverTopList(Context context) {
        super(context);

        initView(context);
    }

    public DiscoverTopList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView(context);
    }

    /**
     * Runs once from each constructor; a further call would add a second inflated copy of the
     * layout.
     */
    public void initView(final Context context) {
        final LayoutParams layoutParam =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the layout's own root layout parameters are dropped; the
        // explicit MATCH_PARENT width and WRAP_CONTENT height passed to addView take their place.
        rootLayout =
                (RelativeLayout)(LayoutInflater.from(context).inflate(R.layout.inc_discover_top_list, null));
        addView(rootLayout, layoutParam);

        // These lookups must come after addView, because findViewById on this view only searches
        // views already attached beneath it.
        titleView = (TextView)findViewById(R.id.tv_discover_bottom_list_title);
        praisedButton = (ImageButton)findViewById(R.id.ib_discover_top_praised_enter);
        historyButton = (ImageButton)findViewById(R.id.ib_discover_top_history_enter);
        praisedLayout = (RelativeLayout)findViewById(R.id.rl_discover_top_praised);
        historyLayout = (RelativeLayout)findViewById(R.id.rl_discover_top_history);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_discover_top_bottom);
        praisedListLayout = (RelativeLayout)findViewById(R.id.rl_discover_top_praised_list);
        historyListLayout = (RelativeLayout)findViewById(R.id.rl_discover_top_history_list);
        praisedListView = (HorizontalListView)findViewById(R.id.horizon_listview_top_praised);
        historyListView = (HorizontalListView)findViewById(R.id.horizon_listview_top_history);

        // praise list adapter.
        praisedAdapter = new DiscoverTopPraisedAdapter(context, 3002);
        historyAdapter = new DiscoverTopPraisedAdapter(context, 3003);
        // praised list view set up adapter.
        praisedListView.setAdapter(praisedAdapter);
        praisedAdapter.notifyDataSetChanged();
        // history list view set up adapter.
        historyListView.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        // The enter buttons open the whole praised (3002) and history (3003) lists.
        praisedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).onPraisedItemClicked(null, 3002);
            }
        });
        // Both listeners cast the Context to HomeActivity at click time, so with any other Context
        // a click throws ClassCastException.
        historyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).onPraisedItemClicked(null, 3003);
            }
        });
    }

    /**
     * Only clears the adapters; unlike the add methods, it does not call notifyDataSetChanged
     * itself.
     */
    public void clearDiscoverTopListData(){
        praisedAdapter.clearData();

        historyAdapter.clearData();
    }

    /**
     * Replaces rather than appends: old items are cleared before the new list is added and the
     * view refreshed, so an empty list leaves the praised list empty.
     */
    public void addDiscoverPraiseList(List<ISARRandomInfo> praiseList) {
        // add all data.
        praisedAdapter.clearData();

        praisedAdapter.addItemLast(praiseList);

        // notify data set change.
        praisedAdapter.notifyDataSetChanged();
    }

    /**
     * Same replace-then-refresh steps as the praised list, applied to the history adapter.
     */
    public void addDiscoverHistoryList(List<ISARRandomInfo> historyList) {
        // add all data.
        historyAdapter.clearData();

        historyAdapter.addItemLast(historyList);

        // notify data set change.
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE and shows or hides the whole history
     * section.
     */
    public void updateDiscoverHistoryLayout(int visibility) {
        historyLayout.setVisibility(visibility);
    }

    public void updateDiscoverPraiseLayout(int visibility) {
        praisedLayout.setVisibility(visibility);
    }

    public void updateTopBottomTitleLayout(int visibility){
        bottomLayout.setVisibility(visibility);
    }

    /**
     * The getters hand out the inner views so a host can attach listeners or animate them; a new
     * click listener on an enter button replaces the one set in initView.
     */
    public ImageButton getTopPraisedButton() {
        return praisedButton;
    }

    public ImageButton getTopHistoryButotn() {
        return historyButton;
    }

    public RelativeLayout getTopPraisedListLayout() {
        return praisedListLayout;
    }

    public RelativeLayout getTopHistoryListLayout() {
        return historyListLayout;
    }

    public HorizontalListView getTopHistoryListViewLayout() {
        return historyListView;
    }

    public HorizontalListView getTopPraisedListViewLayout() {
        return praisedListView;
    }

    /**
     * resId must be a string resource id.
     */
    public void updateTopListTitle(int resId) {
        titleView.setText(resId);
    }
}//end class.
