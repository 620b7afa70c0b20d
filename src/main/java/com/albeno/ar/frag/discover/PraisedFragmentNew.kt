/*
 * Shows the user's praised topics in a two-column grid, with pull-to-refresh and load-more.
 * loadRandomData fetches on ISARThreadPool and posts results to mHandler. The handler replaces the
 * list (1005) or appends to it (1003), or ends the refresh or load-more (1014), and then updates
 * the page status. mRandomSize is the paging offset: it is reset to 0 on the first load, on
 * refresh and on retry, and grows by each page the server returns. initRecyclerView must run
 * before any message is handled, because the handler uses mFeedAdapter.
 */
package com.albeno.ar.frag.discover

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import com.mitazo.ar.R
import com.mitazo.ar.databinding.FragPraisedHistoryPageBinding
import com.mitazo.ar.databinding.IncDicoverContentBinding
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.util.ScreenUtils
import com.albeno.sdk.model.ISARRandomInfo
import com.albeno.sdk.util.HDARConstants
import com.albeno.sdk.util.ISARNetUtil
import com.albeno.sdk.util.ISARThreadPool
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yixun.chime.widge.SpaceGridDecoration
import me.drakeet.multitype.MultiTypeAdapter

/**
 * 用户的点赞
 */
class PraisedFragmentNew : BaseBingingFragment<FragPraisedHistoryPageBinding>() {

