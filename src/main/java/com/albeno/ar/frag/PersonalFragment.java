/*
 * Screen showing one author's icon and a two-column staggered grid of that author's works, with
 * pull-to-refresh, load-more and a retry panel. The author id is read from the HomeActivity host
 * in onActivityCreated. loadAuthor resets paging and view state and starts loadData with type
 * 2000, which fetches a page on ISARThreadPool and, once that fetch is done, queues a 2001 fetch.
 * Each result or failure is posted to mHandler with the load type in arg1. The handler replaces or
 * appends to infoList, which the MultiTypeAdapter renders directly, and ends the refresh or
 * load-more spinner. offset, loadedCount and personalInfo are written by the worker and read by
 * the handler.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.frag.find.DiscoverBriefViewBinder;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.GlideUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.ViewUtils;
import com.albeno.ar.viewutil.event.OnClick;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.sdk.model.ISARPersonalInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * @brief 个人作品展示的界面
 */
public class PersonalFragment extends BaseFragment {

    /**调试使用 **/
    private final static String     TAG = PersonalFragment.class.getSimpleName();

    /**
     * Created in setupViews and backed by infoList itself, so list changes show once
     * notifyDataSetChanged runs.
     */
    private MultiTypeAdapter        adapter = null;                                          // 适配器
    /**
     * Start index of the next page request: reset to 0 for types 2000 and 2001, advanced by each
     * non-empty page on the worker, and re-synced to infoList.size() by the handler.
     */
    private int                     offset  = 0;                                             // 请求新数据的偏移量
    /**
     * Works received since the last resetState; showLoadState only checks whether it is zero.
     */
    private int                     loadedCount = 0;
    private int                     pageSize= 10;                                            // 每页加载
    /**
     * Stays "" until onActivityCreated reads it from the host.
     */
    private String                  authorId = "";                                           // 作者ID
    /**
     * Changed only on the main thread (mHandler), where the adapter reads it.
     */
    private LinkedList<ISARRandomInfo>     infoList = new LinkedList<>();
    /**
     * Set by the worker from the API result and read by the handler for MSG_LOAD_AUTHOR.
     */
    private ISARPersonalInfo            personalInfo = null;

    @ViewInject(R.id.rl_frag_home_personal)
    private RelativeLayout          homeLayout;

    @ViewInject(R.id.srl_personal_work_content)
    private SmartRefreshLayout      refreshLayout;           // 刷新包裹控件

    @ViewInject(R.id.rv_personal_work_content)
    private RecyclerView            recyclerView;            // 列表

    @ViewInject(R.id.bg_page_load_failed)
    private RelativeLayout          failedLayout;

    @ViewInject(R.id.pgb_personal_work_load)
    private EyegicLoadImageView     loadingView;             // 正在加载控件

    @ViewInject(R.id.civ_personal_page_icon)
    private CircleImageView         authorIcon;

    private View                    rootView;


