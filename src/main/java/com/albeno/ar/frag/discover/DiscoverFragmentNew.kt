/*
 * Builds a discover screen that shows praised and history brief sections and a paged random or
 * search-result section in one RecyclerView, with pull-to-refresh and load-more. The load methods
 * fetch data on ISARThreadPool and post Messages to mHandler. The handler merges each result into
 * mItems, sorts the sections by tag, and refreshes the adapter, the refresh layout and the page
 * status view. mRandomSize is the paging offset that the loaders share: it is reset to 0 before
 * each fresh load and grows with every server page. mSearching decides whether refresh, load-more
 * and retry reload the search list or the random list.
 */
package com.albeno.ar.frag.discover

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.mitazo.ar.R
import com.mitazo.ar.databinding.FragDiscoverBinding
import com.mitazo.ar.databinding.IncDicoverContentBinding
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.util.ScreenUtils
import com.albeno.sdk.model.ISARRandomInfo
import com.albeno.sdk.util.HDARConstants
import com.albeno.sdk.util.ISARNetUtil
import com.albeno.sdk.util.ISARThreadPool
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import me.drakeet.multitype.MultiTypeAdapter

/**
 * The views, the adapter and the listeners must be set up in onCreateView before any load runs,
 * because the handler touches mFeedAdapter and the refresh layout as soon as a message arrives.
 */
class DiscoverFragmentNew : BaseBingingFragment<FragDiscoverBinding>() {

    /**
     * Gets mItems once, in refreshAdapterItems. After that the handler changes mItems and calls
     * notifyDataSetChanged without calling setItems again.
     */
    private lateinit var mFeedAdapter: MultiTypeAdapter
    private lateinit var mContentBinding: IncDicoverContentBinding

    private var mSearching = false
    /**
     * Counts the server items loaded so far for the current list. For example, two pages of 10
     * make it 20, and the next load-more asks from offset 20. A value of 0 makes the next server
     * page be sent as a first page rather than appended.
     */
    private var mRandomSize = 0
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Message code for a result that replaces the contents of mRandomList instead of appending to
     * it.
     */
    private val MSG_FIRST_PAGE = 1000

    /**
     * Holds the sections in display order after sortItems. Each handler case checks the tags
     * first, so each tag appears at most once until the list is cleared by refresh, retry, a new
     * search or cancel.
     */
    private var mItems: ArrayList<DiscoverBase> = ArrayList<DiscoverBase>(3)
    /**
     * The one list that the DiscoverRandom section wraps. The handler clears and refills it in
     * place, so a section added on the first page also shows later pages.
     */
    private var mRandomList: ArrayList<ISARRandomInfo>? = ArrayList<ISARRandomInfo>()
    /**
     * Set on every editor action and reused by refresh, load-more and retry while mSearching is
     * true.
     */
    private var mSearchKeyword = ""

    var mTitle = ""

