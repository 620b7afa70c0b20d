/*
 * Shows the user's liked topics as a paged list with pull-to-refresh and load-more. Fetches run on
 * ISARThreadPool through doGetPraiseTopics, and results come back to the main thread as messages
 * on messageHandler. There, what (1003 data, 1004 empty, 1014 no more) and arg1 (2001 refresh,
 * 2002 load more) decide how the list, footer and empty tip change. The first load, from
 * onActivityCreated, clears the list and then reads cached and network data in turn; later
 * refreshes and load-mores go straight to the network. offset and loadedCount are shared between
 * the worker threads and the handler. Page open and close are logged with the time elapsed since
 * app start.
 */
package com.albeno.ar.frag;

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
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.widget.CXListView;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;

import java.util.List;

/**
 * 我的点赞翻页列表
 */
public class PraisedFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

	private RelativeLayout rootLayout;
	private PersonalRandomAdapter adapter;
	// Waterfall发现场景无数据提示
	private TextView emptyTipText;
	private EyegicLoadImageView loadingView;
	private ImageButton backButton;

	/*
	 * 加载请求偏移和每次请求数量
	 */
	private int offset = 0;
	/**
	 * Counts network items received since the last resetList; while it is zero, an empty network
	 * result shows the empty tip (1004) instead of just ending the load (1014).
	 */
	private int loadedCount = 0;
	/**
	 * Number of items asked for in each doGetPraiseTopics request.
	 */
	private int pageSize = 10;
	private CXListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// Forces a non-fullscreen window; onHiddenChanged sets the same flag again whenever the
		// page is shown again.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		final View root = inflater.inflate(R.layout.act_praised_page, null);
		ScreenUtils.setTranslucentStatus(getActivity(), root.findViewById(R.id.rl_praised_page_title));
		initViews(root);
		// Uses rootLayout, so it must run after initViews has assigned it.
		initDiscoverFragmentAnimation(rootLayout);
		// Logs page open with the time since app start; onDestroyView logs the same page with "1"
		// for close.
		EyegicUserLog.getInstance().saveActionPage(System.currentTimeMillis() - getApp().getStartTime(), "2", "0");
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		this.reloadData();
	}

	/**
	 * 初始化
	 * 
	 * @param root 根View
	 */
	private void initViews(View root) {

		rootLayout = (RelativeLayout) root.findViewById(R.id.rl_frag_home_praised);
		listView = (CXListView) root.findViewById(R.id.xlv_discover_bottom_list);
		adapter = new PersonalRandomAdapter(getActivity(), 3002);
		loadingView = (EyegicLoadImageView) root.findViewById(R.id.pgb_discover_load);
		// 初始化空列表提示
		emptyTipText = (TextView) root.findViewById(R.id.tv_discover_tip);
		backButton = (ImageButton) root.findViewById(R.id.btn_praised_header_return);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().onBackPressed();
			}
		});

		// Hides the list header sections this page does not use and sets the title to the
		// liked-topics string.
		listView.updatePersonalTopLayout(View.GONE);
		listView.updateDiscoverHistoryLayout(View.GONE);
		listView.updateDiscoverPraiseLayout(View.GONE);
		listView.updateDiscoverTopListTitle(R.string.view_my_praised);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		adapter.setFocusAble(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {

		EyegicUserLog.getInstance().saveActionPage(System.currentTimeMillis() - getApp().getStartTime(), "2", "1");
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
	public void onClick(View v) {

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		// 已隐藏时不显示动画
		if (isHidden()) {
			Logger.LOGW("[PraisedFragment] praised is hidden");
		} else {
			showDiscoverFragmentAnimation();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (!hidden) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			showDiscoverFragmentAnimation();
		}
	}

	@Override
	public void onRefresh() {

		// 2001: 下拉刷新
		if (listView.isNormalState()) {
			// Pull-to-refresh goes straight to the network (local false); loadTopics resets offset
			// to 0 for type 2001.
			loadTopics(2001, null, false);
		}

	}

	@Override
	public void onLoadMore() {

		// 2002: 加载更多
		if (listView.isNormalState()) {
			loadTopics(2002, null, false);
		}
	}

	@Override
	public void onListMove(float delta) {

		Logger.LOGD("[PraisedFragment] onListMove:" + delta);
	}

	// 消息: 1003 添加数据, 1004 无数据, 1014 无更多数据; arg2: 1 本地数据, 0 网络数据
	private void loadTopics(final int type, final String taste, final boolean local) {

		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {

				Logger.LOGD("[PraisedFragment] loadData type :" + type);
				// 刷新时从头加载
				if (2001 == type) {
					// Only offset restarts on refresh; loadedCount keeps its value, so a later
					// empty page reports 1014, not 1004.
					offset = 0;
				}
				// The local path never advances offset or loadedCount, and an empty or null result
				// always yields 1014.
				if (local) {
					List<ISARRandomInfo> randomList = getApp().getApi().doGetPraiseTopics(offset, pageSize, HDARConstants.APP_IMEI, mLocale.getLanguage(), local);
					if (randomList != null) {
						if (randomList.size() > 0) {
							Message msg = messageHandler.obtainMessage(1003, type, 1, randomList);
							messageHandler.sendMessage(msg);
						} else {
							Message msg = messageHandler.obtainMessage(1014, type, 1);
							messageHandler.sendMessage(msg);
						}
					} else {
						Message msg = messageHandler.obtainMessage(1014, type, 1);
						messageHandler.sendMessage(msg);
					}
				} else {
					List<ISARRandomInfo> randomList = getApp().getApi().doGetPraiseTopics(offset, pageSize, HDARConstants.APP_IMEI, mLocale.getLanguage(), local);
					Logger.LOGD("[PraisedFragment] loadData randomList=" + randomList);
					if (randomList != null) {
						Logger.LOGD("[PraisedFragment] loadData randomList.size()=" + randomList.size());
						if (randomList.size() > 0) {
							// With offset 10 and a 7-item page, the next request would start at
							// 17; the handler then replaces offset with the adapter's size.
							offset += randomList.size();
							loadedCount += randomList.size();
							Message msg = messageHandler.obtainMessage(1003, type, 0, randomList);
							messageHandler.sendMessage(msg);
						} else {
							if (loadedCount == 0) {
								Message msg = messageHandler.obtainMessage(1004, type, 0);
								messageHandler.sendMessage(msg);
							} else {
								Message msg = messageHandler.obtainMessage(1014, type, 0);
								messageHandler.sendMessage(msg);
							}
						}
					} else {
						if (loadedCount == 0) {
							Message msg = messageHandler.obtainMessage(1004, type, 0);
							messageHandler.sendMessage(msg);
						} else {
							Message msg = messageHandler.obtainMessage(1014, type, 0);
							messageHandler.sendMessage(msg);
						}
					}
				}
			}
		});
	}

	// 缓存顺序加载; arg2: 3 缓存数据, 2 网络数据
	private void loadTopicsInOrder(final int type, final String taste) {

		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {

				Logger.LOGD("[PraisedFragment] loadData type :" + type);
				// 刷新时从头加载
				if (2001 == type) {
					offset = 0;
				}
				// The cached read uses the same offset as the network read that follows;
				// cachedShown records whether it produced rows.
				List<ISARRandomInfo> randomList = getApp().getApi().doGetPraiseTopics(offset, pageSize, HDARConstants.APP_IMEI, mLocale.getLanguage(), true);
				final boolean cachedShown = randomList != null && randomList.size() > 0;
				if (randomList != null) {
					if (randomList.size() > 0) {
						Message msg = messageHandler.obtainMessage(1003, type, 3, randomList);
						messageHandler.sendMessage(msg);
					} else {
						Message msg = messageHandler.obtainMessage(1014, type, 3);
						messageHandler.sendMessage(msg);
					}
				} else {
					Message msg = messageHandler.obtainMessage(1014, type, 3);
					messageHandler.sendMessage(msg);
				}
				// The network read reuses the unchanged offset, because the cached step did not
				// advance it.
				randomList = getApp().getApi().doGetPraiseTopics(offset, pageSize, HDARConstants.APP_IMEI, mLocale.getLanguage(), false);
				Logger.LOGD("[PraisedFragment] loadData randomList=" + randomList);
				if (randomList != null) {
					Logger.LOGD("[PraisedFragment] loadData randomList.size()=" + randomList.size());
					if (randomList.size() > 0) {
						offset += randomList.size();
						loadedCount += randomList.size();
						Message msg = messageHandler.obtainMessage(1003, type, 2, randomList);
						messageHandler.sendMessage(msg);
					} else {
						if (loadedCount == 0) {
							Message msg = messageHandler.obtainMessage(1004, type, 2);
							messageHandler.sendMessage(msg);
						} else {
							Message msg = messageHandler.obtainMessage(1014, type, 2);
							messageHandler.sendMessage(msg);
						}
					}
				} else {
					// On a null network result, cached rows count as loaded data, so the empty tip
					// is not shown over them. An empty (non-null) list checks only loadedCount.
					if (loadedCount == 0 && !cachedShown) {
						Message msg = messageHandler.obtainMessage(1004, type, 2);
						messageHandler.sendMessage(msg);
					} else {
						Message msg = messageHandler.obtainMessage(1014, type, 2);
						messageHandler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * 重置瀑布列表
	 */
	private void resetList() {

		// Hides the list and shows the loading view until the first 1003 or 1004 message arrives.
		offset = 0;
		loadedCount = 0;
		listView.setVisibility(View.GONE);
		listView.scrollTo(0, 0);
		loadingView.setVisibility(View.VISIBLE);
		adapter.clearData();
	}

	/**
	 * 重新加载廊中数据
	 */
	private void reloadData() {

		Logger.LOGD("[PraisedFragment] reloadData");
		this.resetList();
		// Uses 2002, so the first results are appended through addItemLast and close the load-more
		// state.
		this.loadTopicsInOrder(2002, null);
	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Logger.LOGD("[PraisedFragment] handleMessage what=" + msg.what);
			switch (msg.what) {
			// 请求成功处理
			case 1003:

				emptyTipText.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// 当页面不为空时，显示所有foot和header
				listView.showHeaderView();
				listView.showFooterView();
				List<ISARRandomInfo> randomList = (List<ISARRandomInfo>) msg.obj;
				int result = msg.arg2;
				// 下拉刷新
				if (msg.arg1 == 2001) {
					// The list is redrawn only when addItemTop returns true; stopRefresh runs
					// either way.
					if (adapter.addItemTop(randomList)) {
						adapter.notifyDataSetChanged();
					}
					listView.stopRefresh();
				} else if (msg.arg1 == 2002) {
					listView.stopLoadMore();
					// arg2 tells addItemLast where the rows came from; a false result hides the
					// footer.
					if (adapter.addItemLast(randomList, result)) {
						adapter.notifyDataSetChanged();
					} else {
						listView.hideFooterView();
					}
				}
				// 网络数据时，按列表数量更新偏移
				if (result == 0 || 2 == result) {
					// offset becomes the adapter's row count, so the next load-more starts after
					// every row it holds. Cached results (arg2 1 or 3) leave offset unchanged.
					offset = adapter.getListSize();
				}

				break;
			// 请求成功，但是返回数据为空的
			case 1004:

				// Nothing has been loaded from the network, so the list is hidden and the
				// empty-favorites tip replaces it.
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				emptyTipText.setText(R.string.view_random_empty_favorite);
				emptyTipText.setVisibility(View.VISIBLE);
				break;
			// 无更多数据，停止刷新或加载
			case 1014:
				// No data to add, so this only ends the refresh or load-more in progress; on
				// load-more the footer is also hidden.
				if (msg.arg1 == 2001) {
					listView.stopRefresh();
				} else if (msg.arg1 == 2002) {
					listView.stopLoadMore();
					listView.hideFooterView();
				}
				break;
			}
		}
	};

	@Override
	public String getFragmentTagName() {

		return "tag_praisedfragment";
	}
}
