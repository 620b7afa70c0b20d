/*
 * Shows a paged feed of items, with praised and recently viewed sections above it and a keyword
 * search box in the title bar. Loads run on the shared ISARThreadPool and report back by posting
 * numbered messages to a Handler, which updates the adapter, the tip, the loading view and the
 * failure views. listOffset and loadedCount are shared between the workers and the handler.
 * Workers advance them, the handler resyncs listOffset to the adapter's size, and resetState
 * zeroes them before each fresh search or restore. initViews builds the views in onCreateView, and
 * the first load then starts in onActivityCreated through restoreSearch. Pull-to-refresh,
 * load-more, the retry area and the search box start later loads.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Discover 主页展示的列表
 */

public class DiscoverFragment extends BaseFragment implements XListView.IXListViewListener {

    private boolean                   isResumed              = true;
    /**
     * Offset passed with the next feed or search request. Network loads advance it by each
     * non-empty response's size, and a 2001 refresh resets it to 0 on the worker. After each
     * network result the handler overwrites it with the adapter's item count.
     */
    private int                       listOffset             = 0;
    /**
     * Running total of items received from requests made with the final flag false since the last
     * resetState. While it is still 0, an empty or null response is reported as 1004 rather than
     * 1014. A 2001 refresh does not reset it.
     */
    private int                       loadedCount            = 0;
    /**
     * Page size sent with every feed and search request.
     */
    private int                       pageSize               = 10;
    private RelativeLayout            homeLayout;                    // 发现页面主布局

    private TextView                  tipView;                       // 提示用户，加载、搜索结果为空等，显示提示
    /**
     * Shown in place of the list when a non-search load reports 1004; its contact area retries
     * through onRefresh.
     */
    private RelativeLayout            loadFailedLayout;
    private RelativeLayout            contactLayout;
    private EyegicLoadImageView       loadingView;                   // loading 动画

    private ImageView                 clearButton;
    private ImageButton               backButton;
    private EditText                  searchEdit;

    private PersonalRandomAdapter     adapter;                       // 热点列表adapter
    private CXListView                listView = null;               // 热点列表
    private InputMethodManager        inputMethodManager;

    private boolean                   searchState = false;           // 当前是否处于搜索状态
    private String                    searchKeyword;