    companion object {
        val TAG = DiscoverFragmentNew::class.java.simpleName;


        /**
         * Attaches an empty arguments Bundle and assigns the title straight to the mTitle field,
         * so the title is not stored in the arguments.
         */
        fun newInstance(title: String): DiscoverFragmentNew {
            val args = Bundle()
            val fragment = DiscoverFragmentNew()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }
    }


    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        // Ignores messages that arrive after the fragment is no longer added, since the case code
        // reads resources and views. Every case then falls through to sortItems and
        // notifyDataSetChanged.
        override fun handleMessage(msg: Message) {
            if (!isAdded) return
            var isExist = false
            when (msg.what) {
                // praised topics loaded
                1005 -> {
                    val pariseList = msg.obj as ArrayList<ISARRandomInfo>
                    for (item in mItems) {
                        isExist = item.getTag() == DiscoverBase.getTagPraise() || isExist
                    }
                    if (!isExist) {
                        mItems.add(DiscoverBrief(DiscoverBase.getTagPraise(), resources.getString(R.string.view_my_praised), pariseList))
                    }
                }

                // history loaded
                1006 -> {
                    val historyList = msg.obj as ArrayList<ISARRandomInfo>
                    for (item in mItems) {
                        isExist = item.getTag() == DiscoverBase.getTagHistory() || isExist
                    }
                    Log.d(TAG, " loadRandomData mHistoryList.size : ${historyList.size}  isExist : ${isExist}")
                    if (!isExist) {
                        mItems.add(DiscoverBrief(DiscoverBase.getTagHistory(), resources.getString(R.string.view_my_history), historyList))
                    }
                }

                // Refills mRandomList in place. The random section is added only when the page is
                // non-empty and no random section exists. Its title depends on mSearching at the
                // moment the message is handled. When a cached page arrives and then a server
                // page, both use this code: the first adds the section, and the second only
                // replaces the list contents.
                MSG_FIRST_PAGE -> {
                    mRandomList!!.clear()
                    mFeedAdapter.notifyDataSetChanged()
                    mRandomList!!.addAll(msg.obj as ArrayList<ISARRandomInfo>)
                    if (!mRandomList!!.isEmpty()) {
                        isExist = false
                        for (item in mItems) {
                            isExist = item.getTag() == DiscoverBase.getTagRandom() || isExist
                        }
                        Log.d(TAG, " loadRandomData mRandomSize : ${mRandomSize} mRandomList.size : ${mRandomList!!.size} isExist : ${isExist}")
                        if (mSearching) {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.getTagRandom(), resources.getString(R.string.view_search_result), mRandomList!!))
                            }
                        } else {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.getTagRandom(), resources.getString(R.string.view_hot_list), mRandomList!!))
                            }
                        }
                    }
                    updateRefreshState()
                }

                // next page loaded
                1003 -> {
                    mRandomList!!.addAll(msg.obj as ArrayList<ISARRandomInfo>)
                    updateRefreshState()
                }

                // 获取列表失败
                1014 -> {
                    if (refreshLayout!!.isLoading) {
                        refreshLayout!!.finishLoadmore()
                        refreshLayout!!.setLoadmoreFinished(true)
                    } else if (refreshLayout!!.isRefreshing) {
                        refreshLayout!!.finishRefresh()
                    }
                    updateContentState()
                }
            }

            // Runs after every message, because the three loaders finish in no fixed order.
            // Sorting by tag keeps the section order the same either way.
            sortItems()
            mFeedAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Order matters here: initRefreshLayout and initAdapter read mContentBinding, and
     * loadInitialData needs mFeedAdapter to exist before any message is handled.
     */
    override fun onCreateView(saveInstanceState: Bundle?) {
        ScreenUtils.setTranslucentStatus(getActivity(), getMBinding()!!.rlTitle);
        initContentBinding()
        initRefreshLayout()
        initAdapter()
        initListeners()
        mContentBinding!!.pageStatusLayout.showLoading()
        loadInitialData()
    }

    /**
     * Keeps the window out of forced fullscreen only while this fragment is resumed. onPause
     * clears the flag again.
     */
    override fun onResume() {
        super.onResume()
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    override fun onPause() {
        super.onPause()
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_discover
    }

    override fun getFragmentTagName(): String {
        return "tag_discoverfragment"
    }

    /**
     * Finishing a refresh also turns load-more back on, undoing a setLoadmoreFinished(true) left
     * by an earlier failed load-more.
     */
    private fun updateRefreshState() {
        mFeedAdapter.notifyDataSetChanged()
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.finishRefresh()
            refreshLayout!!.setLoadmoreFinished(false)
        } else if (refreshLayout!!.isLoading) {
            refreshLayout!!.finishLoadmore()
        }
        updateContentState()
    }

    /**
     * With no sections it shows the empty text for the current mode. If the device is offline, the
     * error view replaces that empty view.
     */
    private fun updateContentState() {
        if (mItems!!.size <= 0) {
            if (mSearching) {
                mContentBinding!!.pageStatusLayout!!.setEmptyText(resources.getString(R.string.view_random_empty_search)).showEmpty()
            } else {
                mContentBinding!!.pageStatusLayout!!.setEmptyText(resources.getString(R.string.view_random_empty_random)).showEmpty()
            }
            if (!ISARNetUtil.isNetworkConnected(getActivity())) {
                mContentBinding!!.pageStatusLayout!!.showError()
            }
        } else {
            mContentBinding!!.pageStatusLayout!!.showContent()
        }
    }

    private fun initContentBinding() {
        mContentBinding = getMBinding()!!.contentView!!

        mContentBinding!!.pageStatusLayout.setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d(TAG, " loadRandomData setRetryListener ")
                retryLoad()
            }
        })
    }

    /**
     * Clears mItems and the offset so the next server result is handled as a first page.
     */
    private fun retryLoad() {
        mItems!!.clear()
        mContentBinding!!.pageStatusLayout.showLoading()
        mRandomSize = 0
        if (mSearching) {
            loadSearchList(mSearchKeyword)
        } else {
            loadInitialData()
        }
    }

    /**
     * Auto load-more is off, so load-more runs only when the user triggers it. Refresh resets the
     * offset and the sections; load-more keeps both. For the random list it passes mRandomSize,
     * for example 10 after one page.
     */
    private fun initRefreshLayout() {
        refreshLayout = mContentBinding!!.refreshLayout
        // 取消自动加载
        refreshLayout!!.setEnableAutoLoadmore(false)
        refreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                Log.d(TAG, " loadRandomData onrefresh : ")
                mRandomSize = 0
                mItems!!.clear()
                if (mSearching) {
                    loadSearchList(mSearchKeyword)
                } else {
                    loadInitialData()
                }
            }
        })
        refreshLayout!!.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                Log.d(TAG, " loadRandomData loadmore : ")
                if (mSearching) {
                    loadSearchList(mSearchKeyword)
                } else {
                    loadRandomList(mRandomSize)
                }
            }
        })
    }

    /**
     * Starts three independent loads. Each one posts only when it has data, so any section can be
     * missing.
     */
    private fun loadInitialData() {
        mRandomSize = 0
        loadPraisedList()
        loadHistoryList()
        loadRandomList(0)
    }

    private fun initAdapter() {
        mFeedAdapter = MultiTypeAdapter()
        mFeedAdapter.register(DiscoverBrief::class.java, DiscoverBriefViewBinder())
        mFeedAdapter.register(DiscoverRandom::class.java, DiscoverRandomViewBinder())
        val linearLayoutManager = LinearLayoutManager(getActivity())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mContentBinding!!.recyclerView.layoutManager = linearLayoutManager
        mContentBinding!!.recyclerView.adapter = mFeedAdapter
        refreshAdapterItems()
    }

    /**
     * Binds mItems to the adapter once; later changes only need notifyDataSetChanged.
     */
    private fun refreshAdapterItems() {
        mFeedAdapter.setItems(mItems)
        mFeedAdapter.notifyDataSetChanged()
    }

    /**
     * Orders sections by ascending tag value, so the tag constants define the on-screen order.
     */
    private fun sortItems() {
        mItems.sortWith(Comparator { o1, o2 -> o1.getTag().compareTo(o2.getTag()) })
    }

    private fun initListeners() {
        getMBinding()!!.ibBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                hideSoftInputFromWindow()
                (getActivity() as HomeActivity).onBackPressed()
            }
        })
        getMBinding()!!.etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                // Reads and trims the keyword on every editor action, even one that does not start
                // a search.
                mSearchKeyword = getMBinding()!!.etSearch.text.toString().trim { it <= ' ' }
                // Searches only on the IME search action or an Enter key event. Returning true
                // consumes every action, including the others.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || p2 != null && p2!!.keyCode == KeyEvent.KEYCODE_ENTER) {
                    mRandomSize = 0
                    mItems!!.clear()
                    mContentBinding!!.pageStatusLayout.showLoading()
                    loadSearchList(mSearchKeyword)
                }
                return true
            }

        })
        // A focused field aligns its text to the start and shows Cancel; an unfocused field
        // centers its text and hides Cancel.
        getMBinding()!!.etSearch.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    getMBinding()!!.etSearch.setGravity(Gravity.CENTER_VERTICAL or Gravity.START)
                    getMBinding()!!.tvCancel.visibility = View.VISIBLE
                } else {
                    getMBinding()!!.etSearch.setGravity(Gravity.CENTER)
                    getMBinding()!!.tvCancel.visibility = View.GONE
                }
            }

        })

        // Shows the clear button whenever the field holds any text.
        getMBinding()!!.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (!TextUtils.isEmpty(p0.toString())) {
                    getMBinding()!!.ivClear.visibility = View.VISIBLE
                } else getMBinding()!!.ivClear.visibility = View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        getMBinding()!!.ivClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                getMBinding()!!.etSearch.getText().clear()
            }

        })

        // Always clears the text, the focus and the keyboard. It reloads the random data only when
        // a search was active, and turns search mode off first.
        getMBinding()!!.tvCancel.setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                getMBinding()!!.etSearch.getText().clear()
                getMBinding()!!.etSearch.clearFocus()
                hideSoftInputFromWindow()
                if (mSearching) {
                    mSearching = false
                    mItems.clear()
                    mContentBinding.pageStatusLayout.showLoading()
                    mRandomSize = 0
                    loadInitialData()
                }
            }
        })
    }

    /**
     * Returns true when the search UI consumed the call, either by running Cancel or because a
     * search is still active.
     */
    public fun isNeedCancelSearch(): Boolean {
        var isNeedCancelSearch = false
        if (getMBinding()!!.tvCancel.visibility == View.VISIBLE) {
            getMBinding()!!.tvCancel.performClick()
            isNeedCancelSearch = true
        } else {
            isNeedCancelSearch = mSearching
        }
        return isNeedCancelSearch
    }

    /**
     * Hides the keyboard only when the input method manager reports it is active.
     */
    public fun hideSoftInputFromWindow() {
        val imm = mContext?.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getMBinding()!!.etSearch.getWindowToken(), 0);
        }
    }

    /**
     * Posts only a non-null, non-empty list, so an empty result leaves no praised section and
     * sends no failure message.
     */
    fun loadPraisedList() {
        ISARThreadPool.execute(object : Runnable {
            override fun run() {
                var pariseList = getApp().getApi().doGetPraiseTopics(0, 5, HDARConstants.APP_IMEI, mLocale.getLanguage(), false)
                if (pariseList != null && pariseList!!.isNotEmpty()){
                    var msg: Message = mHandler.obtainMessage(1005, pariseList)
                    mHandler.sendMessage(msg)
                }
            }
        })
    }

    /**
     * An empty history sends no message, so the history section is just left out.
     */
    private fun loadHistoryList() {
        ISARThreadPool.execute(object : Runnable {
            override fun run() {
                val historyList = DiscoverViewModel.doGetHisotryData(getActivity(), 0, 5)
                if (historyList.isNotEmpty()) {
                    var msg: Message = mHandler.obtainMessage(1006, historyList)
                    mHandler.sendMessage(msg)
                }
            }
        })
    }

    /**
     * For pos <= 0 it first posts the result of the call whose final flag is true, so something
     * can show before the network check. When offline it then sends the failure message and stops.
     */
    private fun loadRandomList(pos: Int) {
        ISARThreadPool.execute(object : Runnable {
            override fun run() {
                if (pos <= 0) {
                    val randomListCache = getApp().getApi().doGetRandomInfo(null, pos, 0, mLocale.getLanguage(), true)
                    if (randomListCache != null && randomListCache.isNotEmpty()) {
                        Log.d(TAG, " loadRandomData pos : ${pos} randomListCache.size : ${randomListCache.size}")
                        var msg: Message = mHandler.obtainMessage(MSG_FIRST_PAGE, randomListCache)
                        mHandler.sendMessage(msg)
                    }
                }

                if (!ISARNetUtil.isNetworkConnected(getActivity())) {
                    var msg = mHandler.obtainMessage(1014)
                    mHandler.sendMessage(msg)
                    return
                }

                val randomListServer = getApp().getApi().doGetRandomInfo(null, pos, 10, mLocale.getLanguage(), false)
                if (randomListServer != null && randomListServer.isNotEmpty()) {
                    Log.d(TAG, " loadRandomData pos : ${pos} randomListServer.size : ${randomListServer.size}")
                    // Picks the message by mRandomSize, not by pos. Example: after a refresh
                    // mRandomSize is 0, so a 10-item page goes out as MSG_FIRST_PAGE and the
                    // offset becomes 10. The next load-more, at pos 10, goes out as 1003 and
                    // brings the offset to 20.
                    var msg: Message = if (mRandomSize <= 0) {
                        mHandler.obtainMessage(MSG_FIRST_PAGE, randomListServer)
                    } else {
                        mHandler.obtainMessage(1003, randomListServer)
                    }
                    mRandomSize += randomListServer.size
                    mHandler.sendMessage(msg)
                } else {
                    var msg = mHandler.obtainMessage(1014)
                    mHandler.sendMessage(msg)
                }
            }
        })
    }

    /**
     * Reads mRandomSize inside the runnable as the offset, so refresh, retry and a new search must
     * reset it to 0 before calling this.
     */
    private fun loadSearchList(keyword: String) {
        ISARThreadPool.execute(object : Runnable {
            override fun run() {
                // The mode switches only when the runnable runs. A refresh or load-more started
                // before then still takes the random-list path.
                mSearching = true
                if (mRandomSize == 0) {
                    val searchList = getApp().getApi().doGetSearchTheme(null, mRandomSize, 10, keyword, mLocale.getLanguage(), true)
                    if (searchList != null && searchList.isNotEmpty()) {
                        var msg: Message = mHandler.obtainMessage(MSG_FIRST_PAGE, searchList)
                        mHandler.sendMessage(msg)
                    }
                }

                // Same order as loadRandomList: the final-flag-true result for the first page,
                // then the network check, then the server page.
                if (!ISARNetUtil.isNetworkConnected(getActivity())) {
                    var msg = mHandler.obtainMessage(1014)
                    mHandler.sendMessage(msg)
                    return
                }

                // Pages of 10 from offset mRandomSize. The offset grows on this worker thread
                // before the message is posted.
                val randomListServer = getApp().getApi().doGetSearchTheme(null, mRandomSize, 10, keyword, mLocale.getLanguage(), false)
                if (randomListServer != null && randomListServer.isNotEmpty()) {
                    var msg: Message = if (mRandomSize <= 0) {
                        mHandler.obtainMessage(MSG_FIRST_PAGE, randomListServer)
                    } else {
                        mHandler.obtainMessage(1003, randomListServer)
                    }
                    mRandomSize += randomListServer.size
                    Log.d(TAG, " loadRandomData mRandomSize : ${mRandomSize} randomListServer.size : ${randomListServer.size}")
                    mHandler.sendMessage(msg)
                } else {
                    var msg = mHandler.obtainMessage(1014)
                    mHandler.sendMessage(msg)
                }
            }
        })
    }

}
