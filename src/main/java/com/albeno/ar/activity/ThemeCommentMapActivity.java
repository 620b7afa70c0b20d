/*
 * Shows a theme's user comments as animated markers on an AMap 2D map, and lets the user post a
 * comment, switch between a whole-country and a local view, share the theme, or open the list
 * page. On resume, and 2000 ms after the camera settles, the handler builds a bounding-box string
 * from the visible region and loads comments on a thread pool. A non-empty result comes back as a
 * message that replaces every marker. Each comment's marker then bounces in, is removed after
 * three seconds and is re-added after a random delay, driven by SHOW and REMOVE messages on the
 * one handler. Location fixes are one-shot, kept in lastLocation and shared preferences, and used
 * both for the local view and to place posted comments.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.DistanceUtils;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.util.UserCommentUtil;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARBitmapUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;
import com.yixun.chat.utils.HXCommonUtils;
import com.yixun.chat.utils.LocalUserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * user comment map activity.
 *
 */
public class ThemeCommentMapActivity extends BaseActivity implements View.OnClickListener,
    AMapLocationListener, LocationSource {

    public static final String TAG = ThemeCommentMapActivity.class.getSimpleName();

    /**
     * Request code for the list page opened by the switch button; when that page returns
     * RESULT_MAP_PAGE, onActivityResult finishes this map as well.
     */
    public static final int REQUEST_MAP_PAGE = 0;

    public static final int RESULT_MAP_PAGE = 1;

    /**
     * Center of the whole-country view, always paired with zoom level 4 where it is used.
     */
    public static final LatLng DONGJAILING_CENTER_CHINA = new LatLng(35.3349, 103.2319);

    /**
     * Fallback target: in local mode a failed fix moves the camera here, and sendComment can use
     * it as the comment's position.
     */
    public static final LatLng BEIJING = new LatLng(39.90403, 116.407525);

    /**
     * Values for queryMode; requestCommentsByLocation adds a city filter only for
     * CHECKVIEW_TAG_CITY.
     */
    public static final int CHECKVIEW_TAG_COUNTRY = 0;

    public static final int CHECKVIEW_TAG_CITY = 1;

    /**
     * Handler message codes. REQUEST_COMMENTS is debounced by camera moves,
     * REQUEST_COMMENT_INFO_SUCCESS replaces all markers, and SHOW and REMOVE carry the comment,
     * the marker options and the index in their data Bundle.
     */
    public static final int REQUEST_COMMENT_INFO_SUCCESS = 0;

    public static final int REQUEST_COMMENTS = 1001;

    public static final int SHOW_COMMENT_VIEW_TO_MAP = 1002;

    public static final int REMOVE_COMMENT_VIEW_FROM_MAP = 1003;

    /**
     * Written by the thread-pool task in requestComment and read on the UI thread. Marker titles
     * are indexes into this list, and sendComment appends to it.
     */
    private List<CommentInfo> commentInfos;

    /**
     * Markers currently on the map, so that a new list can remove them all; the REMOVE case drops
     * each marker from here as it hides it.
     */
    private List<Marker> commentMarkers = new ArrayList<Marker>();

    /**
     * Viewer count from the last comment package, shown highlighted in the title note.
     */
    private int lookerCount;

    /**
     * Last settled camera position. It stays null until the first camera move finishes, which
     * makes the first REQUEST_COMMENTS load unconditional.
     */
    private CameraPosition cameraPosition;

    private MapView mapView;

    private AMap aMap;

    private ImageButton backButton;

    private ImageButton switchButton;

    private RelativeLayout bottomWeiguanLayout;

    private RelativeLayout bottomShareLayout;

    private CheckedTextView tongchengText;

    private CheckedTextView quanguoText;

    private RoundImageView headIcon;

    private TextView titleName;

    private LocationSource.OnLocationChangedListener locationChangedListener;

    private AMapLocationClient locationClient;

    private AMapLocationClientOption locationOption;

    /**
     * Latest successful fix. It stays null until onLocationChanged receives error code 0, and both
     * local mode and sendComment depend on it.
     */
    private AMapLocation lastLocation;

    /**
     * Recreated every time showCommentDialog runs.
     */
    private Dialog commentDialog;

    private EditText commentInput;

    private TextView sendView;

    private View emptyView;

    private String resourceId;

    private String themeName;

    private String themeIcon;

    private String resourceMd5;

    private String themeShare;

    private String themeTitle;

    /**
     * Created on the main thread, so all marker and view work triggered by its messages runs on
     * the UI thread, including results announced from the thread pool.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REQUEST_COMMENTS:
                // 获取地图可视区域左下角 southwest 和右上角 northeast 的经纬度
                LatLngBounds latlngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                // Longitude comes before latitude, southwest corner first: a southwest of (116.1,
                // 39.7) and a northeast of (116.7, 40.1), given as lon and lat, yield
                // "116.1,39.7,116.7,40.1".
                String locationStr = latlngBounds.southwest.longitude + ","
                    + latlngBounds.southwest.latitude + ","
                    + latlngBounds.northeast.longitude + ","
                    + latlngBounds.northeast.latitude;

                // 求出左下角到右上角的距离
                double lengthSpan = DistanceUtils.distanceOfTwoPoints(latlngBounds.southwest.latitude, latlngBounds.southwest.longitude,
                    latlngBounds.northeast.latitude, latlngBounds.northeast.longitude);

                Logger.LOGD(TAG + " distance: " + lengthSpan);

                // Once a camera position exists, a reload happens only when its zoom differs from
                // zoomLevel by more than 1, or when the diagonal exceeds 10000 in DistanceUtils'
                // units. For example, 10 against 8.5 reloads, while 10 against 9.5 with a short
                // diagonal does not.
                if (cameraPosition != null) {
                    if (Math.abs(cameraPosition.zoom - zoomLevel) > 1.0 || lengthSpan > 10000) {
                        requestCommentsByLocation(locationStr);
                    }
                } else {
                    requestCommentsByLocation(locationStr);
                }
                break;

            case REQUEST_COMMENT_INFO_SUCCESS:
                // Pending SHOW and REMOVE messages of the previous list are cancelled first;
                // otherwise they would keep re-adding old comments alongside the new ones.
                handler.removeMessages(SHOW_COMMENT_VIEW_TO_MAP);
                handler.removeMessages(REMOVE_COMMENT_VIEW_FROM_MAP);
                for (Marker shown : commentMarkers) {
                    shown.remove();
                }
                commentMarkers.clear();
                showMarkers(commentInfos);
                String num = lookerCount + "";
                TextView view = (TextView) findViewById(R.id.tv_common_title_note);
                String textStr = getString(R.string.comment_look_num, num);
                int color = getResources().getColor(R.color.color_text_saffron_yellow);
                // The highlight starts at the first '%' of the unformatted template and spans
                // num.length() characters. This covers the substituted count when that placeholder
                // is the first '%' in the string; a count of 128, for example, colors three
                // characters.
                int postionStart = getString(R.string.comment_look_num).indexOf("%");
                int position = getString(R.string.comment_look_num).indexOf("%");
                TextViewUtil.setPartTextColor(view, textStr, postionStart, position + num.length(), color);
                break;

            case SHOW_COMMENT_VIEW_TO_MAP:
                // The data comes from showMarkers, or is passed on by the REMOVE case. pos is the
                // index later stored as the marker title.
                CommentInfo commentInfo = (CommentInfo) msg.getData().getSerializable("commentInfo");
                MarkerOptions markerOptions = msg.getData().getParcelable("markerOption");
                int pos = msg.getData().getInt("pos");
                addCommentMarker(markerOptions, commentInfo, pos);
                break;

            // Each marker is shown for 3000 ms, removed, then shown again after a random delay of
            // 0 to 9 whole seconds. This keeps cycling until onPause or a newly loaded list
            // removes both message types.
            case REMOVE_COMMENT_VIEW_FROM_MAP:
                Marker marker = (Marker) msg.obj;
                marker.remove();
                // Removing the marker here keeps commentMarkers limited to markers that are still
                // on the map.
                commentMarkers.remove(marker);

                Message sMsg = new Message();
                sMsg.what = SHOW_COMMENT_VIEW_TO_MAP;
                // Reusing the same data lets the SHOW case rebuild the same marker under the same
                // index.
                sMsg.setData(msg.getData());
                handler.sendMessageDelayed(sMsg, (((int) (Math.random() * 10)) * 1000));
                break;

            default:
                break;
            }
        }

    };

    /**
     * Zoom seen during the latest camera movement; it is compared with cameraPosition.zoom when
     * deciding whether to reload.
     */
    private double zoomLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MapView must receive onCreate with the saved state before initViews calls getMap. The
        // extras must be read before initViews sets the title and the avatar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_map);
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));
        mapView = (MapView) findViewById(R.id.comment_mapview);
        mapView.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
    }

    /**
     * Every extra is an optional string and stays null when missing. They are passed on unchanged
     * to the list page, the chat, sharing and the comment requests.
     */
    private void readIntentExtras() {
        resourceId = getIntent().getStringExtra("resource_id");
        themeIcon = getIntent().getStringExtra("theme_icon");
        themeName = getIntent().getStringExtra("theme_name");
        resourceMd5 = getIntent().getStringExtra("resource_md5");
        themeShare = getIntent().getStringExtra("theme_share");
        themeTitle = getIntent().getStringExtra("theme_title");
    }

    private void initViews() {
        bottomWeiguanLayout = (RelativeLayout) findViewById(R.id.rl_comment_map_bottom_weiguan);
        bottomShareLayout = (RelativeLayout) findViewById(R.id.rl_comment_map_bottom_share);
        backButton = (ImageButton) findViewById(R.id.ib_common_title_back);
        switchButton = (ImageButton) findViewById(R.id.iv_comment_switch);
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setImageDrawable(
            getResources().getDrawable(R.drawable.btn_comment_switch_list_selector));
        headIcon = (RoundImageView) findViewById(R.id.iv_common_title_head_icon);
        titleName = (TextView) findViewById(R.id.tv_common_title_name);
        findViewById(R.id.ll_select_tongcheng_or_quanguo).setVisibility(View.VISIBLE);
        tongchengText = (CheckedTextView) findViewById(R.id.tv_comment_oval_left_tongcheng);
        quanguoText = (CheckedTextView) findViewById(R.id.tv_comment_oval_left_quanguo);
        // The activity starts in whole-country mode, with the country toggle checked and shown in
        // white.
        quanguoText.setChecked(true);
        quanguoText.setTextColor(Color.WHITE);
        tongchengText.setChecked(false);
        tongchengText.setTextColor(Color.BLACK);
        queryMode = CHECKVIEW_TAG_COUNTRY;

        bottomWeiguanLayout.setOnClickListener(this);
        bottomShareLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        tongchengText.setOnClickListener(this);
        quanguoText.setOnClickListener(this);

        titleName.setText(themeName);
        if (themeIcon != null) {
            // The URL is stored as the view tag because AvatarLoadTask reads it from there in both
            // of its phases.
            headIcon.setTag(themeIcon);
            new AvatarLoadTask().execute(headIcon);
        }

        // Map setup runs once per activity instance, guarded by aMap being null.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }
    }

    private void initMap() {
        aMap.setOnMapLoadedListener(mapLoadedListener);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Enabling the location layer with this activity as LocationSource makes AMap call
        // activate, which starts locating.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setLocationSource(this);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        // The camera is updated in two separate steps, first the center and then zoom 4, to give
        // the whole-country view.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(DONGJAILING_CENTER_CHINA));
        aMap.animateCamera(CameraUpdateFactory.zoomTo(4));

        if (lastLocation == null) {
            startLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the list page reports RESULT_MAP_PAGE for REQUEST_MAP_PAGE, this activity closes
        // too, so both pages go away together.
        if (resultCode == RESULT_MAP_PAGE && requestCode == REQUEST_MAP_PAGE) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        captureMapOrigin();
        // The listener is installed again on every focus change, and each call replaces the
        // previous listener on the map.
        setCameraListener();
        super.onWindowFocusChanged(hasFocus);
    }

    private void setCameraListener() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                cameraPosition = position;
                // A reload is queued for 2000 ms after the camera settles. Any movement within
                // that window cancels it in onCameraChange, so steady panning produces only one
                // request.
                handler.sendEmptyMessageDelayed(REQUEST_COMMENTS, 2000);
            }

            @Override
            public void onCameraChange(CameraPosition position) {
                Logger.LOGD(TAG + " cameraPosition.toString(): " + position.toString());
                zoomLevel = position.zoom;
                handler.removeMessages(REQUEST_COMMENTS);
            }
        });
    }

    /**
     * Capture Map Origin,
     */
    private void captureMapOrigin() {
        int capturemapViewOrgin[] = new int[2];
        mapView.getLocationOnScreen(capturemapViewOrgin);
    }

    /**
     * A non-null entry at index 0 is shown at once. Each later one is scheduled after a random 0
     * to 9 whole seconds plus i ms, where i counts the non-null entries so far; i = 3 with
     * Math.random() = 0.47 gives 4000 + 3 = 4003 ms. Null entries are skipped but keep their
     * index, so titles still match commentInfos.
     */
    private void showMarkers(List<CommentInfo> commentInfos) {
        MarkerOptions markerOption = new MarkerOptions();
        int i = 0;
        for (int pos = 0; pos < commentInfos.size(); pos  ++) {
            CommentInfo info = commentInfos.get(pos);
            if (info == null) {
                continue;
            }
            i ++;
            if (pos == 0) {
                addCommentMarker(markerOption, info, pos);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("commentInfo", info);
                bundle.putParcelable("markerOption", markerOption);
                bundle.putInt("pos", pos);
                Message msg = new Message();
                msg.what = SHOW_COMMENT_VIEW_TO_MAP;
                msg.setData(bundle);
                handler.sendMessageDelayed(msg, ((int) ((Math.random() * 10)) * 1000 + i));
            }
        }
    }

    /**
     * Renders the inflated marker layout to a bitmap, scales it to 50 dp high and uses the result
     * as the icon. The lat and lon strings go through Double.parseDouble, so they must be numeric.
     * If the view cannot become a bitmap, no marker is added and no REMOVE message is scheduled,
     * which ends that comment's cycle.
     */
    private void addCommentMarker(MarkerOptions markerOption, CommentInfo comment, int pos) {
        View view = View.inflate(this, R.layout.map_marker, null);
        FrameLayout infoWindow = (FrameLayout) view.findViewById(R.id.info_window);
        TextView content = (TextView) view.findViewById(R.id.title);
        RoundImageView avatar = (RoundImageView) view.findViewById(R.id.badge);
        content.setText(comment.content);

        HXCommonUtils.showUserAvatar(mContext, avatar, comment.logo);

        Bitmap bitmap = ImageUtil.convertViewToBitmap(view);
        if (bitmap != null) {
            Bitmap markerImage = ISARBitmapUtil.scaleBitmapByHeight(bitmap, DensityUtil.dip2px(50));

            markerOption.position(new LatLng(Double.parseDouble(comment.location.lat),Double.parseDouble(comment.location.lon)));
            // The title carries the list index, which markerClickListener parses back to find the
            // comment.
            markerOption.title(String.valueOf(pos));
            markerOption.draggable(true);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(markerImage));

            Marker marker = aMap.addMarker(markerOption);
            commentMarkers.add(marker);
            // Animates the new marker dropping onto its real position.
            jumpPoint(marker, markerOption.getPosition());

            Bundle bundle = new Bundle();
            bundle.putSerializable("commentInfo", comment);
            bundle.putParcelable("markerOption", markerOption);
            bundle.putInt("pos", pos);
            Message msg = new Message();
            msg.what = REMOVE_COMMENT_VIEW_FROM_MAP;
            msg.obj = marker;
            msg.setData(bundle);
            // After 3000 ms the REMOVE case takes the marker off the map and queues SHOW again
            // with this same data.
            handler.sendMessageDelayed(msg, 3000);

            bitmap.recycle();
            markerImage.recycle();
        }
    }

    private int queryMode;
    /**
     * Runs the request on ISARThreadPool and stores the results in the fields from that worker
     * thread, then tells the UI thread through the handler. A null or empty list posts nothing, so
     * markers already on the map stay. Nothing runs when getApp() returns null.
     */
    protected void requestComment(final CommentQueryInfo queryInfo) {
        if (getApp() != null) {
            ISARThreadPool.INSTANCE.execute(new Runnable() {

                @Override
                public void run() {
                    CommentPackage commentPackage = getApp().getApi().getCommentPackage(queryInfo);
                    commentInfos = parseComments(commentPackage.commentString);
                    lookerCount = commentPackage.lookerCount;
                    if (commentInfos != null && commentInfos.size() > 0) {
                        handler.sendEmptyMessage(REQUEST_COMMENT_INFO_SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * Returns null when info is not a JSON array, and an empty list for an empty array. If an
     * element is not an object, getJSONObject throws and the entries parsed before it are
     * returned.
     */
    private List<CommentInfo> parseComments(String info) {
        JSONArray jsonarray;
        List<CommentInfo> commentInfoList = null;
        try {
            jsonarray = new JSONArray(info);
            JSONObject jsonObject;
            commentInfoList = new ArrayList<CommentInfo>(jsonarray.length());
            for (int i = 0; i < jsonarray.length(); i ++) {
               jsonObject = jsonarray.getJSONObject(i);
               commentInfoList.add(new CommentInfo(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentInfoList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Every resume triggers an immediate load, which is unconditional until the camera has
        // settled once.
        handler.sendEmptyMessage(REQUEST_COMMENTS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops every marker's show and hide cycle while paused, leaving the markers already on
        // the map where they are. A list loaded after resume starts new cycles.
        handler.removeMessages(SHOW_COMMENT_VIEW_TO_MAP);
        handler.removeMessages(REMOVE_COMMENT_VIEW_FROM_MAP);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // deactivate stops and destroys the location client and drops the map's location listener.
        deactivate();
    }

    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            Logger.LOGD(TAG + " marker.getTitle(): " + marker.getTitle());

            // The title is the index in commentInfos; the markers of an older list are removed
            // when a new list arrives. Tapping your own comment shows a toast instead of opening a
            // chat.
            if (commentInfos.get(Integer.parseInt(marker.getTitle())).userId
                    .equals(IdseeARApplication.getARInstance().getUserName())) {
                ISARTipsUtil.showShortToast(mContext, getResources()
                        .getString(R.string.msg_chat_self));
            } else {
                Intent intent = new Intent(ThemeCommentMapActivity.this, ChatActivity.class);
                intent.putExtra("comment_info",
                        (Serializable) commentInfos.get(Integer.parseInt(marker.getTitle())));
                intent.putExtra("resource_id", resourceId);
                intent.putExtra("theme_name", themeName);
                startActivity(intent);
            }
            // Returning true marks the click as handled.
            return true;
        }
    };

    AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {

        @Override
        public void onMapLoaded() {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The bottom bar opens the comment input dialog.
        case R.id.rl_comment_map_bottom_weiguan:
            showCommentDialog();
            break;
        case R.id.rl_comment_map_bottom_share:
            shareTheme();
            break;
        case R.id.ib_common_title_back:
            finish();
            break;
        case R.id.iv_comment_switch:
            // Opens the list view with the same extras; its result is checked in onActivityResult.
            Intent intent = new Intent(this, ThemeCommentActivity.class);
            intent.putExtra("resource_id", resourceId);
            intent.putExtra("theme_icon", themeIcon);
            intent.putExtra("theme_name", themeName);
            intent.putExtra("resource_md5", resourceMd5);
            intent.putExtra("theme_share", themeShare);
            intent.putExtra("theme_title", themeTitle);
            startActivityForResult(intent, REQUEST_MAP_PAGE);
            break;
        case R.id.tv_comment_oval_left_tongcheng:
            tongchengText.setChecked(true);
            quanguoText.setChecked(false);
            tongchengText.setTextColor(Color.WHITE);
            quanguoText.setTextColor(Color.BLACK);

            // With a fix, the city name is shown and the camera jumps to the fix at zoom 10.
            // Without one, a new request starts, and onLocationChanged centers the map because
            // this toggle is now checked.
            if (lastLocation != null) {
                ISARTipsUtil.showLongToast(mContext, lastLocation.getCity());
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
            } else {
                startLocation();
            }
            break;

        case R.id.tv_comment_oval_left_quanguo:
            tongchengText.setChecked(false);
            quanguoText.setChecked(true);
            tongchengText.setTextColor(Color.BLACK);
            quanguoText.setTextColor(Color.WHITE);
            // Returns to the whole-country view; unlike local mode, this change is animated.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(DONGJAILING_CENTER_CHINA));
            aMap.animateCamera(CameraUpdateFactory.zoomTo(4));
            break;

        // This view and the send button belong to the dialog built in showCommentDialog, which
        // registers them with this listener, so commentDialog and commentInput are set whenever
        // these cases run.
        case R.id.vv_comment_empty_view:
            EditTextUtil.hideSoftInput(this, commentInput);
            commentDialog.dismiss();
            break;

        case R.id.tv_comment_send:
            sendComment();

            EditTextUtil.hideSoftInput(this, commentInput);
            // The dialog closes whether or not sendComment had a location to send with.
            commentDialog.dismiss();
            break;

        default:
            break;
        }
    }

    /**
     * Builds a new dialog and input field on every call and replaces the previous references.
     */
    private void showCommentDialog() {
        View commentView = View.inflate(this, R.layout.dlg_comment_input, null);
        commentDialog = new Dialog(this, R.style.translateFullScreenDialog);
        commentDialog.setContentView(commentView);
        commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentInput = (EditText) commentView.findViewById(R.id.et_comment_input);
        sendView = (TextView) commentView.findViewById(R.id.tv_comment_send);
        emptyView = commentView.findViewById(R.id.vv_comment_empty_view);
        sendView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        commentDialog.show();

        // Posted so that the focus and soft-input requests run on a later pass of the main loop,
        // after show().
        handler.post(new Runnable() {
            @Override
            public void run() {
                commentInput.setFocusable(true);
                commentInput.requestFocus();
                EditTextUtil.showSoftInput(ThemeCommentMapActivity.this, commentInput);
            }
        });
    }

    private void sendComment() {
        // This local object is never passed to UserCommentUtil. It only serves to add the comment
        // to commentInfos and to the map once the upload reports success.
        final CommentInfo comment = new CommentInfo();
        comment.logo = LocalUserInfo.getInstance(this).getUserInfo("avatar");
        comment.content = commentInput.getText().toString();
        comment.location = comment.new Locations();

        // Without a fix nothing is sent; only a toast appears.
        if (lastLocation == null) {
            Toast.makeText(ThemeCommentMapActivity.this, R.string.comment_locate_failed, Toast.LENGTH_SHORT).show();

        } else {
            if (TextUtils.isEmpty("" + lastLocation.getLatitude())
                    || TextUtils.isEmpty("" + lastLocation.getLongitude())) {
                comment.location.lat = String.valueOf(BEIJING.latitude);
                comment.location.lon = String.valueOf(BEIJING.longitude);
            } else {
                comment.location.lat =  "" + lastLocation.getLatitude();
                comment.location.lon =   "" + lastLocation.getLongitude();
                comment.city = lastLocation.getCity();
            }

            UserCommentUtil.CommentSuccessListener successListener = new UserCommentUtil.CommentSuccessListener() {

                @Override
                public void onCommentSuccess() {
                    ISARTipsUtil.showLongToast(mContext, R.string.comment_send_success);
                    // The comment is appended only when a list has already been loaded; otherwise
                    // it first appears with the next load.
                    if (commentInfos != null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                commentInfos.add(comment);
                                Logger.LOGD(TAG + " mCommentInfos.size(): "
                                        + commentInfos.size());
                                // Index size - 1 is the comment's new position in commentInfos,
                                // which matches the lookup the marker click does by title.
                                addCommentMarker(new MarkerOptions(), comment, (commentInfos.size() - 1));
                            }
                        });
                    }
                }
            };
            new UserCommentUtil(commentInput, successListener, lastLocation)
                .doComment(getApp(), resourceId, false);
        }
    }

    /**
     * Shows a fixed icon and colors the marker's title red at 15 sp in the given view; a marker
     * with no title gets an empty string.
     */
    public void render(Marker marker, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.badge);
        imageView.setImageResource(R.drawable.author_icon);

        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is kept so that successful fixes can be forwarded to the map, which draws
        // the my-location dot.
        locationChangedListener = listener;
        startLocation();
    }

    /**
     * The client and its options are created once and then reused. deactivate sets the client to
     * null, so a later call builds a new one. onLocationChanged stops each request after its first
     * callback.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
        }
        locationClient.startLocation();
    }

    /**
    * 停止定位
    */
    @Override
    public void deactivate() {
        // Clearing the listener means later fixes are no longer forwarded to the map.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                lastLocation = amapLocation;

                Toast.makeText(
                    ThemeCommentMapActivity.this,
                    getResources().getString(R.string.comment_current_location) + lastLocation.getCity()
                    + " , "
                    + lastLocation.getLatitude()
                    + " , "
                    + lastLocation.getLongitude(),
                    Toast.LENGTH_SHORT).show();

                // The fix is saved synchronously with commit. Province and city names have their
                // '省' and '市' characters removed, and lat and lon are stored as strings.
                getApp().getSp().edit()
                    .putString("user_comment_country", amapLocation.getCountry())
                    .putString("user_comment_province",
                        amapLocation.getProvince().replace("省", ""))
                    .putString("user_comment_city",
                        amapLocation.getCity().replace("市", ""))
                    .putString("user_comment_lat", "" + amapLocation.getLatitude())
                    .putString("user_comment_lon", "" + amapLocation.getLongitude())
                    .commit();

                // 显示系统小蓝点
                if (locationChangedListener != null) {
                    locationChangedListener.onLocationChanged(amapLocation);
                }

                // In local mode, each new fix recenters the map at zoom 10.
                if (tongchengText.isChecked()) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                        lastLocation.getLatitude(), lastLocation.getLongitude())));
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                }
            } else {
                String locInfoError = "2131689576,"
                    + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Logger.LOGE("AmapErr" + locInfoError);

                // In local mode, a failed fix falls back to Beijing at zoom 10 and shows a note.
                if (tongchengText.isChecked()) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(BEIJING));
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                    ISARTipsUtil.showShortToast(mContext, R.string.comment_map_locate_failed_note);
                }
            }
        } else {
            Logger.LOGE("onLocationChangedmListener: " + locationChangedListener
                       + " amapLocation: " + amapLocation);
        }
        // Stopped after every callback, success or failure, so each startLocation yields a single
        // fix attempt rather than continuous updates.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    private void shareTheme() {
        SharedInfo shareInfo = new SharedInfo();

        // The resource path is the cache directory plus the MD5 of the URL derived from
        // resourceMd5.
        String md5 = HDARStringUtil.getMD5(ISARNetUtil.getUrlFromMD5(resourceMd5));
        shareInfo.setmResourceItemPath(HDARConstants.APP_CACHE_DIRECTORY
            + File.separator + md5);
        shareInfo.setmHtml5TargetUrl(themeShare);
        shareInfo.setmShareTitle(themeTitle);
        // The mode is 2 when themeShare is null or empty, and 3 otherwise.
        shareInfo.setmCurrentMode(TextUtils.isEmpty(themeShare) ? 2 : 3);

        shareInfo.setmSharePicMD5(resourceMd5);

        Intent shareIntent = new Intent(this, ShareActivity.class);
        Bundle shareBundle = new Bundle(1);
        shareBundle.putSerializable("app_shared_info_haunshi", shareInfo);
        shareIntent.putExtras(shareBundle);
        startActivity(shareIntent);
    }

    /**
     * Always queries by the visible bounding box. The city, with any '市' removed, is added only
     * when queryMode is CHECKVIEW_TAG_CITY and a fix exists.
     */
    private void requestCommentsByLocation(final String locationStr) {
        CommentQueryInfo queryInfo = new CommentQueryInfo();
        queryInfo.setResourceId(resourceId);
        queryInfo.setLocation(locationStr);
        if (queryMode == CHECKVIEW_TAG_CITY && lastLocation != null) {
            queryInfo.setCity(lastLocation.getCity().replace("市", ""));
        }
        requestComment(queryInfo);
    }

    /**
     * Drops a marker onto target. It starts 50 px above target on screen, converted back to a
     * LatLng with the current projection, and moves every 16 ms over 2000 ms along a
     * BounceInterpolator curve. The loop ends once t is no longer below 1, which leaves the marker
     * at target.
     */
    public void jumpPoint(final Marker marker, final LatLng target) {
        // A separate Handler on the calling thread's looper drives the frames, independent of the
        // activity handler's queued messages.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        Point startPoint = proj.toScreenLocation(target);
        startPoint.offset(0, -50);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // A linear blend between the two points: t = 0 is the start point, t = 0.5 is
                // halfway, and t = 1 is target.
                double lng = t * target.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * target.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                aMap.invalidate();// 刷新地图
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Works in two phases. doInBackground fetches the URL held in the view tag into
     * ISARBitmapLoader, and onPostExecute reads it back without network on the UI thread and
     * center-crops it to a square. For example, 300x200 becomes the 200x200 region starting at x =
     * 50.
     */
    class AvatarLoadTask extends AsyncTask<View, Integer, View> {

        @Override
        protected View doInBackground(View... params) {
            Logger.LOGD(TAG + " doInBackground " + params[0].getTag());
            ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp((String) (params[0]).getTag());
            return params[0];
        }

        @Override
        protected void onPostExecute(View result) {
            Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp((String) (result).getTag());
            // When no bitmap is cached, the view keeps its current image.
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width > height) {
                    bitmap = Bitmap.createBitmap(bitmap, (width - height)/2, 0, height, height);
                } else if (height > width) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, (height - width)/2, width, width);
                }
                ((ImageView)result).setImageBitmap(bitmap);
            }
        }
    }
}