    // 热点列表相关消息：1003 加载成功，1004 列表为空，1005 点赞列表，1006 历史列表，1014 没有更多数据
    // arg1：2001 从头部刷新，2002 从尾部加载；arg2：0/2 网络数据，1/3 缓存数据
    @SuppressLint("HandlerLeak")
    private Handler                   handler = new Handler() {
        // Runs on the Looper of the thread that constructed the fragment. Worker threads in the
        // load methods only build a Message, and every view and adapter change happens here.
        @Override
        public void handleMessage(Message msg) {
            Logger.LOGD("[DiscoverFragment] handleMessage what=" + msg.what);
            switch (msg.what) {
                case 1003: {
                    // The title follows searchState at delivery time, so a result arriving after
                    // search is toggled gets the new mode's title.
                    if (searchState) {
                        listView.updateDiscoverTopListTitle(R.string.view_search_result);
                    } else {
                        listView.updateDiscoverTopListTitle(R.string.view_hot_list);
                    }
                    
                    tipView.setVisibility(View.GONE);
                    loadFailedLayout.setVisibility(View.GONE);
                    
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Header and footer are shown again here because an earlier 1004 or 1014 may
                    // have hidden them.
                    listView.showHeaderView();
                    listView.showFooterView();
                    
                    @SuppressWarnings("unchecked")
                    List<ISARRandomInfo> itemInfoList = (List<ISARRandomInfo>) msg.obj;

                    final int type = msg.arg1;
                    final int mode = msg.arg2;
                    // 2001 results go to the top and end the pull-down spinner; 2002 results are
                    // appended and end the load-more spinner. Any other type changes neither the
                    // adapter nor the spinners.
                    if (type == 2001) {
                        // The list is redrawn only when addItemTop reports true.
                        if (adapter.addItemTop(itemInfoList)) {
                            adapter.notifyDataSetChanged();
                        } else {
                            Logger.LOGD("[DiscoverFragment] handleMessage addTop not notify");
                        }
                        listView.stopRefresh();
                    } else if (type == 2002) {
                        // Both branches make the same call, and the mode is passed through to
                        // addItemLast unchanged.
                        if (1 != mode && 3 != mode) {
                            if (adapter.addItemLast(itemInfoList, mode)) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (adapter.addItemLast(itemInfoList, mode)) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        listView.stopLoadMore();
                    }

                    // For network results (mode 0 or 2), the worker's advanced offset is replaced
                    // by the adapter's size, so the next page starts after what the list holds.
                    // Cache results (mode 1 or 3) leave it alone. Example: if addItemLast appends
                    // all 10 new items to 10 existing ones, listOffset becomes 20.
                    if (0 == mode || 2 == mode) {
                        listOffset = adapter.getListSize();
                    }

                    break;
                }
                
                // In search mode an empty result clears the list and shows the empty-search tip
                // while the list stays visible. Outside search the list is hidden and the failure
                // layout is shown instead.
                case 1004: {
                    if (searchState) {
                        listView.updateDiscoverTopListTitle(R.string.view_search_result);
                        tipView.setText(R.string.view_random_empty_search);
                        
                        adapter.clearData();
                        adapter.notifyDataSetChanged();
                        
                        tipView.setVisibility(View.VISIBLE);
                        loadFailedLayout.setVisibility(View.GONE);
                        
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.hideHeaderView();
                        listView.hideFooterView();
                        
                        // 进入到该方法，表示list为空
                        final int type = msg.arg1;
                        if (type == 2001) {
                            listView.stopRefresh();
                        } else if (type == 2002) {
                            listView.stopLoadMore();
                        }
                    } else {
                        // Outside search the tip text is set but the tip itself stays hidden, so
                        // only loadFailedLayout is visible.
                        tipView.setVisibility(View.GONE);
                        loadFailedLayout.setVisibility(View.VISIBLE);
                        
                        tipView.setText(R.string.msg_network_not_available);
                        loadingView.setVisibility(View.GONE);
                        
                        listView.setVisibility(View.GONE);
                        tipView.setVisibility(View.GONE);
                        loadFailedLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                
                case 1005: {
                    // While searching, both side sections are hidden whatever the message carries.
                    if (searchState) {
                        listView.updateDiscoverHistoryLayout(View.GONE);
                        listView.updateDiscoverPraiseLayout(View.GONE);
                    } else {
                        @SuppressWarnings("unchecked")
                        List<ISARRandomInfo> list = (List<ISARRandomInfo>) msg.obj;
                        // A non-null praised list is shown even when empty, whereas the history
                        // case below also needs at least one item.
                        if (list != null) {
                            Logger.LOGD("[DiscoverFragment] praised list size=" + list.size());
                            listView.updateDiscoverPraiseLayout(View.VISIBLE);
                            listView.addDiscoverPraiseList(list);
                        } else {
                            Logger.LOGD("[DiscoverFragment] mHandler MSG_RANDOM_LOAD_PRAISED is null");
                            listView.updateDiscoverPraiseLayout(View.GONE);
                        }
                    }
                    break;
                }

                case 1006: {
                    if (searchState) {
                        listView.updateDiscoverHistoryLayout(View.GONE);
                        listView.updateDiscoverPraiseLayout(View.GONE);
                    } else {
                        @SuppressWarnings("unchecked")
                        List<ISARRandomInfo> list = (List<ISARRandomInfo>) msg.obj;
                        // The history section appears only for a non-empty list; null or empty
                        // hides it.
                        if (list != null && list.size() != 0) {
                            Logger.LOGD("[DiscoverFragment] history list size=" + list.size());
                            listView.updateDiscoverHistoryLayout(View.VISIBLE);
                            listView.addDiscoverHistoryList(list);
                        } else {
                            Logger.LOGD("[DiscoverFragment] mHandler MSG_RANDOM_LOAD_HISTORY is null");
                            listView.updateDiscoverHistoryLayout(View.GONE);
                        }
                    }
                    break;
                }

                // End of data: a refresh only stops its spinner, while a load-more also hides the
                // footer until a later 1003 shows it again.
                case 1014 : {
                    final int type = msg.arg1;
                    if (type == 2001) {
                        listView.stopRefresh();
                    } else if (type == 2002) {
                        listView.stopLoadMore();
                        listView.hideFooterView();
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps the window out of fullscreen; the same flag is set again in onResume and whenever
        // the fragment is unhidden.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Logger.LOGD("[DiscoverFragment] onCreateView");
        
        // Inflated with no parent; the framework attaches the returned view to the container after
        // onCreateView returns.
        final View view = inflater.inflate(R.layout.act_discover, null);
        ScreenUtils.setTranslucentStatus(getActivity(), view.findViewById(R.id.rl_discover_title));
        
        // initViews has to run before the animation setup and before onActivityCreated, whose
        // first load uses the views and adapter it assigns.
        initViews(view);
        initDiscoverFragmentAnimation(homeLayout);
        
        // Logs a page event with the milliseconds since the app's start time; onDestroyView makes
        // the same call with "1" instead of "0" as the last argument.
        EyegicUserLog.getInstance().saveActionPage((System.currentTimeMillis() - getApp().getStartTime()), "1", "0");
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.LOGD("[DiscoverFragment] onActivityCreated " + "mIsSearchState=" + searchState + "," + "mSearchKeyword="
                + searchKeyword + "]");
        // First load for this view: resetState, then the cached and network pages together.
        // searchKeyword is null on first creation and keeps its value if the view is rebuilt on
        // the same fragment instance.
        restoreSearch(searchKeyword);
    }

    /**
     * 初始化控件
     * 
     * @return void
     */
    private void initViews(View view) {

        // Kept for hideSoftInputFromWindow, which the back button, list movement and searches all
        // call.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 列表
        homeLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_home_discover);
        listView = (CXListView) view.findViewById(R.id.xlv_discover_bottom_list);
        // Created before any load is started, because the handler and resetState use it; it is
        // handed to the list at the end of this method.
        adapter = new PersonalRandomAdapter(getActivity(), 3001);
        
        // 提示用户
        tipView = (TextView) view.findViewById(R.id.tv_discover_tip);
        
        //  做一个类似 toast 的加载提示
        loadFailedLayout = (RelativeLayout) view.findViewById(R.id.bg_page_load_failed);
        contactLayout = (RelativeLayout) view.findViewById(R.id.rl_about_contact);
        // Tapping the contact area in the failure layout retries through onRefresh, so it still
        // depends on the list's normal-state check.
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRefresh();
            }
        });
        
        // 热点列表加载动画
        loadingView = (EyegicLoadImageView) view.findViewById(R.id.pgb_discover_load);
        
        // 搜索热点的title
        clearButton = (ImageView) view.findViewById(R.id.iv_dicover_clear);
        searchEdit = (EditText) view.findViewById(R.id.et_dicover_header_title);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                // The text is trimmed first, so whitespace-only input starts a search with an
                // empty keyword.
                String searchContent = searchEdit.getText().toString().trim();
                
                // Accepts either the IME search action or an Enter key event. Returning true for
                // every action keeps the editor from handling any action itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    startSearch(searchContent);
                }
                
                return true;
            }
        });
        
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gravity is set to left on every focus change, whether focus is gained or lost.
                searchEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        });
        
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box has text; clearing it, here or
                // through setText(""), hides the button again via this watcher.
                if (!TextUtils.isEmpty(s.toString())) {
                   clearButton.setVisibility(View.VISIBLE); 
                } else {
                   clearButton.setVisibility(View.GONE);
                }    
            }
        });
        
        clearButton.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                searchEdit.getText().clear();
            }
        });
        
        backButton = (ImageButton) view.findViewById(R.id.btn_discover_header_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the activity handles back.
                hideSoftInputFromWindow();
                getActivity().onBackPressed();
            }
        });
        // Title and side sections follow searchState, which may already be true when the view is
        // rebuilt during an active search.
        listView.updatePersonalTopLayout(View.GONE);
        if (searchState) {
            listView.updateDiscoverHistoryLayout(View.GONE);
            listView.updateDiscoverPraiseLayout(View.GONE);
            listView.updateDiscoverTopListTitle(R.string.view_search_result);
        } else {
            listView.updateDiscoverTopListTitle(R.string.view_hot_list);
        }
        // 设置监听器
        listView.setXListViewListener(this);
        // The fragment receives refresh, load-more and move callbacks, and both pull gestures are
        // enabled.
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        adapter.setFocusAble(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Paired with the page event logged in onCreateView.
        EyegicUserLog.getInstance().saveActionPage((System.currentTimeMillis() - getApp().getStartTime()), "1", "1");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, so load results still queued
        // are not delivered after destroy.
        handler.removeCallbacksAndMessages(null);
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
        super.onResume();
        isResumed = true;
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // The entrance animation runs only while the fragment is visible; a hidden fragment gets
        // it later from onHiddenChanged.
        if (this.isHidden()) {
            Logger.LOGD("[DiscoverFragment] discover is hidden.");
        } else {
            showDiscoverFragmentAnimation();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only becoming visible triggers work; hiding does nothing extra.
        if (!hidden) {
            showDiscoverFragmentAnimation();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * 滑动列表到头部时的处理
     * 
     * @return void
     */
    @Override
    public void onRefresh() {
        // Ignored unless the list reports its normal state. Otherwise it reloads the praised and
        // history sections, then the first page from offset 0 with type 2001, so results go to the
        // top. It uses the current searchKeyword, so a refresh during a search repeats that
        // search.
        if (listView.isNormalState()) {
            loadPraisedList();
            loadHistoryList();
            loadData(2001, searchKeyword, false);
        }
    }

    /**
     * 滑动列表到尾部时的处理
     * 
     * @return void
     */
    @Override
    public void onLoadMore() {
        // Requests the next page from listOffset with type 2002, so results are appended at the
        // bottom.
        if (listView.isNormalState()) {
            loadData(2002, searchKeyword, false);
        }
    }

    @Override
    public void onListMove(float moveDistance) {
        Logger.LOGD("[DiscoverFragment] onListMove:" + moveDistance);
        
        // Any list movement dismisses the keyboard.
        hideSoftInputFromWindow();
    }

    /**
     * 重置列表和加载状态
     * 
     * @return void
     */
    private void resetState() {
        // Has to precede a fresh load. Zeroing listOffset and loadedCount makes the next request
        // start at 0 and lets an empty first response become 1004. Clearing the adapter makes
        // appended results form a new list. The loading view stays up until a handler message
        // hides it.
        Logger.LOGD("[DiscoverFragment] resetState---------------");
        listOffset = 0;
        loadedCount = 0;
        listView.clearDiscoverViewData();
        listView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
        listView.scrollTo(0, 0);
        loadingView.setVisibility(View.VISIBLE);
        adapter.clearData();
    }

    /**
     * 重新加载搜索数据
     * @param keyword
     */
    private void reloadSearch(String keyword) {
        // Uses type 2002 rather than 2001 because the adapter was just emptied and the offset is
        // 0, so appending builds the list from its start.
        resetState();
        loadPraisedList();
        loadHistoryList();
        loadData(2002, keyword, false);
    }

    private void restoreSearch(String keyword) {
        // Same as reloadSearch, but goes through loadDataAll, so the flag-true page is posted
        // before the network page.
        resetState();
        loadPraisedList();
        loadHistoryList();
        loadDataAll(2002, keyword);
    }
    /**
     * 加载数据
     * @param type
     * @param keyword 搜索关键字
     * @param needLocal 是否加载缓存
     */
    private void loadData(final int type, final String keyword, final boolean needLocal) {
        // Runs on the shared pool and reads searchState when it runs, not when it is scheduled, so
        // the mode at that moment picks the search or the feed request.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {

                Logger.LOGD("[DiscoverFragment] loadData type :" + type);

                // A refresh always restarts from the first item.
                if (type == 2001) {
                    listOffset = 0;
                }

                // The flag-true path never changes listOffset or loadedCount, and it reports an
                // empty or null result as 1014, never as 1004.
                if (needLocal) {
                    List<ISARRandomInfo> list = null;
                    if (searchState) {
                        list = getApp().getApi().doGetSearchTheme(null, listOffset, pageSize, keyword,
                                mLocale.getLanguage(), true);
                    } else {
                        list = getApp().getApi().doGetRandomInfo(null, listOffset, pageSize, mLocale.getLanguage(),
                                true);
                    }

                    if (list != null) {
                        if (list.size() > 0) {
                            Message msg = handler.obtainMessage(1003, type,
                                    1, list);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage(1014, type,
                                    1);
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = handler.obtainMessage(1014, type,
                                1);
                        handler.sendMessage(msg);
                    }
                } else {
                    List<ISARRandomInfo> list_all = null;

                    if (searchState) {
                        list_all = getApp().getApi().doGetSearchTheme(null, listOffset, pageSize, keyword,
                                mLocale.getLanguage(), false);
                    } else {
                        list_all = getApp().getApi().doGetRandomInfo(null, listOffset, pageSize, mLocale.getLanguage(),
                                false);
                    }

                    // Example with pageSize 10: the first page returns 10, so offset and count
                    // become 10 and 1003 is sent. The next returns 4, so both become 14. The
                    // following returns 0 while count is 14, so 1014 ends load-more. Had the very
                    // first response been empty, count 0 would have sent 1004.
                    if (list_all != null) {
                        if (list_all.size() > 0) {
                            listOffset += list_all.size();
                            loadedCount += list_all.size();
                            Message msg = handler.obtainMessage(1003, type,
                                    0, list_all);
                            handler.sendMessage(msg);
                        } else if (loadedCount == 0) {
                            Message msg = handler.obtainMessage(1004, type,
                                    0);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage(1014, type,
                                    0);
                            handler.sendMessage(msg);
                        }
                    } else if (loadedCount == 0) {
                        Message msg = handler.obtainMessage(1004, type,
                                0);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(1014, type,
                                0);
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }
    
    /**
     * 加载数据，加载缓存和就绪
     * @param type
     * @param keyword 搜索关键字
     */
    private void loadDataAll(final int type, final String keyword) {
        // Two requests run one after the other on one worker, with the same listOffset: the
        // flag-true request posts with mode 3 and the flag-false request with mode 2. The first
        // does not advance the offset, so both ask for the same page.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            
            @Override
            public void run() {
                Logger.LOGD("[DiscoverFragment] loadData type :" + type);
                List<ISARRandomInfo> list = null;
                List<ISARRandomInfo> list_all = null;

                if (type == 2001) {
                    listOffset = 0;
                }

                if (searchState) {
                    list = getApp().getApi().doGetSearchTheme(null, listOffset, pageSize, keyword,
                            mLocale.getLanguage(), true);
                } else {
                    list = getApp().getApi().doGetRandomInfo(null, listOffset, pageSize, mLocale.getLanguage(), true);
                }

                // If this first result is empty, 1014 hides the footer; a network 1003 that
                // follows shows it again.
                if (list != null) {
                    if (list.size() > 0) {
                        Message msg = handler.obtainMessage(1003, type,
                                3, list);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(1014, type,
                                3);
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage(1014, type,
                            3);
                    handler.sendMessage(msg);
                }

                if (searchState) {
                    list_all = getApp().getApi().doGetSearchTheme(null, listOffset, pageSize, keyword,
                            mLocale.getLanguage(), false);
                } else {
                    list_all = getApp().getApi().doGetRandomInfo(null, listOffset, pageSize, mLocale.getLanguage(),
                            false);
                }

                // Same rules as the network path of loadData. Once its mode 2 message is handled,
                // listOffset becomes the adapter's size, which also counts anything the mode 3
                // batch added.
                if (list_all != null) {
                    if (list_all.size() > 0) {
                        listOffset += list_all.size();
                        loadedCount += list_all.size();
                        Message msg = handler.obtainMessage(1003, type,
                                2, list_all);
                        handler.sendMessage(msg);
                    } else if (loadedCount == 0) {
                        Message msg = handler.obtainMessage(1004, type,
                                2);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(1014, type,
                                2);
                        handler.sendMessage(msg);
                    }
                } else if (loadedCount == 0) {
                    Message msg = handler.obtainMessage(1004, type,
                            2);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(1014, type,
                            2);
                    handler.sendMessage(msg);
                }

            }
           
        });
    }
    
    /**
     * 加载喜欢的数据
     */
    public void loadPraisedList() {
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Requests the first five praised topics from offset 0 with
                // HDARConstants.APP_IMEI. The result is posted as 1005 even when null, and the
                // handler then hides the section.
                List<ISARRandomInfo> list = getApp().getApi().doGetPraiseTopics(0, 5, HDARConstants.APP_IMEI,
                        mLocale.getLanguage(), false);
                Message msg = handler.obtainMessage(1005, list);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 加载播放历史列表
     */
    private void loadHistoryList() {
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // The newest five history rows from the local provider, posted as 1006 whether or
                // not any were found.
                List<ISARRandomInfo> list = queryHistoryData(0, 5);
                Message msg = handler.obtainMessage(1006, list);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 读取历史列表数据
     * @param pos
     * @param count
     */
    private List<ISARRandomInfo> queryHistoryData(int pos, int count) {
        Logger.LOGD("[DiscoverFragment] doGetHisotryData pos=" + pos + ",count=" + count);
        List<ISARRandomInfo> infos = new ArrayList<ISARRandomInfo>();
        // The sort-order string also carries the LIMIT and OFFSET clause: queryHistoryData(0, 5)
        // sends "visited_time DESC limit 5 offset 0", which selects the five most recently visited
        // rows.
        Cursor cursor = mContext.getContentResolver().query(DBHelper.CONTENT_URI, null, null, null,
                "visited_time DESC " + "limit " + count + " offset " + pos);

        // Each row is mapped by column name; the author column fills companyName and the md5
        // column fills themePicMd5.
        while (cursor.moveToNext()) {
            ISARRandomInfo randInfo = new ISARRandomInfo();
            randInfo.companyName = cursor.getString(cursor
                    .getColumnIndex("author"));
            randInfo.cateName = cursor.getString(cursor
                    .getColumnIndex("cateName"));
            randInfo.collectionCount = cursor.getInt(cursor.getColumnIndex("collectionCount"));
            randInfo.commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
            randInfo.height = cursor.getInt(cursor
                    .getColumnIndex("height"));
            // isPraise is true only when the stored value is exactly 1.
            randInfo.isPraise = cursor
                    .getInt(cursor.getColumnIndex("isPraise")) == 1;
            randInfo.themePicMd5 = cursor.getString(cursor
                    .getColumnIndex("md5"));
            randInfo.mediaSrc = cursor.getString(cursor
                    .getColumnIndex("mediaSrc"));
            randInfo.resourceId = cursor.getString(cursor
                    .getColumnIndex("resourceId"));
            randInfo.resourceTagContent = cursor.getString(cursor
                    .getColumnIndex("resourceTagContent"));

            randInfo.resourceTagTitle = cursor.getString(cursor
                    .getColumnIndex("resourceTagTitle"));
            randInfo.width = cursor.getInt(cursor
                    .getColumnIndex("width"));
            randInfo.mEditorId = cursor.getString(cursor.getColumnIndex("editor_id"));
            randInfo.mEditorLogoUrl = cursor.getString(cursor.getColumnIndex("editor_logo"));
            randInfo.mXRotate = cursor.getInt(cursor.getColumnIndex("rotate_x"));
            randInfo.mYRotate = cursor.getInt(cursor.getColumnIndex("rotate_y"));
            randInfo.mZRotate = cursor.getInt(cursor.getColumnIndex("rotate_z"));
            randInfo.mShowResourcePic = cursor.getInt(cursor.getColumnIndex("show_resource_picture"));

            Logger.LOGD("[DiscoverFragment] doGetHisotryData randInfo=" + randInfo.toString());
            infos.add(randInfo);
        }
        
        // The cursor is closed after the loop; the returned list is new and is empty when no rows
        // matched.
        cursor.close();
        Logger.LOGD("[DiscoverFragment] doGetHistory done " + infos.size());
        return infos;
    }

    /**
     * 启动搜索
     * @param keyword
     * @return void
     */
    private void startSearch(String keyword) {
        Logger.LOGD("[DiscoverFragment] startSearchTheme keyword = " + keyword);
        hideSoftInputFromWindow();
        
        // State and keyword are set before reloadSearch because its worker reads searchState to
        // choose the search request, and the handler reads it for titles.
        searchState = true;
        searchKeyword = keyword;
        reloadSearch(keyword);
    }

    
    /**
     * If a search is active, empties the box (which hides the clear button), drops the keyword,
     * reloads the normal feed and returns true. Outside search it changes nothing and returns
     * false.
     */
    public boolean isNeedCancelSearch() {
        if (searchState) {
            searchEdit.setText("");
            searchState = false;
            searchKeyword = null;
            reloadSearch(searchKeyword);
            return true;
        }
        
        return false;
    }
    
    public void hideSoftInputFromWindow() {
        // Hides the keyboard only when the input method is active, using the search box's window
        // token.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public String getFragmentTagName() {
        // Fixed tag string identifying this fragment.
        return "tag_discoverfragment";
    }
}
