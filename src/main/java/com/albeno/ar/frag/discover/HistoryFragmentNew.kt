/*
 * Shows the user's viewing history as a two-column paged grid with pull-to-refresh and load-more.
 * loadData runs on a thread pool: it checks the network, queries one page of 10 rows through
 * DiscoverViewModel, and posts either 1003 with the page or 1014 for no data or no network to
 * mHandler. The handler appends pages to mRandomList, which the adapter uses directly as its
 * items. randomSize holds the offset of the next page, and a value of 0 marks the next result as a
 * replacement for the current list. After every message, refreshPageStatus switches the status
 * layout between content, empty and error.
 */
package com.albeno.ar.frag.discover

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View

import com.mitazo.ar.R
import com.mitazo.ar.databinding.FragPraisedHistoryPageBinding
import com.mitazo.ar.databinding.IncDicoverContentBinding
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.util.ScreenUtils
import com.albeno.sdk.model.ISARRandomInfo
import com.albeno.sdk.util.ISARNetUtil
import com.albeno.sdk.util.ISARThreadPool
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yixun.chime.widge.SpaceGridDecoration

import me.drakeet.multitype.MultiTypeAdapter

class HistoryFragmentNew : BaseBingingFragment<FragPraisedHistoryPageBinding>() {

    companion object {
        val TAG: String = HistoryFragmentNew::class.java.simpleName

    /**
     * The arguments Bundle stays empty. The title is held only in the mTitle field.
     */
    fun newInstance(title: String): HistoryFragmentNew {
            val historyFragment = HistoryFragmentNew()
            val args = Bundle()
            historyFragment.arguments = args
            historyFragment.mTitle = title
            return historyFragment
        }
    }

    private lateinit var mFeedAdapter: MultiTypeAdapter

    private lateinit var mContentBinding: IncDicoverContentBinding

    /**
     * Number of rows loaded so far, used as the offset for the next query. Resetting it to 0 makes
     * the next 1003 clear the list before appending.
     */
    private var randomSize = 0

    private lateinit var refreshLayout: SmartRefreshLayout

    /**
     * This same list instance is handed to the adapter as its items, so adding to it and notifying
     * updates the grid.
     */
    private var mRandomList: ArrayList<ISARRandomInfo>? = ArrayList()

    var mTitle = ""

    override fun getFragmentTagName(): String {
        return "tag_historyfragment"
    }

    /**
     * initContentView must run first because the refresh and recycler setup read mContentBinding.
     * The first page is then requested from offset 0.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        ScreenUtils.setTranslucentStatus(activity, mBinding.rlTitle)
        initContentView()
        initRefreshLayout()
        initRecyclerView()
        initBackButton()
        mContentBinding.pageStatusLayout.showLoading()
        randomSize = 0
        loadData(randomSize)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_praised_history_page
    }

    private fun initContentView() {
        mBinding.tvTitle.text = resources.getString(R.string.view_my_history)
        mContentBinding = mBinding.contentView!!
        // Retry empties the list and restarts from the first page.
        mContentBinding.pageStatusLayout.setRetryListener(View.OnClickListener {
            Log.d(TAG, " loadRandomData setRetryListener ")
            mRandomList!!.clear()
            mContentBinding.pageStatusLayout.showLoading()
            randomSize = 0
            loadData(randomSize)
        })


    }

    private fun initRefreshLayout() {
        refreshLayout = mContentBinding.refreshLayout
        // Load-more fires only when the user pulls up, never automatically.
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                Log.d(TAG, " loadRandomData onrefresh : ")
                // With the offset reset, the handler replaces the current items with the new first
                // page.
                randomSize = 0

                loadData(randomSize)
            }
        })
        refreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                Log.d(TAG, " loadRandomData loadmore : ")
                // Continues from the rows already shown. For example, after two full pages
                // randomSize is 20, so this requests rows 21 to 30.
                loadData(randomSize)
            }
        })
    }

    private fun initRecyclerView() {
        mFeedAdapter = MultiTypeAdapter()
        mFeedAdapter.register(ISARRandomInfo::class.java, DiscoverRandomItemViewBinder())
        // The decoration gets 2 columns to match the GridLayoutManager span count.
        mContentBinding.recyclerView.addItemDecoration(SpaceGridDecoration(15, 2))
        val layoutmanager = GridLayoutManager(activity, 2)
        layoutmanager.setAutoMeasureEnabled(true)
        mContentBinding.recyclerView.layoutManager = layoutmanager
        mContentBinding.recyclerView.adapter = mFeedAdapter
        updateAdapter()
    }

    /**
     * 更新数据所适配器
     */
    private fun updateAdapter() {
        mFeedAdapter.items = mRandomList!!
        mFeedAdapter.notifyDataSetChanged()

    }

