/*
 * Shows the user's viewing history, newest visit first, read from the DBHelper content provider
 * into a list that supports pull-to-refresh and load-more. Each load runs the query on
 * ISARThreadPool and posts the result as a Message to messageHandler. The handler then updates the
 * adapter, the loading view and the empty tip on the thread that created the fragment. The fields
 * offset and totalLoaded are shared by both sides: the worker advances them by the rows it read,
 * and the handler resets offset to the adapter size. onActivityCreated calls reloadData, which
 * clears all state and loads the first page.
 */
package com.albeno.ar.frag;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.adapter.PersonalRandomAdapter;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.widget.CXListView;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录
 */
public class HistoryFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Row offset for the next query. A refresh sets it to 0, and each successful load sets it to
     * the adapter size.
     */
    private int offset = 0;
    /**
     * Rows read since the last resetState. While it is 0, an empty or null page shows the
     * empty-history tip; otherwise the list's indicator just stops.
     */
    private int totalLoaded = 0;
    /**
     * Rows per query, written into the LIMIT clause.
     */
    private int pageSize = 10;

    //ListView
    private CXListView listView = null;
    private PersonalRandomAdapter adapter;
    private RelativeLayout homeHistoryLayout;
    private EyegicLoadImageView loadingView; // 数据加载中
    private ImageButton backButton;
    private TextView emptyTipView;


    private static final int MSG_LOADHISTORY_SUCCESS = 1003;
    private static final int MSG_LOADHISTORY_FAILD = 1004;
    private static final int MSG_ONLOAD = 1014;

    /**
     * Carried as arg1 in every message, so the handler knows whether to end the refresh header or
     * the load-more footer.
     */
    private static final int TYPE_REFRESH = 2001;
    private static final int TYPE_LOADMORE = 2002;

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so the
     * view changes below run there.
     */
    private Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Logger.LOGD("[HistoryFragment] handleMessage what=" + msg.what);
            switch (msg.what) {
            // Sent when a page came back empty or null after rows were already shown. It only ends
            // the running indicator, and for load-more also hides the footer since no new rows
            // arrived.
            case MSG_ONLOAD:
                if (msg.arg1 == TYPE_REFRESH) {
                    listView.stopRefresh();
                } else if (msg.arg1 == TYPE_LOADMORE) {
                    listView.stopLoadMore();
                    listView.hideFooterView();
                }
                break;
            case MSG_LOADHISTORY_SUCCESS:
                emptyTipView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.showHeaderView();
                listView.showFooterView();
                List<ISARRandomInfo> allData = (List<ISARRandomInfo>) msg.obj;
                // loadData always sends 0 as arg2, so this count is 0 here.
                int curcount = msg.arg2;
                if (msg.arg1 == TYPE_REFRESH) {
                    // Refreshed rows go above the current ones, and the list is redrawn only when
                    // addItemTop reports a change.
                    if (adapter.addItemTop(allData)) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopRefresh();
                } else if (msg.arg1 == TYPE_LOADMORE) {
                    listView.stopLoadMore();
                    // When addItemLast reports no change, the footer is hidden instead of
                    // redrawing.
                    if (adapter.addItemLast(allData, curcount)) {
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.hideFooterView();
                    }
                }
                // The next query starts after however many items the adapter now holds, replacing
                // the worker's own running count.
                offset = adapter.getListSize();
                break;
            // Reached only when nothing has loaded since the last reset: the list and loading view
            // are hidden and the empty-history text is shown.
            case MSG_LOADHISTORY_FAILD:
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyTipView.setText(R.string.view_random_empty_history);
                emptyTipView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        // Forces the status bar to stay visible. onHiddenChanged sets the flag again when the
        // fragment comes back from hidden.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View v = inflater.inflate(R.layout.act_history_page, null);
        // 添加状态栏填充
        ScreenUtils.setTranslucentStatus(getActivity(), v.findViewById(R.id.rl_history_page_title));
        // Views must be bound before the entry animation is set up and before onActivityCreated
        // calls reloadData.
        initViews(v);
        initDiscoverFragmentAnimation(homeHistoryLayout);
        // Page view log entry; onDestroyView logs the matching leave with "1".
        EyegicUserLog.getInstance().saveActionPage(System.currentTimeMillis() - getApp().getStartTime(), "3", "0");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, after onCreateView has bound the views that resetState and the
        // handler use.
        reloadData();
    }

    private void initViews(View v) {
        listView = (CXListView) v.findViewById(R.id.xlv_discover_bottom_list);
        adapter = new PersonalRandomAdapter(getActivity(), 3003);
        homeHistoryLayout = (RelativeLayout) v.findViewById(R.id.rl_frag_home_history);

        loadingView = (EyegicLoadImageView) v.findViewById(R.id.pgb_discover_load);
        emptyTipView = (TextView) v.findViewById(R.id.tv_discover_tip);
        backButton = (ImageButton) v.findViewById(R.id.btn_history_header_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Hides the list's personal and discover sections and sets its title to the history label.
        listView.updatePersonalTopLayout(View.GONE);
        listView.updateDiscoverHistoryLayout(View.GONE);
        listView.updateDiscoverPraiseLayout(View.GONE);
        listView.updateDiscoverTopListTitle(R.string.view_my_history);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        // Enabling both pull gestures routes them to onRefresh and onLoadMore below.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        adapter.setFocusAble(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Logs the leave entry, with the time since app start, before the view is destroyed.
        EyegicUserLog.getInstance().saveActionPage(System.currentTimeMillis() - getApp().getStartTime(), "3", "1");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The entry animation plays only when the fragment is resumed while visible. A hidden
        // fragment gets it later from onHiddenChanged.
        super.onResume();
        // 判断是否已经隐藏了，隐藏了不做如下操作
        if (isHidden()) {
            Logger.LOGD("[HistoryFragment] history is hidden.");
        } else {
            showDiscoverFragmentAnimation();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showDiscoverFragmentAnimation();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onRefresh() {
        // Returns without loading unless isNormalState() reports true, so no new load is queued
        // while the list is in any other state.
        if (!listView.isNormalState()) {
            return;
        }
        loadData(TYPE_REFRESH, null);
    }

    @Override
    public void onLoadMore() {
        if (!listView.isNormalState()) {
            return;
        }
        loadData(TYPE_LOADMORE, null);
    }

    @Override
    public void onListMove(float percent) {
        // Only logs how far the list has moved.
        Logger.LOGD("[HistoryFragment] onListMove:" + percent);
    }

    /**
     * The query runs on a pool thread, and offset and totalLoaded are updated there before the
     * result message is sent.
     */
    private void loadData(final int type, final String keywrods) {
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                Logger.LOGD("[HistoryFragment] loadData type :" + type);
                if ((type == TYPE_REFRESH)) {
                    // A refresh reads again from the newest visit, so its page is the first
                    // pageSize rows.
                    offset = 0;
                }
                // Example: after two full pages offset is 20, so this reads rows 21 to 30. A short
                // page of 4 rows moves offset to 24 and totalLoaded to 24.
                List<ISARRandomInfo> hisotryDataList = doGetHisotryData(offset, pageSize);
                if (hisotryDataList != null) {
                    if (hisotryDataList.size() > 0) {
                        offset += hisotryDataList.size();
                        totalLoaded += hisotryDataList.size();
                        Message message =
                                messageHandler.obtainMessage(MSG_LOADHISTORY_SUCCESS, type, 0, hisotryDataList);
                        messageHandler.sendMessage(message);
                    } else {
                        // With nothing loaded since the reset, an empty page means there is no
                        // history, so the failure message shows the empty tip.
                        if (totalLoaded == 0) {
                            Message message = messageHandler.obtainMessage(MSG_LOADHISTORY_FAILD, type, 0);
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = messageHandler.obtainMessage(MSG_ONLOAD, type, 0);
                            messageHandler.sendMessage(message);
                        }
                    }
                } else {
                    // A null list is treated the same way as an empty one.
                    if (totalLoaded == 0) {
                        Message message = messageHandler.obtainMessage(MSG_LOADHISTORY_FAILD, type, 0);
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = messageHandler.obtainMessage(MSG_ONLOAD, type, 0);
                        messageHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * 获取历史浏览数据
     * 
     * @param offset 起始位置
     * @param limit 条数
     * @return List<ISARRandomInfo>
     */
    public List<ISARRandomInfo> doGetHisotryData(int offset, int limit) {

        Logger.LOGD("[HistoryFragment] doGetHisotryData pos=" + offset + ",count=" + limit);
        List<ISARRandomInfo> arrList = new ArrayList<ISARRandomInfo>();

        // LIMIT and OFFSET ride in the sort-order string. Offset 10 with limit 10 gives
        // "visited_time DESC limit 10 offset 10", the 11th to 20th most recent visits.
        Cursor cursor =
                mContext.getContentResolver().query(DBHelper.CONTENT_URI, null, null, null,
                        "visited_time DESC limit " + limit + " offset " + offset);
        while (cursor.moveToNext()) {
            ISARRandomInfo randInfo = new ISARRandomInfo();

            // The author column fills companyName, and the md5 column below fills themePicMd5.
            randInfo.companyName = cursor.getString(cursor.getColumnIndex("author"));
            randInfo.cateName = cursor.getString(cursor.getColumnIndex("cateName"));
            randInfo.collectionCount = cursor.getInt(cursor.getColumnIndex("collectionCount"));
            randInfo.commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
            randInfo.height = cursor.getInt(cursor.getColumnIndex("height"));
            // isPraise is stored as an integer, and only the value 1 counts as true.
            randInfo.isPraise = cursor.getInt(cursor.getColumnIndex("isPraise")) == 1;
            randInfo.themePicMd5 = cursor.getString(cursor.getColumnIndex("md5"));
            randInfo.mediaSrc = cursor.getString(cursor.getColumnIndex("mediaSrc"));

            randInfo.resourceId = cursor.getString(cursor.getColumnIndex("resourceId"));
            randInfo.resourceTagContent =
                    cursor.getString(cursor.getColumnIndex("resourceTagContent"));
            randInfo.resourceTagTitle =
                    cursor.getString(cursor.getColumnIndex("resourceTagTitle"));

            randInfo.width = cursor.getInt(cursor.getColumnIndex("width"));
            randInfo.mEditorId = cursor.getString(cursor.getColumnIndex("editor_id"));
            randInfo.mEditorLogoUrl = cursor.getString(cursor.getColumnIndex("editor_logo"));
            randInfo.mXRotate = cursor.getInt(cursor.getColumnIndex("rotate_x"));
            randInfo.mYRotate = cursor.getInt(cursor.getColumnIndex("rotate_y"));
            randInfo.mZRotate = cursor.getInt(cursor.getColumnIndex("rotate_z"));
            randInfo.mShowResourcePic = cursor.getInt(cursor.getColumnIndex("show_resource_picture"));
            Logger.LOGD("[HistoryFragment] doGetHisotryData randInfo=" + randInfo.toString());
            arrList.add(randInfo);
        }
        // Each row has become one ISARRandomInfo in query order. The cursor is closed before the
        // list is returned.
        cursor.close();
        Logger.LOGD("[HistoryFragment] doGetHistory done");
        return arrList;

    }

    /**
     * Runs on the UI thread before a fresh load. Clearing totalLoaded lets an empty first page
     * show the empty tip again.
     */
    private void resetState() {
        offset = 0;
        totalLoaded = 0;
        // The list stays hidden and the loading view stays shown until the first handler message
        // swaps them.
        listView.setVisibility(View.GONE);
        listView.scrollTo(0, 0);
        loadingView.setVisibility(View.VISIBLE);
        adapter.clearData();
    }

    private void reloadData() {
        resetState();
        // The first page uses TYPE_LOADMORE, so its rows are appended through addItemLast to the
        // adapter that was just cleared.
        loadData(TYPE_LOADMORE, null);
    }

    @Override
    public String getFragmentTagName() {

        // Fixed tag string that names this fragment.
        return "tag_historyfragment";
    }
}
