/*
 * Shows an editor's brand page: a collapsing header with the brand title and logo, then a grid
 * that starts with a brand brief card and a category heading and continues with ISARRandomInfo
 * items fetched in pages of 10. loadRandomData calls the API on ISARThreadPool and posts results
 * to mHandler, which changes mItems and the refresh layout on the handler's thread. Message 1007
 * replaces the list with a first page, 1003 appends a page, and 1014 closes a pending refresh or
 * load-more. mItems is the list the adapter shows, and mRandomSize is the offset for the next
 * load-more request.
 */
package com.albeno.ar.frag.discover

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mitazo.ar.R
import com.mitazo.ar.databinding.FragBrandBinding
import com.mitazo.ar.databinding.IncDicoverContentBinding
import com.albeno.ar.activity.HomeActivity
import com.albeno.sdk.model.ISARPersonalInfo
import com.albeno.sdk.model.ISARRandomInfo
import com.albeno.sdk.util.ISARNetUtil
import com.albeno.sdk.util.ISARThreadPool
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yixun.chime.widge.SpaceGridDecoration
import me.drakeet.multitype.MultiTypeAdapter
import kotlin.math.abs

class BrandFragment : BaseBingingFragment<FragBrandBinding>() {
    private lateinit var mFeedAdapter: MultiTypeAdapter
    private lateinit var mContentBinding: IncDicoverContentBinding
    /**
     * Count of ISARRandomInfo items appended since the last first-page load, passed as the offset
     * for load-more.
     */
    private var mRandomSize = 0
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Set on the adapter once in refreshAdapterItems and then changed in place by bindData, the
     * 1007 handler and retry.
     */
    private val mItems = ArrayList<Any>()
    /**
     * Read from HomeActivity in initRecyclerView, which onCreateView runs before the first
     * loadRandomData.
     */
    private var mEditorId = ""

    var mTitle = ""

    companion object {
        val TAG: String = BrandFragment::class.java.simpleName

        fun newInstance(title:String): BrandFragment{
            val fragment = BrandFragment()
            // An empty arguments Bundle is attached, and the title is kept in a plain field.
            fragment.setArguments(Bundle())
            fragment.mTitle = title
            return fragment
        }
    }

    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Messages come from pool threads and can arrive after the fragment is detached, when
            // resources and bindings are no longer usable.
            if (!isAdded) return