    /**
     * Created with the Looper of the thread that builds the fragment. Results from the worker
     * thread are applied here, not in loadData.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // nothing more to load
                1014 -> {
                    // Code 1014 means no network or an empty page. Load-more is only marked
                    // finished while loading; during a refresh the spinner is stopped.
                    if (refreshLayout.isLoading) {
                        refreshLayout.finishLoadmore()
                        refreshLayout.setLoadmoreFinished(true)
                    } else if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    }
                }
                // a page of history loaded
                1003 -> {
                    // The payload is the list built by doGetHisotryData.
                    val list = msg.obj as ArrayList<ISARRandomInfo>

                    // A page arriving while randomSize is 0 comes from the first load, a refresh
                    // or a retry, so stale items are dropped before appending.
                    if (randomSize <= 0 && mRandomList!!.isNotEmpty()) {
                        mRandomList!!.clear()
                        mFeedAdapter.notifyDataSetChanged()
                    }

                    // The offset advances by the real page size. For example, pages of 10 and 7
                    // move it 0 to 10 to 17.
                    randomSize += list.size
                    for (randomInfo in list) {
                        mRandomList!!.add(randomInfo)
                    }
                    Log.d(TAG, " loadRandomData mRandomSize : $randomSize mRandomList.size : ${mRandomList!!.size}")
                    mFeedAdapter.notifyDataSetChanged()
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                        // A refresh re-enables load-more, which a previous 1014 may have marked
                        // finished.
                        refreshLayout.setLoadmoreFinished(false)
                    } else if (refreshLayout.isLoading) {
                        refreshLayout.finishLoadmore()
                    }

                }
                else -> {
                }
            }
            // Runs after every message, including unknown codes, so the status view always follows
            // the adapter's item count.
            refreshPageStatus()
        }
    }

    private fun refreshPageStatus() {
        // With no items, the empty text is shown, and it is replaced by the error view when the
        // device is offline.
        if (mFeedAdapter.itemCount <= 0) {
            mContentBinding.pageStatusLayout.setEmptyText(resources.getString(R.string.view_random_empty_history)).showEmpty()
            if (!ISARNetUtil.isNetworkConnected(activity)) {
                mContentBinding.pageStatusLayout.showError()
            }
        } else {
            mContentBinding.pageStatusLayout.showContent()
        }
    }

    private fun initBackButton() {
            mBinding.ibBack.setOnClickListener { (activity as HomeActivity).onBackPressed() }
    }


    /**
     * Runs on a pool thread with a fixed page size of 10. While offline, no query runs and 1014 is
     * posted instead.
     */
    private fun loadData(pos: Int) {
        ISARThreadPool.execute(Runnable {
            if (!ISARNetUtil.isNetworkConnected(activity)) {
                val msgError = mHandler.obtainMessage(1014)
                mHandler.sendMessage(msgError)
                return@Runnable
            }
            val historyListCache = DiscoverViewModel.doGetHisotryData(activity, pos, 10)
            if (!historyListCache.isEmpty()) {
                Log.d(TAG, " loadRandomData pos : $pos historyListCache.size : ${historyListCache.size} mRandomSize : $randomSize")
                val msg = mHandler.obtainMessage(1003, historyListCache)
                mHandler.sendMessage(msg)

            } else {
                // An empty page is reported as 1014, which marks load-more finished if a load-more
                // was in progress.
                val msgError = mHandler.obtainMessage(1014)
                mHandler.sendMessage(msgError)
            }

        })
    }

}