    var mTitle = ""

    
    private lateinit var mFeedAdapter: MultiTypeAdapter

    
    private lateinit var mContentBinding: IncDicoverContentBinding

    
    /**
     * Offset passed as pos on the next request; it is the sum of the server page sizes received
     * since the last reset. For example, after two pages of 10 it is 20.
     */
    private var mRandomSize: Int = 0

    
    private lateinit var refreshLayout: SmartRefreshLayout

    
    /**
     * The same instance is given to the adapter in refreshAdapterItems, so clearing or adding here
     * changes what the grid shows once it is notified.
     */
    private var mRandomList: ArrayList<ISARRandomInfo>? = ArrayList()

    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Drops results that arrive after the fragment is detached, since refreshPageStatus
            // reads resources and views.
            if (!isAdded) {
                return
            }
            when (msg.what) {
                // 追加数据
                1003 -> handleRandomData(msg.obj as ArrayList<ISARRandomInfo>)
                // 替换数据
                1005 -> {
                    // Clears and notifies before adding the new items, so old and new pages are
                    // never shown together.
                    mRandomList!!.clear()
                    mFeedAdapter.notifyDataSetChanged()
                    handleRandomData(msg.obj as ArrayList<ISARRandomInfo>)
                }
                // 没有更多数据
                1014 -> {
                    // An empty or skipped page during load-more also marks the list finished,
                    // which stops further load-more. A refresh only stops its spinner.
                    if (refreshLayout.isLoading) {
                        refreshLayout.finishLoadmore()
                        refreshLayout.setLoadmoreFinished(true)
                    } else if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    }
                }
            }
            // Runs after every message, including 1014, so an empty list shows the empty or error
            // state.
            refreshPageStatus()
        }
    }

    private fun handleRandomData(list: ArrayList<ISARRandomInfo>) {
        for (info in list) {
            mRandomList!!.add(info)
        }
        Log.d(TAG, " loadRandomData mRandomSize : " + mRandomSize + " mRandomList.size : " + mRandomList!!.size)
        mFeedAdapter.notifyDataSetChanged()
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
            // A refresh that returns data re-enables load-more, which an earlier 1014 may have
            // turned off.
            refreshLayout.setLoadmoreFinished(false)
        } else if (refreshLayout.isLoading) {
            refreshLayout.finishLoadmore()
        }
    }

    private fun refreshPageStatus() {
        // An empty grid shows the empty text, and the error view replaces it when there is no
        // network. The error view's retry listener reloads from offset 0.
        if (mFeedAdapter.itemCount <= 0) {
            mContentBinding.pageStatusLayout.setEmptyText(resources.getString(R.string.view_random_empty_favorite)).showEmpty()
            if (!ISARNetUtil.isNetworkConnected(activity)) {
                mContentBinding.pageStatusLayout.showError()
            }
        } else {
            mContentBinding.pageStatusLayout.showContent()
        }
    }

    override fun getFragmentTagName(): String =
        "tag_praisedfragment"

    override fun onCreateView(savedInstanceState: Bundle?) {
        ScreenUtils.setTranslucentStatus(activity, mBinding.rlTitle)
        initContentBinding()
        initRefreshLayout()
        initRecyclerView()
        initBackButton()

		// 加载推荐数据
        mContentBinding.pageStatusLayout.showLoading()
        mRandomSize = 0
        loadRandomData(mRandomSize)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_praised_history_page
    }

    private fun initContentBinding() {
        mBinding.tvTitle.text = resources.getString(R.string.view_my_praised)
        mContentBinding = mBinding.contentView!!
        // Retry discards the current items and restarts paging from offset 0.
        mContentBinding.pageStatusLayout.setRetryListener { view ->
            Log.d(TAG, " loadRandomData setRetryListener ")
            mRandomList!!.clear()
            mContentBinding.pageStatusLayout.showLoading()
            mRandomSize = 0
            loadRandomData(mRandomSize)
        }
    }

    private fun initRefreshLayout() {
        refreshLayout = mContentBinding.refreshLayout
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setOnRefreshListener { refreshLayout ->
            Log.d(TAG, " loadRandomData onrefresh : ")
            mRandomSize = 0
            loadRandomData(mRandomSize)
        }

        refreshLayout.setOnLoadmoreListener { refreshLayout ->
            Log.d(TAG, " loadRandomData loadmore : ")
            // Passes the current offset, so the next page starts after the items already received.
            loadRandomData(mRandomSize)
        }
    }

    private fun initRecyclerView() {
        mFeedAdapter = MultiTypeAdapter()
        mFeedAdapter.register(ISARRandomInfo::class.java, DiscoverRandomItemViewBinder())
        mContentBinding.recyclerView.addItemDecoration(SpaceGridDecoration(15, 2))
        val manager = GridLayoutManager(activity, 2)
        manager.isAutoMeasureEnabled = true
        mContentBinding.recyclerView.layoutManager = manager
        mContentBinding.recyclerView.adapter = mFeedAdapter
        // Binds mRandomList as the adapter's items once; later updates only change the list and
        // call notifyDataSetChanged.
        refreshAdapterItems()
    }

    private fun refreshAdapterItems() {
        mFeedAdapter.setItems(mRandomList!!)
        mFeedAdapter.notifyDataSetChanged()
    }

    private fun initBackButton() {
        mBinding.ibBack.setOnClickListener { (activity as HomeActivity).onBackPressed() }
    }


    /**
     * 加载推荐数据
     *
     * @param pos 分页位置
     */
    private fun loadRandomData(pos: Int) {
        ISARThreadPool.execute {
            // On a first load or a refresh, a request with size 0 and the last flag true runs
            // first. Its non-empty result is posted as a replacement before the network check.
            if (pos <= 0) {
                val rlist = app.api.doGetPraiseTopics(pos, 0, HDARConstants.APP_IMEI, mLocale.language, true)
                if (null != rlist && !rlist.isEmpty()) {
                    val msg = mHandler.obtainMessage(1005, rlist)
                    mHandler.sendMessage(msg)
                }
            }

            // Without a network connection, the paged request is skipped and 1014 ends any
            // spinner.
            if (!ISARNetUtil.isNetworkConnected(activity)) {
                val msgFinish = mHandler.obtainMessage(1014)
                mHandler.sendMessage(msgFinish)
                return@execute
            }

            val randomListServer = app.api.doGetPraiseTopics(pos, 10, HDARConstants.APP_IMEI, mLocale.language, false)
            if (null != randomListServer && !randomListServer.isEmpty()) {
                Log.d(TAG, " loadRandomData pos : " + pos + " randomListServer.size : " + randomListServer.size + " mRandomSize : " + mRandomSize)
                val msgLoadMore: Message
                // Chooses between replace and append: while the offset is 0 the page replaces the
                // list, and afterwards it is appended. For example, with offset 0 and a page of
                // 10, message 1005 is sent and the offset becomes 10. The next load-more asks for
                // pos 10 and gets 1003.
                if (mRandomSize <= 0) {
                    msgLoadMore = mHandler.obtainMessage(1005, randomListServer)
                } else {
                    msgLoadMore = mHandler.obtainMessage(1003, randomListServer)
                }
                mRandomSize += randomListServer.size
                mHandler.sendMessage(msgLoadMore)
            } else {
                // A null or empty page is treated as the end of the data.
                val msgFinish = mHandler.obtainMessage(1014)
                mHandler.sendMessage(msgFinish)
            }
        }

    }

    companion object {
        private val simpleClassName = PraisedFragmentNew::class.java.simpleName

        val TAG: String
            get() = simpleClassName

        /**
         * The arguments bundle stays empty; the title is kept only in mTitle.
         */
        fun newInstance(title: String): PraisedFragmentNew {
            val fragment = PraisedFragmentNew()
            val args = Bundle()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }
    }


}
