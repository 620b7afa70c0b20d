/*
 * Shows a topic's comments in two tabs, country-wide and same-city, and each tab keeps its own
 * list, adapter and view. Pages of comments are fetched on a thread-pool worker and posted as
 * messages to the UI-thread handler, which merges them into the held lists and the adapters. City
 * queries and new comments need a one-shot AMap location fix: while none is held, the pending
 * action is stored in locationCallback and runs when the fix arrives. A dialog posts a new
 * comment, tapping a comment opens a chat with its author unless it is the user's own, and share()
 * hands a SharedInfo to ShareActivity.
 */
package com.albeno.ar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.MapView;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.adapter.ThemeCommentAdapter;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.util.UserCommentUtil;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.ar.widget.TouchXListView;
import com.albeno.ar.widget.waterfall.PLA_AdapterView;
import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能列表：<br> 
 *    1、滚动区域查看评论列表<br>
 *    2、发表一条评论<br>
 *    3、点击评论列表发表聊天的会话
 */
public class ThemeCommentActivity extends BaseActivity implements View.OnClickListener, TouchXListView.OnScorllTouchEvent,
                                                                  PLA_AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	/**
	 * Prefix for every log line written here.
	 */
	private static final String logTag = ThemeCommentActivity.class.getName();
	
	//选中是国家评论还是同城评论的标记
	public static final int CHECKVIEW_TAG_COUNTRY = 0;
	/**
	 * These two values serve as msg.arg1 in handler messages and as the value of currentTab.
	 */
	public static final int CHECKVIEW_TAG_CITY = 1;	
	
	/**
	 * Intent extra keys read in onCreate; COMMENT_THEME_NAME is also reused as the key when
	 * opening the chat screen.
	 */
	public static final String RESOURCE_MD5 = "resource_md5";
	public static final String RESOURCE_ID = "resource_id";
	public static final String COMMENT_THEME_ICON = "theme_icon";
	public static final String COMMENT_THEME_NAME = "theme_name";
	public static final String COMMENT_SHARE_URL = "theme_share";
	public static final String COMMENT_SHARE_TITLE = "theme_title";	
	
	//主界面的地图、国家和同城Tab
	private MapView mapView;
	private LinearLayout cityCountryLayout;
	//评论的话题缩略图、标题、返回按钮、话题介绍、参与人数、国家同城数据切换
	private ImageButton backButton;
	private ImageButton switchButton;
	private RoundImageView headIcon;
	private TextView titleName;
	private TextView lookerCountView;
	private CheckedTextView cityTab;
	private CheckedTextView countryTab;
	private TouchXListView countryList;
	private TouchXListView cityList;
	private RelativeLayout followLayout;
	private RelativeLayout shareLayout;
	
	//评论Dialog
    private Dialog inputDialog;
    private EditText commentInput;
    private TextView sendView;
    private View emptyView;
    
    private ThemeCommentAdapter countryAdapter;
    private ThemeCommentAdapter cityAdapter;
    private List<CommentInfo> countryComments;
    private List<CommentInfo> cityComments;
    /**
     * Visible tab; it decides which list onItemClick indexes, which list onLoadMore pages and
     * which tab a successful comment refreshes.
     */
    private int currentTab;
    
    private String resourceId;
    /**
     * Id of the newest comment held on the queried tab, or empty when that tab holds none, in
     * which case no since filter is sent.
     */
    private String sinceId;
    /**
     * Id of the oldest comment held on the queried tab; unlike sinceId, the worker reads this
     * field when it runs rather than a copy.
     */
    private String maxId;
    
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private AMapLocationListener locationListener;
    /**
     * Null until the first fix with error code 0; city queries and comment posting read it.
     */
    private AMapLocation location;
    private String resourceMd5;
    private String themeIcon;    
    private String themeName;
    private String themeShareUrl;
    private String themeTitle;
    
    /**
     * Action to run once a location fix arrives; it is assigned just before startLocation, so only
     * the most recently set action runs.
     */
    private LocationCallback locationCallback;
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * these cases run on the UI thread; what 1 is a newer page, 2 an older page and 3 the looker
     * count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        	boolean id;
            switch (msg.what) {
                case 1:
                	//加载最新评论返回时处理
                	id = msg.arg1 == CHECKVIEW_TAG_COUNTRY;
                	String resp = (String) msg.obj;
                	if (TextUtils.isEmpty(resp)) {
						Logger.LOGD(logTag + "load more error");
						return;
					}
                	List<CommentInfo> comments = parseComments(resp);
                	if (comments == null) {
						Logger.LOGD(logTag + "load more error");
						return;
					}
                	if (id) {
                		// Newer comments go to the front, so index 0 stays the newest and feeds
                		// the next sinceId.
                		countryComments.addAll(0, comments);
                		countryAdapter.setmCommentList(countryComments);
                		// Here the whole held list is checked: if the first load returns 7
                		// comments, 7 < 10 and the footer load is turned off.
                		if (countryComments.size() < 10) {
							countryList.setPullLoadEnable(false);
						}
                	} else {
						cityComments.addAll(0, comments);
						cityAdapter.setmCommentList(cityComments);
						if (cityComments.size() < 10) {
							cityList.setPullLoadEnable(false);
						}
					}                	
                    break;
                case 2:
                	//加载历史评论返回时处理
                	id = msg.arg1 == CHECKVIEW_TAG_COUNTRY;
                	String str = (String) msg.obj;
                	if (TextUtils.isEmpty(str)) {
						Logger.LOGD(logTag + "load more error");
						(id ? countryList : cityList).stopLoadMore();
						return;
					}
                	List<CommentInfo> list = parseComments(str);
                	if (list == null) {
						Logger.LOGD(logTag + "load more error");
						(id ? countryList : cityList).stopLoadMore();
						return;
					}
                	// An empty page means there is no older history, so loading stops and is
                	// disabled.
                	if (list.size() == 0) {
						if (id) {
							countryList.stopLoadMore();
							countryList.setPullLoadEnable(false);
						} else {
							cityList.stopLoadMore();
							cityList.setPullLoadEnable(false);
						}
						return;
					}
                	if (id) {
						// Older comments are appended, so the last item stays the oldest and feeds
						// the next maxId.
						countryComments.addAll(list);
						countryAdapter.setmCommentList(countryComments);
						countryList.stopLoadMore();
						// Unlike case 1, only the size of this page is checked: a page of 6 gives
						// 6 < 10 and ends paging.
						if (list.size() < 10) {
							countryList.setPullLoadEnable(false);
						}
					} else {
						cityComments.addAll(list);
						cityAdapter.setmCommentList(cityComments);
						cityList.stopLoadMore();
						if (list.size() < 10) {
							cityList.setPullLoadEnable(false);
						}
					}
                    break;
                case 3:
                	//设置参与人数的处理
                	int count = (Integer) msg.obj;
                	String res1 = count + "";
    				// Colours just the number: the span starts where "%" sits in the unformatted
    				// string and runs for the digit count, so count 123 at a "%" index of 2
    				// colours characters 2 to 5.
    				TextViewUtil.setPartTextColor(lookerCountView, 
    				getString(R.string.comment_look_num, res1),
    				getString(R.string.comment_look_num).indexOf("%"),
    				getString(R.string.comment_look_num).indexOf("%") + res1.length(),
    				getResources().getColor(R.color.color_text_saffron_yellow));
                // Case 3 has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    };
    
    /**
     * Asks for comments newer than the first one held on the chosen tab; true means the country
     * tab, false the city tab. sinceId is copied before the query is queued, so the value set
     * here is the one the query sends.
     */
    private void loadNewerComments(final boolean id) {
    	if (id) {
    		if (countryComments.size() == 0) {
				sinceId = "";
			} else {
				sinceId = countryComments.get(0).appCommentId;
			}		
    	} else {
    		if (cityComments.size() == 0) {
				sinceId = "";
			} else {
				sinceId = cityComments.get(0).appCommentId;
			}			
    	}
    	final String querySinceId = sinceId;
    	ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				CommentQueryInfo cqi = new CommentQueryInfo();
				cqi.setResourceId(resourceId);
				// With an empty id the query carries only the resource id (and city), so it asks
				// for the newest page.
				if (!TextUtils.isEmpty(querySinceId)) {
					cqi.setSinceId(querySinceId);
				}
				if (!id) {
					// The "市" suffix is stripped, the same form that initLocation stores in
					// preferences.
					cqi.setCity(location.getCity().replace("市", ""));
				}
				// Blocking network call, which is why it runs on the pool thread rather than the
				// UI thread.
				CommentPackage cmtPkg = getApp().getApi().getCommentPackage(cqi);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = id ? CHECKVIEW_TAG_COUNTRY : CHECKVIEW_TAG_CITY;
				// The raw JSON string is parsed later on the UI thread by parseComments.
				msg.obj = cmtPkg.commentString;
				handler.sendMessage(msg);
				// Sent after the page message on the same handler, so the count is applied after
				// the page has been merged.
				handler.obtainMessage(3, cmtPkg.lookerCount).sendToTarget();
			}
    	});
    }
    
    /**
     * Asks for comments older than the last one held on the chosen tab (true = country) and posts
     * the result as message 2 plus a looker-count message 3.
     */
    private void loadOlderComments(final boolean id) {
    	if (id) {
    		if (countryComments.size() == 0) {
				maxId = "";
			} else {
				maxId = countryComments.get(countryComments.size() - 1).appCommentId;
			}		
    	} else {
    		if (cityComments.size() == 0) {
				maxId = "";
			} else {
				maxId = cityComments.get(cityComments.size() - 1).appCommentId;
			}			
    	}
    	ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				CommentQueryInfo cqi = new CommentQueryInfo();
				cqi.setResourceId(resourceId);
				// An empty maxId (no comments held) sends no upper bound, so the query returns the
				// newest page.
				if (!TextUtils.isEmpty(maxId)) {
					cqi.setMaxId(maxId);
				}
				if (!id) {
					cqi.setCity(location.getCity().replace("市", ""));
				}
				CommentPackage cmtPkg = getApp().getApi().getCommentPackage(cqi);
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = id ? CHECKVIEW_TAG_COUNTRY : CHECKVIEW_TAG_CITY;
				msg.obj = cmtPkg.commentString;
				handler.sendMessage(msg);
				handler.obtainMessage(3, cmtPkg.lookerCount).sendToTarget();
			}
    	});
    }
	   
	/**
	 * Order matters: the extras must be read before initLists, which shows themeName and
	 * themeIcon; the views must be bound before lists and listeners are set; and the location
	 * client must exist before any tab click can start it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comment_map);		
		ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));
		
		resourceMd5 = getIntent().getStringExtra(RESOURCE_MD5);
		resourceId = getIntent().getStringExtra(RESOURCE_ID);
		themeIcon = getIntent().getStringExtra(COMMENT_THEME_ICON);
		themeName = getIntent().getStringExtra(COMMENT_THEME_NAME);
		themeShareUrl = getIntent().getStringExtra(COMMENT_SHARE_URL);
		themeTitle = getIntent().getStringExtra(COMMENT_SHARE_TITLE);
		
		bindViews();
		initLists();
		
		initLocation();
		// The first load is the country tab, which needs no location.
		loadNewerComments(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the AMap client created in initLocation.
		locationClient.onDestroy();
	}
	
	/**
	 * Looks up every view field; initLists and the click handlers rely on these being non-null.
	 */
	private void bindViews() {
		countryList = (TouchXListView) findViewById(R.id.lv_comment_country_content);
		cityList = (TouchXListView) findViewById(R.id.lv_comment_city_content);
		
		mapView = (MapView) findViewById(R.id.comment_mapview);
		backButton = (ImageButton) findViewById(R.id.ib_common_title_back);
		switchButton = (ImageButton) findViewById(R.id.iv_comment_switch);
		switchButton.setVisibility(View.VISIBLE);
		titleName = (TextView) findViewById(R.id.tv_common_title_name);
		lookerCountView = (TextView) findViewById(R.id.tv_common_title_note);
		cityCountryLayout = (LinearLayout) findViewById(R.id.ll_select_tongcheng_or_quanguo);
		headIcon = (RoundImageView) findViewById(R.id.iv_common_title_head_icon);
		followLayout = (RelativeLayout) findViewById(R.id.rl_comment_map_bottom_weiguan);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_comment_map_bottom_share);
		
		cityTab = (CheckedTextView) findViewById(R.id.tv_comment_oval_left_tongcheng);
		countryTab = (CheckedTextView) findViewById(R.id.tv_comment_oval_left_quanguo);
		
		// The map is hidden here and the tab bar shown instead.
		mapView.setVisibility(View.GONE);
		cityCountryLayout.setVisibility(View.VISIBLE);
	}
	
	private void initLocation() {
        // Configures a high-accuracy, single-shot fix but does not start it; startLocation is
        // called only when the city tab or a comment needs a location.
        locationClient = new AMapLocationClient(getApp());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置只定位一次
        locationOption.setOnceLocation(true);
        locationListener = new AMapLocationListener() {			
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (location != null) {		            
		            // Only error code 0 counts as a fix; any other result leaves location null and
		            // the pending callback does not run.
		            if (location.getErrorCode() == 0) {		    
		            	locationClient.stopLocation();
		            	ThemeCommentActivity.this.location = location;
		            	// Caches country, the province without "省", the city without "市", and the
		            	// latitude and longitude as strings; commit() writes synchronously.
		            	getApp().getSp().edit()
		            		.putString("user_comment_country", location.getCountry())
		            	    .putString("user_comment_province", location.getProvince().replace("省", ""))
		            	    .putString("user_comment_city", location.getCity().replace("市", ""))
		            	    .putString("user_comment_lat", location.getLatitude() + "")
		            	    .putString("user_comment_lon", location.getLongitude() + "")
		            	    .commit();
		            	
		            	// Runs whichever action was stored before startLocation, such as loading
		            	// city comments or sending the comment.
		            	locationCallback.onLocationReady();		            	
		            }
		        }
			}
		};
		locationClient.setLocationListener(locationListener);
	}
	
	/**
	 * Both lists share this activity as their click, load and touch listener and are told apart
	 * through currentTab; pull-to-refresh is off and footer loading is on.
	 */
	private void initLists() {
        countryComments = new ArrayList<CommentInfo>();
        countryAdapter = new ThemeCommentAdapter(this, countryComments);
        countryList.setAdapter(countryAdapter);
        countryList.setOnItemClickListener(this);
        countryList.setXListViewListener(this);
        countryList.setPullRefreshEnable(false);
        countryList.setPullLoadEnable(true);
        countryList.setOnTouchScrollListener(this);
        
        cityComments = new ArrayList<CommentInfo>();
        cityAdapter = new ThemeCommentAdapter(this, cityComments);
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(this);
        cityList.setXListViewListener(this);
        cityList.setPullRefreshEnable(false);
        cityList.setPullLoadEnable(true);
        cityList.setOnTouchScrollListener(this);
        
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        cityTab.setOnClickListener(this);
        countryTab.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        
        titleName.setText(themeName);
        // The tag carries the icon URL that ThumbnailLoadTask reads in both of its steps.
        headIcon.setTag(themeIcon);
        new ThumbnailLoadTask().execute(headIcon);
        
        // Starts on the country tab to match the first loadNewerComments(true) in onCreate.
        countryTab.setChecked(true);
        cityTab.setChecked(false);
        countryTab.setTextColor(Color.WHITE);
        cityTab.setTextColor(Color.BLACK);
        currentTab = CHECKVIEW_TAG_COUNTRY;
        countryList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns null for text that is not a JSON array of objects and an empty list for "[]"; the
	 * handler treats null as an error and empty as the end of history.
	 */
	private List<CommentInfo> parseComments(String resp) {
		List<CommentInfo> ret = null;
		try {
			JSONArray jsonArray = new JSONArray(resp);
			ret = new ArrayList<CommentInfo>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				ret.add(new CommentInfo(item));			
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_common_title_back:
			// Back sets result code 1 before finishing, while the switch button finishes without
			// setting a result.
			setResult(1);
			finish();
			break;
		case R.id.iv_comment_switch:
			finish();
			break;
		case R.id.tv_comment_oval_left_tongcheng:
            cityTab.setChecked(true);
            countryTab.setChecked(false);
            cityTab.setTextColor(Color.WHITE);
            countryTab.setTextColor(Color.BLACK);
            currentTab = CHECKVIEW_TAG_CITY;
            countryList.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
            // With no fix yet, the city load is deferred to the location callback; otherwise it
            // starts at once.
            if (location == null) {
            	locationCallback = new LocationCallback() {					
    				@Override
    				public void onLocationReady() {
    					loadNewerComments(false);					
    				}
    			};
                locationClient.startLocation();                
            } else {
            	loadNewerComments(false);
            }            
			break;
		case R.id.tv_comment_oval_left_quanguo:
            cityTab.setChecked(false);
            countryTab.setChecked(true);
            cityTab.setTextColor(Color.BLACK);
            countryTab.setTextColor(Color.WHITE);
            currentTab = CHECKVIEW_TAG_COUNTRY;
            countryList.setVisibility(View.VISIBLE);
            cityList.setVisibility(View.GONE);
            // Each switch to the country tab fetches comments newer than its first item.
            loadNewerComments(true);
			break;
		case R.id.rl_comment_map_bottom_weiguan:
            showCommentDialog();
			break;
		case R.id.rl_comment_map_bottom_share:
            share();
			break;
		case R.id.tv_comment_send:
			// After a successful post, the tab visible at that moment is refreshed with newer
			// comments.
			final UserCommentUtil.CommentSuccessListener commentSuccessListener = new UserCommentUtil.CommentSuccessListener() {
				
				@Override
				public void onCommentSuccess() {
					loadNewerComments(currentTab == CHECKVIEW_TAG_COUNTRY);
				}
			};
			// Posting needs a location, so without a fix the post waits for the callback.
			if (location == null) {
            	locationCallback = new LocationCallback() {					
    				@Override
    				public void onLocationReady() {
    					UserCommentUtil userCommentUtil =
    					new UserCommentUtil(commentInput, commentSuccessListener, location);
    					userCommentUtil.doComment(getApp(), resourceId, false);
    				}
    			};
                locationClient.startLocation();                
            } else {
    			UserCommentUtil userCommentUtil = new UserCommentUtil(commentInput, commentSuccessListener, location);
    			userCommentUtil.doComment(getApp(), resourceId, false);
            }
			// The keyboard and dialog are closed at once, even when the post is still waiting for
			// a location.
			EditTextUtil.hideSoftInput(this, commentInput);
            inputDialog.dismiss();
			break;
		// Tapping the empty area outside the input closes the dialog.
		case R.id.vv_comment_empty_view:
			EditTextUtil.hideSoftInput(this, commentInput);
			inputDialog.dismiss();
			break;
		}
	}
	
	/**
	 * The thumbnail path is the app cache directory plus the MD5 of the URL derived from
	 * resourceMd5; mode 2 is used when themeShareUrl is empty and mode 3 otherwise, with the same
	 * URL set in both.
	 */
	private void share() {
		SharedInfo sharedInfo = new SharedInfo();
		String picUrl = ISARNetUtil.getUrlFromMD5(resourceMd5);
		String fileName = HDARStringUtil.getMD5(picUrl);
		String localThumbnailPath = HDARConstants.APP_CACHE_DIRECTORY +
				                    File.separator + fileName;
		sharedInfo.setmResourceItemPath(localThumbnailPath);
		
		if (TextUtils.isEmpty(themeShareUrl)) {
			sharedInfo.setmHtml5TargetUrl(themeShareUrl);
			sharedInfo.setmCurrentMode(2);
		} else {
			sharedInfo.setmHtml5TargetUrl(themeShareUrl);
			sharedInfo.setmCurrentMode(3);
		}
		
		sharedInfo.setmShareTitle(themeTitle);
		sharedInfo.setmSharePicMD5(resourceMd5);
		
		Intent shareIntent = new Intent(this, ShareActivity.class);
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("app_shared_info_haunshi", sharedInfo);
		shareIntent.putExtras(bundle);		
		startActivity(shareIntent);
	}
	
	private void showCommentDialog() {
		// Builds a new dialog on each call, replacing inputDialog, commentInput and sendView.
		View dialogView = View.inflate(this, R.layout.dlg_comment_input, null);
        inputDialog = new Dialog(this, R.style.translateFullScreenDialog);
        inputDialog.setContentView(dialogView);
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentInput = (EditText) dialogView.findViewById(R.id.et_comment_input);
        sendView = (TextView) dialogView.findViewById(R.id.tv_comment_send);
        emptyView = (View) dialogView.findViewById(R.id.vv_comment_empty_view);
        sendView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        inputDialog.show();
        // Posted so that focus and the keyboard are requested after show() has returned.
        handler.post(new Runnable() {
			@Override
			public void run() {
				commentInput.setFocusable(true);
				commentInput.requestFocus();
				EditTextUtil.showSoftInput(ThemeCommentActivity.this, commentInput);
			}
		});
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		CommentInfo item;
		// The position is shifted down by one before indexing, so position 1 maps to the first
		// held comment.
		if (currentTab == CHECKVIEW_TAG_COUNTRY) {
			item = countryComments.get(position - 1);
		} else {
			item = cityComments.get(position - 1);
		}
		// Tapping one's own comment shows a toast instead of opening a chat.
		if (item.userId.equals(IdseeARApplication.getARInstance().getUserName())) {
			ISARTipsUtil.showShortToast(mContext, getResources().getString(R.string.msg_chat_self));
		} else {
			Intent chatIntent = new Intent(this, ChatActivity.class);
			chatIntent.putExtra("comment_info", item);
			chatIntent.putExtra("resource_id", resourceId);
			chatIntent.putExtra(ThemeCommentActivity.COMMENT_THEME_NAME, themeName);
			startActivity(chatIntent);
		}
	}

	@Override
	public boolean onTouchScorll(MotionEvent ev) {
		// Always returns false.
		return false;
	}

	/**
	 * Left empty; pull-to-refresh is disabled on both lists in initLists.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// isNormalState is checked before loading, so a list already loading does not start a
		// second request.
		if (currentTab == CHECKVIEW_TAG_COUNTRY && countryList.isNormalState()) {
			loadOlderComments(true);
		} else if (currentTab == CHECKVIEW_TAG_CITY && cityList.isNormalState()) {
			// City paging needs a location; without one, a null message 2 makes the handler stop
			// the footer.
			if (location == null) {
				// Answered like a failed page, after the list has turned busy.
				handler.obtainMessage(2, CHECKVIEW_TAG_CITY, 0, null).sendToTarget();
			} else {
				loadOlderComments(false);
			}
		}
	}
	
	/**
	 * Downloads the icon named by the view's tag on a background thread, then reads it back from
	 * the loader without network on the UI thread and crops it to a centred square.
	 */
	class ThumbnailLoadTask extends AsyncTask<View, Void, View> {
		@Override
		protected View doInBackground(View... params) {
			Logger.LOGD(logTag + " doInBackground " + params[0].getTag());
			ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(
					(String) params[0].getTag());
			return params[0];
		}
		
		protected void onPostExecute(View view) {
			Bitmap bitmap = ISARBitmapLoader.getInstance()
					.loadBitmapByUrlNoHttp(
							(String) view.getTag());
			if(bitmap != null){
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// For 400x300 the offset is (400-300)/2 = 50, giving a 300x300 crop; square images
				// are used as they are.
				if(width>height) {
					bitmap = Bitmap.createBitmap(bitmap, (width-height)/2, 0, height, height);
				} else if(height>width) {
					bitmap = Bitmap.createBitmap(bitmap, 0, (height-width)/2, width, width);
				}
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onListMove(float ev) {
	}
	
	/**
	 * Single-method callback run by the location listener after a successful fix.
	 */
	private interface LocationCallback {
		void onLocationReady();
	}	
}