            when (msg.what) {
                // more items loaded
                1003 ->
                    bindData((msg.obj) as ArrayList<Any>, false)

                // first page loaded, replaces current items
                1007 -> {
                    mItems.clear()
                    mFeedAdapter.notifyDataSetChanged()
                    // Resetting the count means the next load-more offset is counted from the new
                    // first page.
                    mRandomSize = 0
                    bindData((msg.obj) as ArrayList<Any>, true)
                }
                // nothing more to load
                1014 ->{
                    // An active load-more is closed and marked finished; a refresh still in
                    // progress (e.g. offline) is finished here too.
                    if(refreshLayout.isLoading) {
                        refreshLayout.finishLoadmore()
                        refreshLayout.setLoadmoreFinished(true)
                    } else if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    }
                }

            }
            // Runs after every message, so the empty, error or content state always follows the
            // current item count.
            updateStatusLayout()
        }
    }

    /**
     * Expects list to hold an ISARPersonalInfo at index 0 and an ISARRandomInfo list at index 1,
     * either possibly null. Header rows are added only for a first page, and random items are
     * appended and counted. Then the pending refresh or load-more is finished.
     */
    private fun bindData(list: ArrayList<Any>, isUpdatePersonalInfo:Boolean) {
        val personalInfo = list.get(0) as ISARPersonalInfo?
        val randomInfoList = list.get(1) as ArrayList<ISARRandomInfo>?
        if (isUpdatePersonalInfo) {
            if (personalInfo != null) {
                // Falls back to the generic personal page title when the brand is empty. The
                // collapsing header loads the logo at 400 and the toolbar icon at 200.
                mBinding.tvTitle.setText(if (TextUtils.isEmpty(personalInfo.mBrand)) resources.getString(R.string.view_personal_page_title) else personalInfo.mBrand)
                Glide.with(activity).load(ISARNetUtil.getUrlFromMD5(personalInfo.mEditorLogo, 400))
                        .apply(RequestOptions().placeholder(R.drawable.author_icon))
                        .into(mBinding.circleImgView)
                Glide.with(activity).load(ISARNetUtil.getUrlFromMD5(personalInfo.mEditorLogo, 200))
                        .apply(RequestOptions().placeholder(R.drawable.author_icon))
                        .into(mBinding.titleIcon)
                mItems.add(BrandBrief(personalInfo.mBrand, personalInfo.mBrandProfile,personalInfo.mPhone,personalInfo.mAddress))
            }
            // The category heading is added even without personal info, so a first page always has
            // at least one header row.
            mItems.add(DiscoverCategory(1, resources.getString(R.string.view_personal_page_ar_list)))
        }
        if(randomInfoList != null && !randomInfoList.isEmpty()) {
            mRandomSize += randomInfoList.size
            for (ari in randomInfoList) mItems.add(ari)
        }else{
            // An empty or null page is reported as "nothing more" through the same 1014 path the
            // loader uses.
            mHandler.sendEmptyMessage(1014)
        }
        Log.d(TAG, " loadRandomData mRandomSize : " + mRandomSize + " mItems.size : " + mItems.size)
        mFeedAdapter.notifyDataSetChanged()

        if(refreshLayout.isRefreshing){
            refreshLayout.finishRefresh()
            // A finished refresh turns load-more back on, in case an earlier 1014 marked it
            // finished.
            refreshLayout.setLoadmoreFinished(false)
        }else if(refreshLayout.isLoading){
            refreshLayout.finishLoadmore()
        }
    }

    private fun updateStatusLayout() {
        if (mFeedAdapter.itemCount <= 0) {
            mContentBinding.pageStatusLayout
                    .setEmptyText(resources.getString(R.string.view_random_empty_random))
                    .showEmpty()
            // When the list is empty, the error view replaces the empty view if there is no
            // network, so retry is offered.
            if (!ISARNetUtil.isNetworkConnected(activity)) {
                mContentBinding.pageStatusLayout.showError()
            }
        } else {
            mContentBinding.pageStatusLayout.showContent()
        }
    }

    override fun getFragmentTagName(): String {
        return "tag_personalfragment";
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        initContentBinding()
        initRefreshLayout()
        initRecyclerView()
        initToolbarListeners()
        // The loading view stays until the first handler message calls updateStatusLayout.
        mContentBinding.pageStatusLayout.showLoading()
        mRandomSize = 0
        loadRandomData(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_brand;
    }

    /**
     * getDrawable with a Theme argument needs API 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initContentBinding(){
        mContentBinding = mBinding.contentView!!
        mContentBinding.pageStatusLayout.setRetryListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Log.d(TAG, " loadRandomData retry ")
                // Clears the old items before reloading. The 1007 handler clears them again when
                // the new first page arrives.
                mItems.clear()
                mContentBinding.pageStatusLayout.showLoading()
                mRandomSize = 0
                loadRandomData(0)
            }
        })


        mBinding.collapsingToolbar.setContentScrim(resources.getDrawable(R.drawable.bg_titlebar,null));
    }

    private fun initRefreshLayout(){
        refreshLayout = mContentBinding.refreshLayout

        // Turns off automatic load-more, so loading the next page is left to the load-more
        // gesture.
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setOnRefreshListener(object: OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                Log.d(TAG, " loadRandomData onrefresh : ")
                mRandomSize = 0
                loadRandomData(0)
            }
        })
        refreshLayout.setOnLoadmoreListener(object: OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                Log.d(TAG, " loadRandomData loadmore : ")
                // Requests the next page, starting after the items already shown. For example,
                // after two pages of 10 the offset is 20.
                loadRandomData(mRandomSize)
            }
        })
    }

    private fun initRecyclerView(){
        mEditorId = (activity as HomeActivity).authorId
        mFeedAdapter = MultiTypeAdapter()
        mFeedAdapter.register(BrandBrief::class.java, BrandBriefViewBinder())
        mFeedAdapter.register(DiscoverCategory::class.java, DiscoverCategoryViewBinder())
        mFeedAdapter.register(ISARRandomInfo::class.java, DiscoverRandomItemViewBinder())
        mContentBinding.recyclerView.addItemDecoration(SpaceGridDecoration(15,2))
        val gridLayoutManager = GridLayoutManager(activity, 2)
        gridLayoutManager.setAutoMeasureEnabled(true)
        // Header rows take both columns and random items take one. In registration order,
        // BrandBrief is type 0, DiscoverCategory is 1 and ISARRandomInfo is 2. Position 0 (type 0)
        // gets span 2, and a random item at position 2 (type 2) gets span 1. Positions at or
        // beyond typePool.size(), which is 3 here, always get span 1.
        gridLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                Log.d(TAG, " position : "+position +" viewType : "+mFeedAdapter.getItemViewType(position))
                // view type 2 items take one column, other header items the full row
                if(position < mFeedAdapter.typePool.size() && mFeedAdapter.getItemViewType(position) != 2) {
                    return 2
                }else{
                    return 1
                }
            }
        }
        mContentBinding.recyclerView.layoutManager = gridLayoutManager
        mContentBinding.recyclerView.setAdapter(mFeedAdapter)
        refreshAdapterItems()
    }

    private fun refreshAdapterItems() {
        // The adapter is given the mItems list itself. Later code only changes mItems and calls
        // notifyDataSetChanged.
        mFeedAdapter.setItems(mItems)
        mFeedAdapter.notifyDataSetChanged()
    }

    private fun initToolbarListeners(){
        mBinding.toolbar.setNavigationOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as HomeActivity).onBackPressed()
            }
        })
        mBinding.appbar.addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val maxScroll = appBarLayout!!.getTotalScrollRange()
                // verticalOffset is 0 when the bar is expanded and minus the total scroll range
                // when it is collapsed, so percentage runs from 0 to 1.
                val percentage = abs(verticalOffset).toFloat() / maxScroll.toFloat()
                Log.d(TAG, " maxScroll : "+maxScroll +" percentage : "+percentage)
                updateTitleAlpha(percentage)
            }
        })
    }

    private fun updateTitleAlpha(percentage :Float){
        // The title stays hidden for the first half of the collapse, then fades in linearly. At
        // 0.75 the alpha is (0.75 - 0.5) * 2 = 0.5.
        if ( percentage > 0.5 ) {
            mBinding.tvTitle.setAlpha((percentage - 0.5f) * 2)
        }else{
            mBinding.tvTitle.setAlpha(0f)
        }
        // The small toolbar icon shows only when the bar is fully collapsed.
        mBinding.titleIcon.setVisibility(if(percentage == 1f) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Runs on a pool thread and reports back only through mHandler. Offset 0 or less means a first
     * page, and any larger value means a load-more.
     */
    private fun loadRandomData(pos:Int){
        ISARThreadPool.execute(object : Runnable {
            override fun run() {
                // First page only: this call asks for 0 items with the flag set to true. A
                // non-empty result posts 1007, so the header can appear before the item page.
                if(pos <= 0) {
                    var list =
                        app.api.doGetPersonalInfo(pos, 0, mEditorId, mLocale.language, true)

                    if (list != null && !list.isEmpty()) {

                        var msg = mHandler.obtainMessage(1007, list)
                        mHandler.sendMessage(msg)
                    }
                }

                // Offline, the loader posts 1014 and makes no page request, which lets a pending
                // refresh or load-more finish.
                if (!ISARNetUtil.isNetworkConnected(activity)) {
                    var msg = mHandler.obtainMessage(1014)
                    mHandler.sendMessage(msg)
                    return
                }

                // Fetches up to 10 items starting at pos. A first page is posted as 1007 and
                // replaces the list, a later page is posted as 1003 and is appended, and an empty
                // or null result is posted as 1014.
                val randomInfoListServer =
                    app.api.doGetPersonalInfo(pos, 10, mEditorId, mLocale.language, false)

                if (randomInfoListServer != null && !randomInfoListServer.isEmpty()) {

                    Log.d(
                        TAG,
                        " loadRandomData pos : " + pos + " randomListServer.size : " + randomInfoListServer.size + " mRandomSize : " + mRandomSize
                    )

                    var msg: Message
                    if (pos <= 0) {
                        msg = mHandler.obtainMessage(1007, randomInfoListServer)
                    } else {
                        msg = mHandler.obtainMessage(1003, randomInfoListServer)
                    }
                    mHandler.sendMessage(msg)
                }else{
                    var msg = mHandler.obtainMessage(1014)
                    mHandler.sendMessage(msg)
                }
            }
        })
    }
}
