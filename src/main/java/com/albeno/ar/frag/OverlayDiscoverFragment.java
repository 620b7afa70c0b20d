/*
 * Shows a discover overlay: a two-column waterfall of ISARRandomInfo items fetched in pages from
 * the app API, a header that switches between normal, full-screen and search-input layouts, a
 * looping background video on a TextureView and a blurred bottom image. Network and bitmap work
 * runs on ISARThreadPool. Results reach the UI through the handler, which first runs a posted list
 * edit and then receives a 1003, 1004 or 1014 status message. loadOffset, resultCount and
 * searchMode are shared by the worker tasks and the UI callbacks, and starting or cancelling a
 * search resets them before loadData runs. Header changes all go through updateTitleState, which
 * also drives GestureView, the searching flag and the ScreenStateListener.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.frag.find.DiscoverBriefViewBinder;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.ViewUtils;
import com.albeno.ar.viewutil.event.OnClick;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.GestureView;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 *
 * Overlay Fragment for Discover
 *
 */
public class OverlayDiscoverFragment extends BaseFragment implements
        TextureView.SurfaceTextureListener, TextView.OnEditorActionListener, GestureView.OnScrollListener {

    private static final String TAG = OverlayDiscoverFragment.class.getSimpleName();
    /**
     * Receives onFullScreen or onNormalScreen from updateTitleState; while it is null,
     * updateTitleState also leaves the searching flag unchanged.
     */
    private ScreenStateListener                                             screenStateListener;
    private InputMethodManager                                              inputMethodManager;
    /**
     * Created lazily when the video surface first becomes available and set back to null when that
     * surface is destroyed, so code outside those callbacks checks it for null.
     */
    private MediaPlayer                                                     mediaPlayer;

    @ViewInject(R.id.ib_home_overlay_find_return)
    private ImageButton                                                     returnButton;
    @ViewInject(R.id.ib_home_overlay_find_search)
    private ImageButton                                                     searchButton;
    @ViewInject(R.id.tv_home_overlay_find_cancel)
    private TextView                                                        cancelTextView;
    @ViewInject(R.id.tv_home_overlay_find_title)
    private TextView                                                        titleTextView;
    @ViewInject(R.id.tv_home_overlay_find_edit)
    private EditText                                                        searchEditText;
    @ViewInject(R.id.srl_home_overlay_find_refresh)
    private SmartRefreshLayout                                              refreshLayout;
    @ViewInject(R.id.rv_home_overlay_find_content)
    private RecyclerView                                                    recyclerView;

    @ViewInject(R.id.rl_home_overlay_find_camera)
    private RelativeLayout                                                  cameraLayout;      //   进入拍照识图界面按钮

    @ViewInject(R.id.ib_home_overlay_find_pull)
    private ImageButton                                                     pullButton;

    @ViewInject(R.id.pgb_discover_load)
    private EyegicLoadImageView                                             loadImageView;
    @ViewInject(R.id.bg_page_load_failed)
    private RelativeLayout                                                  loadFailedLayout;

    @ViewInject(R.id.tv_discover_tip)
    private TextView                                                        tipTextView;
    @ViewInject(R.id.tv_frag_tip_camera_txt)
    private TextView                                                        cameraTipTextView;
    @ViewInject(R.id.tv_frag_tip_video)
    private TextureView                                                     videoTextureView;
    @ViewInject(R.id.iv_home_overlay_find_bottom)
    private ImageView                                                       bottomImageView;
    @ViewInject(R.id.fl_home_overlay_gesture)
    private GestureView                                                     gestureView;

    private View                                                            rootView;                       // layout rootView
    //   Waterfall ListView
    private MultiTypeAdapter                                                adapter;
    private StaggeredGridLayoutManager                                      layoutManager;
    /**
     * Backing list for the adapter; in this code it is only changed inside runnables posted to the
     * handler, on the main thread, and a later 1003 message notifies the adapter.
     */
    private LinkedList<ISARRandomInfo>                                      infoList      = new LinkedList<>();

    /**
     * Paging offset sent to the API: reset to 0 for types 2000 and 2001, advanced by each
     * non-empty page, then set to infoList.size() by the 1003 message so duplicates dropped in
     * appendInfos leave no gap.
     */
    private int                                                             loadOffset                  = 0;
    /**
     * Items received since the last search start or cancel; postLoadState uses zero to tell
     * "nothing at all" (1004) from "no more" (1014). Loads of type 2000 or 2001 do not reset it.
     */
    private int                                                             resultCount                 = 0;
    private int                                                             pageSize                    = 10;
    /**
     * Makes loadData call doGetSearchTheme instead of doGetRandomInfo and makes the handler pick
     * the search-result title; set by the IME search action and cleared by isNeedCancelSearch.
     */
    private boolean                                                         searchMode                  = false;
    /**
     * True while the title state is at or above TITLE_STATE_FULLSCREEN, as kept by
     * updateTitleState; the search and cancel buttons read it to choose between the two
     * search-input states.
     */
    private boolean                                                         searching                   = false;

    /**
     * The values are ordered so isFullScreen can compare them: 1001 (search input over the normal
     * header) is below 1011, and 1012 (search input over the full-screen list) is above it.
     */
    private int                                                             titleState                  = TITLE_STATE_NORMAL;
    public final static int                                                 TITLE_STATE_NORMAL          = 1000;             // Normal state
    public final static int                                                 TITLE_STATE_FULLSCREEN      = 1011;             // FullScreen state

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in rootView, so a later call returns the same hierarchy and
        // injection, listeners and the first load run only once per fragment instance.
        super.onCreateView(inflater, container, savedInstanceState);
        // 判断是否为执行onCreateView
        if (rootView == null) {
            // Inflated without a parent. Fields must be injected before initList and initViews use
            // them, and loadData(2000, null, true) fetches with forceRefresh and then chains a
            // plain reload.
            rootView = inflater.inflate(R.layout.frag_home_overlay_ar, null);

            ViewUtils.inject(this, rootView);   //  绑定控件
            initList();
            initViews();
            loadData(2000, null, true);
            updateTitleState(TITLE_STATE_NORMAL);
        }

        return rootView;
    }

    private void initViews() {
        // Cached for hideSoftInputFromWindow. The list stays hidden behind the loading indicator
        // until the first 1003 or 1004 message arrives.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        refreshLayout.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
        loadImageView.setVisibility(View.VISIBLE);

        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While the search field has focus, its text aligns left and the cancel text
                // appears; when focus is lost, both revert.
                if(b) {
                    searchEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    cancelTextView.setVisibility(View.VISIBLE);
                }else{
                    searchEditText.setGravity(Gravity.CENTER);
                    cancelTextView.setVisibility(View.GONE);
                }
            }
        });

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anima_home_camera_text);
        cameraTipTextView.startAnimation(animation);
        videoTextureView.setSurfaceTextureListener(this);
        // The video shows at half opacity; playback starts only after the surface becomes
        // available and the player has prepared.
        videoTextureView.setAlpha(0.5f);
        gestureView.setOnScrollListener(this);

        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, one sixteenth of
                // the pixels, which keeps the blur on the pool thread cheap.
                opt.inSampleSize = 4;
                Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.act_about_banner, opt);
                Bitmap blur4blur = ImageUtil.doBlur(back, 8, false);

                // The decoded source is recycled once doBlur has returned. The result goes to the
                // main thread as message 4000, which sets it as the bottom image.
                back.recycle();
                handler.obtainMessage(4000, blur4blur).sendToTarget();
            }
        });
    }

    @Override
    public String getFragmentTagName() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化瀑布流显示recyclerView
     */
    private void initList() {
        // Pull-to-refresh (2001) and load-more (2002) pass the trimmed search text, but loadData
        // only uses it while searchMode is set, so the random feed ignores it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(2001, searchEditText.getText().toString().trim(), false);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadData(2002, searchEditText.getText().toString().trim(), false);
            }
        });

        // Two vertical columns with gap handling turned off; instead, span assignments are
        // invalidated on every scroll-state change so items can be placed into columns again.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });

        //  不同的item绑定不同的 ItemViewBinder
        adapter = new MultiTypeAdapter();
        // Every item is an ISARRandomInfo drawn by DiscoverBriefViewBinder.
        adapter.register(ISARRandomInfo.class, new DiscoverBriefViewBinder());
        adapter.setItems(infoList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 处理进入拍照界面的点击事件
     */
    @OnClick(R.id.rl_home_overlay_find_camera)
    private void onCameraRLClick(View v) {
        // BtnUtil.isClickValid filters rapid repeat taps. On Wi-Fi, scan mode opens at once;
        // otherwise HomeActivity shows its connection dialog, and scan mode opens only when the
        // user continues. The casts require the host activity to be a HomeActivity.
        if (BtnUtil.isClickValid()) {
            if (ISARNetUtil.isWifiConnected(mContext)) {
                ((HomeActivity)getActivity()).doScanMode();
            } else {
                ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
                    @Override
                    public void onConnectionContinue() {
                        ((HomeActivity)getActivity()).doScanMode();
                    }
                });
            }
        }
    }

    /**
     * 处理EditView返回按钮的点击事件
     */
    @OnClick(R.id.ib_home_overlay_find_return)
    public void onRetBtnClick(View v) {
        // Leaves any search-input header by clearing searching, hiding the keyboard and returning
        // to TITLE_STATE_NORMAL; searchMode and the results on screen are not reset here.
        if (BtnUtil.isClickValid()) {
            searching = false;
            hideSoftInputFromWindow();
            updateTitleState(TITLE_STATE_NORMAL);
        }
    }

    public void hideSoftInputFromWindow() {
        // Only asks to hide the keyboard when the input method manager reports it is active; the
        // window token comes from the search field.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * 处理取消搜索文本EditView点击事件
     */
    @OnClick(R.id.tv_home_overlay_find_cancel)
    private void onCancelTvClick(View v) {
        // First drops any active search results. The current searching flag then chooses the
        // header to return to, e.g. 1012 goes back to 1011 (full-screen list) and 1001 goes back
        // to 1000 (normal).
        if (BtnUtil.isClickValid()) {
            isNeedCancelSearch();
            if (searching) {
                updateTitleState(TITLE_STATE_FULLSCREEN);
            } else {
                updateTitleState(TITLE_STATE_NORMAL);
            }
        }
    }

    /**
     *  是否需要取消搜索
     */
    public boolean isNeedCancelSearch() {
        // Returns true when a search was active and has been undone: the field is cleared, the
        // counters are reset, the list is hidden behind the loader and the random feed reloads as
        // type 2000. With no active search it does nothing and returns false.
        boolean is = true;
        if (searchMode == true) {
            searchEditText.setText("");
            searchMode = false;
            loadOffset = 0;
            resultCount = 0;
            tipTextView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE); //  开始搜索是先隐藏列表，不需要等待在显示。
            loadImageView.setVisibility(View.VISIBLE);
            // searchMode is already false at this point, so the empty keyword goes nowhere:
            // loadData calls doGetRandomInfo, which takes no keyword.
            loadData(2000, "", false);
        } else {
            is = false;
        }

        return is;
    }

    /**
     * 处理搜索按钮点击事件
     */
    @OnClick(R.id.ib_home_overlay_find_search)
    private void onSearchBtnClick(View v) {
        // Opens the search field over whichever header is showing: 1012 keeps the full-screen list
        // with paging enabled, and 1001 keeps the normal header with paging disabled.
        if (BtnUtil.isClickValid()) {
            if (searching) {
                updateTitleState(TITLE_STATE_FULLSCREEN + 1);
            } else {
                updateTitleState(TITLE_STATE_FULLSCREEN - 10);
            }
        }
    }

    /**
     * 处理页面出错中重新进入页面的重试点击事件
     */
    @OnClick(R.id.bt_page_reload)
    private void onRefreshClick(View v) {
        // Retrying from the load-failed page reloads the first page as type 2000 without forcing a
        // refresh.
        if (BtnUtil.isClickValid()) {
            loadFailedLayout.setVisibility(View.GONE);
            loadImageView.setVisibility(View.VISIBLE);
            loadData(2000, null, false);
        }
    }

    private void appendInfos(List<ISARRandomInfo> infoList, int cacheType) {
        Logger.LOGD(TAG + " addItemLast " + infoList.size() + ", mInfoList.size=" + this.infoList.size() + ",cacheType=" + cacheType);
        // Only cacheType 2 is handled; any other value is logged and leaves the list untouched.
        // Items already present by equals are skipped, e.g. 10 shown plus a page of 10 with 3
        // already shown gives 17.
        switch(cacheType)
        {
            case 2: {
                /**
                 * 这里拼接是为了避免在新加载服务器数据时出现重复而进行拼接
                 */
                for (ISARRandomInfo info : infoList) {
                    if (!this.infoList.contains(info)) {
                        this.infoList.add(info);
                    }
                }
                break;
            }
        }
        Logger.LOGD(TAG + " addItemLast " + infoList.size() + ", mInfoList.size=" + this.infoList.size());
    }

    /**
     * 加载数据初始化首页数据
     * @param type
     * @param keyword
     */
    private void loadData(final int type, final String keyword, boolean forceRefresh) {
        // Runs the request on the pool thread. Type 2000 is a first load or reload, 2001 a
        // pull-to-refresh and 2002 a load-more, and forceRefresh is passed straight to the API
        // call.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                Logger.LOGD(TAG + " loadData type :" + type);
                // Only first loads and refreshes restart at offset 0; load-more keeps the current
                // offset, e.g. 10 after one full page.
                if (type == 2000 || type == 2001) {   //  首次加载数据
                    loadOffset = 0;
                }
                /**
                 * 向API获取远程数据
                 * remoteList 远程数据集合
                 */
                List<ISARRandomInfo> remoteList;

                if (searchMode) {
                    remoteList = getApp()
                            .getApi()
                            .doGetSearchTheme(
                                    null,
                                    loadOffset,
                                    pageSize,
                                    keyword,
                                    mLocale.getLanguage(),
                                    forceRefresh);
                } else {
                    remoteList = getApp()
                            .getApi()
                            .doGetRandomInfo(
                                    null,
                                    loadOffset,
                                    pageSize,
                                    mLocale.getLanguage(),
                                    forceRefresh);
                }

                // A null list and an empty list are handled alike: postLoadState reports "nothing
                // found" or "no more", depending on resultCount.
                if (remoteList == null) {
                    postLoadState(type);
                } else {
                    if (remoteList.size() > 0) {
                        // The list edit is posted before the 1003 message, so it runs first on the
                        // main thread: 2000 and 2001 replace the whole list, and 2002 appends
                        // without duplicates.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (type == 2000 || type == 2001) { // 首次加载数据或刷数据重置mInfoList
                                    infoList.clear();
                                    infoList.addAll(remoteList);      // 将API获取的数据添加到显示列表
                                } else if (type == 2002) {
                                    appendInfos(remoteList, 2);
                                }
                            }
                        });
                        // 更新显示UI
                        loadOffset = loadOffset + remoteList.size();
                        // Both counters grow by the size of the page received here, and the 1003
                        // handler later sets loadOffset to infoList.size(). The message's arg1
                        // carries the request type and arg2 the cache type 2.
                        resultCount = resultCount + remoteList.size();
                        handler.obtainMessage(1003,
                                            type,
                                            2).sendToTarget();
                    } else {
                        postLoadState(type);
                    }
                }

                // 强制刷新的首次加载完成后，再以非强制方式加载一次
                if (forceRefresh && type == 2000) {
                    // The nested call passes forceRefresh as false, so this second load runs once
                    // and chains no further; it queues a new pool task rather than running inline.
                    loadData(2000, null, false);
                }
            }
        });
    }

    /**
     * 根据请求结果状态更新UI
     */
    private void postLoadState(int state) {
        // A resultCount of 0 means nothing has arrived since the last reset, so 1004 shows the
        // empty-search tip or the failure page. Otherwise 1014 only stops the refresh or load-more
        // spinner and keeps the current list.
        if (resultCount == 0) {
            handler.obtainMessage(1004,
                                state,
                                2).sendToTarget();
        } else {
            handler.obtainMessage(1014,
                                state,
                                2).sendToTarget();
        }
    }

    public boolean isFullScreen() {
        // True for 1011 and 1012; false for 1000 and 1001.
        return  (titleState >= TITLE_STATE_FULLSCREEN);
    }

    /**
     * update home page first view title state
     * @param state
     */
    public void updateTitleState(int state) {
        // Any int is stored and passed to GestureView, but only the four constants in the switch
        // below change views.
        titleState = state;
        gestureView.setState(titleState);   //  更新手势绑定的布局及状态

        // The searching flag is set only when a listener is registered; with no listener it keeps
        // its previous value.
        if (screenStateListener != null) {
            if (titleState >= TITLE_STATE_FULLSCREEN) {
                searching = true;
                screenStateListener.onFullScreen();
            } else {
                searching = false;
                screenStateListener.onNormalScreen();
            }
        }
        switch (state) {
            case TITLE_STATE_NORMAL: {      //  Normal菜单状态，搜索框为搜索图标文本
                // Normal header: a left-aligned title padded by 20dp, with the camera entry and
                // pull button visible and both refresh and load-more disabled, so the list cannot
                // be paged here.
                returnButton.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleTextView.setPadding(DensityUtil.dip2px(20), 0, 0, 0);
                searchEditText.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                cancelTextView.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.VISIBLE);

                /**
                 * 正常视图状态关闭Pull to refresh
                 */
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadmore(false);
                pullButton.setVisibility(View.VISIBLE);
                break;
            }
            case TITLE_STATE_FULLSCREEN: {      // 全屏列表显示状态，搜索框显示搜索图标
                // Full-screen list: the pull button and camera entry are hidden, a centred title
                // and the return button appear, and pull paging is enabled.
                pullButton.setVisibility(View.GONE);

                returnButton.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setPadding(0, 0, 0, 0);
                searchEditText.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                cancelTextView.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.GONE);

                /**
                 * 全屏状态开启Pull to refresh
                 */
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadmore(true);
                break;
            }

            case TITLE_STATE_FULLSCREEN + 1: {      // 搜索文本状态，用于搜索文本框输入，搜索框为搜索取消点击文本
                // Search input over the full-screen list; the camera entry and pull button keep
                // whatever visibility the previous state gave them.
                returnButton.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                cancelTextView.setVisibility(View.VISIBLE);

                /**
                 * 搜索API数据全屏状态开启Pull to refresh
                 */
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadmore(true);
                break;
            }

            case TITLE_STATE_FULLSCREEN - 10: {     //  Normal菜单状态，搜索文本状态，用于搜索文本框输入
                // Search input over the normal header, with paging disabled as in the normal
                // state.
                returnButton.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                cancelTextView.setVisibility(View.VISIBLE);

                /**
                 * 搜索状态关闭Pull to refresh
                 */
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadmore(false);
                break;
            }
        }
    }

    /**
     * 设置屏幕状态监听
     * @param listener
     */
    public void setScreenStateListener(ScreenStateListener listener) {
        // Stored as given; passing null stops the callbacks and also stops updateTitleState from
        // updating searching.
        screenStateListener = listener;
    }

    /**
     * Called from updateTitleState: onFullScreen for states at or above 1011, and onNormalScreen
     * for all others.
     */
    public interface ScreenStateListener{
        void onNormalScreen();
        void onFullScreen();
    }

    /**
     * 搜索编辑框搜索键监听处理
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean is = false;
        // Only the IME search action is handled and consumed; other actions return false so
        // default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the window token of the currently focused view, so a
            // view must have focus when the action arrives.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // A new search starts at offset 0 with a zeroed count, so an empty result shows the
            // empty-search tip instead of being treated as "no more".
            loadOffset = 0;
            resultCount = 0;
            searchMode = true;
            refreshLayout.setVisibility(View.GONE); //  开始搜索是先隐藏列表，不需要等待在显示。
            loadImageView.setVisibility(View.VISIBLE);
            loadData(2000, searchEditText.getText().toString().trim(), false);

            is = true;
        }
        return is;
    }

    /**
     * 初始化播放背景视频解码器
     */
    private void initMediaPlayer() {
        // Looping keeps the background clip repeating; the prepared listener starts playback once
        // prepareAsync in onSurfaceTextureAvailable completes.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        Uri localUri;
        try {
            // The clip is addressed by an android.resource URI built from the package name and the
            // raw resource id; if setDataSource throws, the exception is only printed.
            localUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.ar_show_video);
            mediaPlayer.setDataSource(getActivity(), localUri);

        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false means the error is not handled here, so MediaPlayer goes on to
                // call the completion listener.
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    // TextureView.SurfaceTextureListener start
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.LOGD(TAG + "onSurfaceTextureAvailable");
        // The player is built the first time; an existing player is reset to the idle state so it
        // can take a new surface and be prepared again.
        if (mediaPlayer == null) {
            initMediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setSurface(new Surface(surfaceTexture));
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.LOGD(TAG + "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.LOGD(TAG + "onSurfaceTextureDestroyed");
        // The player is released and nulled along with the surface, so the next available surface
        // builds a new one, and onHiddenChanged skips it until then.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
    // TextureView.SurfaceTextureListener end

    @Override
    public void onScroll() {
        // A scroll gesture on GestureView moves the header from the normal layout to the
        // full-screen list; it does nothing once the state is already 1011 or above.
        if (!isFullScreen()) {
            updateTitleState(TITLE_STATE_FULLSCREEN);
            if (screenStateListener != null) {
                screenStateListener.onFullScreen();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Pauses the background video while the fragment is hidden and resumes it when it is shown
        // again; the null checks cover the time before the surface exists and after it is
        // destroyed.
        if (hidden) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * 加入一个Handler用于处理上拉加载更多和刷新数据
     */
    @SuppressLint("HandlerLeak")
    private Handler                                                         handler = new Handler(){
        // Created without an explicit looper, so it is bound to the thread that constructs the
        // fragment, and pool tasks route all view updates through it. Messages: 1003 page loaded,
        // 1014 no more data, 1004 nothing loaded, 4000 blurred bottom bitmap.
        @Override
        public void handleMessage(Message msg) {
            Logger.LOGD(TAG + " handleMessage what="+msg.what);
            switch(msg.what)
            {
                case 1003: // 数据加载成功
                    loadImageView.setVisibility(View.GONE);
                    loadFailedLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    if (searchMode == true) {
                        titleTextView.setText(R.string.view_search_result);
                    } else {
                        titleTextView.setText(R.string.water_fall_header_find_tip);
                    }

                    // arg1 is the request type (2000, 2001 or 2002) and arg2 is the cache type;
                    // type 2000 has no spinner to finish.
                    int type = msg.arg2;
                    if (msg.arg1 == 2001) {   //  下拉刷新
                        refreshLayout.finishRefresh();

                    } else if (msg.arg1 == 2002) {   //  上拉加载
                        refreshLayout.finishLoadmore();
                    }
                    // The adapter holds infoList itself, so this notify is what makes changes
                    // posted to this handler before the message visible.
                    adapter.notifyDataSetChanged();

                    // loadData always sends 2, so after each page loadOffset becomes the list
                    // size, e.g. 17 after a load-more that dropped 3 duplicates from a page of 10
                    // onto 10.
                    if ((0 == type) || (2 == type)) {
                        loadOffset = infoList.size();
                    }
                    break;
                case 1014:  // 数据加载完毕
                    // The data already shown stays as it is; only the spinner of the matching
                    // request is stopped.
                    if (msg.arg1 == 2001) {
                        refreshLayout.finishRefresh();

                    } else if (msg.arg1 == 2002) {
                        refreshLayout.finishLoadmore();
                    }
                    break;

                case 1004:    // 未获取到数据

                    loadImageView.setVisibility(View.GONE);
                    // An empty search shows a tip in place of the list. In the random feed, an
                    // empty or failed load shows the retry page, whose button calls
                    // onRefreshClick.
                    if (searchMode) {   //  搜索数据并不存在时
                        titleTextView.setText(R.string.view_search_result);
                        tipTextView.setText(R.string.view_random_empty_search);
                        tipTextView.setVisibility(View.VISIBLE);
                        loadFailedLayout.setVisibility(View.GONE);

                    } else {  //  首页随机数据请求失败，请求网络失败
                        titleTextView.setText(R.string.water_fall_header_find_tip);
                        tipTextView.setVisibility(View.GONE);
                        loadFailedLayout.setVisibility(View.VISIBLE);
                    }

                    refreshLayout.setVisibility(View.GONE);
                    break;

                case 4000:
                    // The bitmap blurred by the pool task in initViews.
                    Bitmap out = (Bitmap) msg.obj;
                    bottomImageView.setImageBitmap(out);
                    break;

            }
        }
    };
}