    /**
     * @brief onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation, injection and setup run once per fragment; later calls return the cached
        // rootView.
        if(null == rootView){
            // Passing the same value as flags and mask turns FLAG_FORCE_NOT_FULLSCREEN on; it is
            // applied again each time the fragment is shown.
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            rootView = inflater.inflate(R.layout.act_personal_page, null);
            ScreenUtils.setTranslucentStatus(getActivity(), rootView.findViewById(R.id.rl_personal_page_title));
            ViewUtils.inject(this, rootView);
            // setupViews uses injected fields, so it must come after inject.
            setupViews();
            initDiscoverFragmentAnimation(homeLayout);
        }
        return rootView;
    }

    /**
     * @brief onActivityCreated
     *
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity()!=null){
            // Needs a HomeActivity host; without an activity authorId stays "" and that id is
            // still loaded.
            authorId = ((HomeActivity)getActivity()).getAuthorId();
        }
        Logger.LOGD(TAG + " onCreate editorId=" + authorId);
        loadAuthor(authorId);
    }

    @OnClick(R.id.rl_category_title_ret)
    private void onRetBtnClick(View v){
        getActivity().onBackPressed();
    }

    /**
     * @brief setupViews
     */
    private void setupViews() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setAccentColorId(R.color.black_gray).setSpinnerStyle(SpinnerStyle.Translate));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setAccentColorId(R.color.black_gray).setSpinnerStyle(SpinnerStyle.Translate));
        // Pull-down loads type 2001: restart at offset 0 and replace the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData(2001, authorId);
            }
        });
        // Pull-up loads type 2002: continue from offset and append.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadData(2002, authorId);
            }
        });

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops items from being moved between the two spans to fill gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE); // 不移动
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter();
        adapter.register(ISARRandomInfo.class, new DiscoverBriefViewBinder());
        // The adapter holds infoList itself, not a copy.
        adapter.setItems(infoList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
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
        Logger.LOGD(TAG + " onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs while the fragment is hidden in its host; the animation and window
        // flag are applied only when it is visible.
        if (isHidden()) {
            Logger.LOGD(TAG + " personal is hidden.");
        } else {
            showDiscoverFragmentAnimation();
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            showDiscoverFragmentAnimation();
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @OnClick(R.id.tv_page_failed_refresh)
    private void onRefreshClick(View view){
        // Ignores the tap when BtnUtil.isClickValid() rejects it.
        if (!BtnUtil.isClickValid()){
            return;
        }
        // Swaps the failure panel for the loading view, then retries as a first load, which also
        // queues a refresh.
        failedLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadData(2000,authorId);
    }

    /**
     * Touches views, so it runs on the main thread; infoList is emptied here without notifying the
     * adapter, and the next MSG_LOAD_SUC notifies it.
     */
    private void resetState(){
        offset = 0;
        loadedCount = 0;
        refreshLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        infoList.clear();
    }

    /** 加载作者的信息 **/
    private void loadAuthor(String authorId){
        // 加载作者
        resetState();
        loadData(2000,authorId);
    }

    private void appendItems(List<ISARRandomInfo> current, int type) {
        Logger.LOGD(TAG + " addItemLast " + current.size() + ", mInfoList.size=" + infoList.size() + ",cacheType=" + type);

        // Only type 2 changes infoList; any other value leaves it as is. New items are skipped
        // when contains() finds an equal one: e.g. three incoming items with one already present
        // add two.
        switch (type) {
        case 2:
            for (ISARRandomInfo newInfo : current) {
                if (!infoList.contains(newInfo)) {
                    infoList.add(newInfo);
                }
            }
            break;
        default:
            break;
        }
        Logger.LOGD(TAG + " addItemLast " + current.size() + ", mInfoList.size=" + infoList.size());
    }


    /**
     * @brief loadData
     * @param type 2000 first load, 2001 pull down refresh, 2002 load more
     */
    private void loadData(final int type, final String editorId) {

        // The whole request, including the follow-up refresh decision, runs on the pool.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                Logger.LOGD(TAG+" loadData type :"+type+",editorId="+editorId);
                if(editorId == null){
                    mHandler.obtainMessage(MSG_LOAD_FAILED, type, 0).sendToTarget();
                }

                // firstLoad is true only for type 2000 and is passed to doGetPersonalInfo as its
                // last argument.
                boolean firstLoad = false;
                if (type == 2000) {
                    firstLoad = true;
                } else {
                    firstLoad = false;
                }

                // Types 2000 and 2001 start from index 0; 2002 continues from the current offset.
                if (type == 2000 || type == 2001) {
                    offset = 0;
                }

                List<Object> result = getApp().getApi().doGetPersonalInfo(offset,pageSize,editorId,
                        mLocale.getLanguage(), firstLoad);
                List<ISARRandomInfo> randomInfos = null;
                if(result!=null){
                    // The result holds the author info at index 0 and the works list at index 1;
                    // when it is null, personalInfo keeps its previous value.
                    personalInfo = (ISARPersonalInfo)result.get(0);
                    randomInfos = (List<ISARRandomInfo>)result.get(1);
                    Logger.LOGD(TAG+" loadData person="+personalInfo.getmEditorId());
                    Logger.LOGD(TAG+" loadData randomList size="+randomInfos.size());
                }

                if(personalInfo!=null){
                    if(type != 2002){
                        // The author header is refreshed by the first (cache) load and by refresh,
                        // not by load more.
                        mHandler.obtainMessage(MSG_LOAD_AUTHOR).sendToTarget();
                    }
                }

                // A non-empty page advances offset and loadedCount by its size, e.g. offset 10
                // plus 7 items gives 17, and is posted as MSG_LOAD_SUC with arg1 = type and arg2 =
                // 2; an empty or null page goes to showLoadState.
                if (randomInfos != null) {
                    if (randomInfos.size() > 0) {
                        offset += randomInfos.size();
                        loadedCount += randomInfos.size();
                        mHandler.obtainMessage(MSG_LOAD_SUC, type, 2, randomInfos).sendToTarget();
                    } else {
                        showLoadState(type);
                    }
                } else {
                    // 加载失败
                    showLoadState(type);
                }

                // The condition holds exactly when type is 2000; whatever that load returned, a
                // 2001 load from offset 0 is queued as a new task, with firstLoad false.
                if (firstLoad && type == 2000) {
                    loadData(2001,editorId);
                }
            }
        });
    }

    private void showLoadState(int type) {
        // With nothing loaded yet the failure panel is shown; otherwise the list stays and only
        // the spinner is stopped, e.g. a load-more that returns no items after 20 are shown posts
        // MSG_REFRESH_RELEASE.
        if (loadedCount == 0) {
            mHandler.obtainMessage(MSG_LOAD_FAILED, type, 2).sendToTarget();
        } else {
            mHandler.obtainMessage(MSG_REFRESH_RELEASE, type, 2).sendToTarget();
        }
    }


    /** 消息池 **/
    public static final int          MSG_LOAD_SUC         = 1003;             // 加载成功
    public static final int          MSG_LOAD_FAILED      = 1004;             // 加载失败
    public static final int          MSG_LOAD_AUTHOR      = 1007;             // 加载作者信息
    public static final int          MSG_REFRESH_RELEASE   = 1014;            // 结束刷新或加载更多

    /**
     * Bound to the looper of the thread that constructs the fragment; every message from loadData
     * is handled here, where views and infoList are changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.LOGD(TAG+" handleMessage what="+msg.what);
            switch (msg.what) {
                case MSG_LOAD_SUC:
                {
                    loadingView.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    // loadData always posts 2 here, so the offset re-sync below runs on every
                    // success.
                    int cacheType = msg.arg2;
                    // 添加作品到列表
                    List<ISARRandomInfo> randomInfos = (List<ISARRandomInfo>) msg.obj;
                    // Types 2000 and 2001 replace the whole list; 2002 appends through
                    // appendItems, which drops duplicates.
                    if (msg.arg1 == 2000 || msg.arg1 == 2001) {
                        infoList.clear();
                        infoList.addAll(randomInfos);
                    } else if (msg.arg1 == 2002) {
                        appendItems(randomInfos, 2);
                    }
                    // Only 2001 and 2002 have a spinner to stop; for 2000 the loading view hidden
                    // above is the indicator.
                    if (msg.arg1 == 2001) {
                        refreshLayout.finishRefresh();

                    } else if (msg.arg1 == 2002) {
                        refreshLayout.finishLoadmore();
                    }
                    adapter.notifyDataSetChanged();

                    if (cacheType == 0 || 2 == cacheType) {
                        // Re-syncs offset to the list size, e.g. if the worker moved offset to 20
                        // but one duplicate was dropped, leaving 19 items, offset becomes 19.
                        offset = infoList.size();
                    }
                    break;
                }
                // Hides the list even if it holds items; showLoadState sends this only while
                // loadedCount is zero.
                case MSG_LOAD_FAILED:
                    loadingView.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    break;

                case MSG_LOAD_AUTHOR:
                    // 设置作者的信息
                    if(!TextUtils.isEmpty(personalInfo.getmEditorLogo())){
                        GlideUtil.loadAuthorIcon(authorIcon, personalInfo.getmEditorLogo());
                    }else{
                        authorIcon.setImageResource(R.drawable.author_icon);
                    }
                    break;

                case MSG_REFRESH_RELEASE:
                    // Leaves the list and view visibility as they are; only the matching spinner
                    // is ended.
                    if (msg.arg1 == 2001) {
                        refreshLayout.finishRefresh();

                    } else if (msg.arg1 == 2002) {
                        refreshLayout.finishLoadmore();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public String getFragmentTagName() {
        // A fixed tag string, not TAG.
        return "tag_personalfragment";
    }

}
