/*
 * Turns touch actions on AR content into Android screens: dialing a number, opening a web address
 * or a map location in another app, starting the SDK's video and picture activities, and showing
 * HTML text, a web page or an H5 form in a full-screen popup or dialog. Every method is static,
 * and nothing is kept between calls. Methods that start activities add FLAG_ACTIVITY_NEW_TASK, so
 * any Context works. The popup and form methods wire up a WebView, a close control and a
 * JavaScript bridge registered under ALIAS_SUBMIT_SUCCESS, so a page can report a finished
 * submission and have its container dismissed.
 */
package com.albeno.ar.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.ar.R;
import com.albeno.ar.widget.EyegicNewDialog;
import com.albeno.sdk.activity.ISARPicturePagerActivity;
import com.albeno.sdk.activity.ISARVideoPlayerActivity;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.Logger;

import org.apache.http.cookie.Cookie;

import java.util.List;

public class EyegicTouchActionUtil {
	/**
	 * Name under which the bridge object is exposed to page script, which calls it as
	 * submitOk.submitSuccess(...).
	 */
	public static final String ALIAS_SUBMIT_SUCCESS = "submitOk";
	public static class newJavascriptInterface {

		/**
		 * 设置提交成功的回调，供H5页面调用
		 */
		@JavascriptInterface
		public void submitSuccess(String result) {

		}

		/**
		 * H5页面判断本地网络是否能够读取js
		 * @return
		 */
		@JavascriptInterface
		public boolean submitClick() {
			// By default this reports the network as usable; showFormDialog overrides it with a
			// live connectivity check.
			return true;
		}
	}

	public static void touchPhoneEvent(Context context, String phone) {
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in instead of
		// placing the call, so no call permission is needed.
		Uri telUri = Uri.parse("tel:" + phone);
		Intent telIntent = new Intent(Intent.ACTION_DIAL, telUri);
		
		// Needed because starting an activity from a non-activity context without a new task
		// fails.
		telIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(telIntent);
	}

	public static void touchWebsiteEvent(Context context, String website) {
		Uri uri = null;
		if(website.startsWith("http://") || website.startsWith("https://")){
			uri = Uri.parse(website);
		} else{
			uri = Uri.parse("http://" + website);
		}		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void touchLocationEvent(Context context, String name, double longitude, double latitude) {
		boolean isInstallGoogle = true;
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + latitude + "," + longitude));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Naming the maps app's activity makes the intent explicit, so canResolveIntent shows
		// whether that app is installed.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		isInstallGoogle = canResolveIntent(context, intent);
		if(isInstallGoogle) {
        	intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
        	// Google Maps app is not installed, open the web map instead
        	Intent intent_wap = new Intent(
    				Intent.ACTION_VIEW,
    				Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + latitude + "," + longitude));
        	// This intent names no class, so any app that handles the URL can open it.
        	intent_wap.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent_wap);
        }
	}

	/**
	 * True when at least one activity matches; an empty list means starting the intent would fail.
	 */
	private static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                intent, 0);
        return list.size() != 0;
    }
	
	 /**
	  * 打开视频播放界面
	  * @param context
	  * @param videoUrl 路径
	  */
	public static void touchVideoEvent(Context context, String videoUrl) {
		Intent intent = new Intent(context, ISARVideoPlayerActivity.class);
		intent.putExtra("ideal_video_path", videoUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	 /**
	  * 打开图片浏览界面
	  * @param context
	  * @param picJson 
	  */
	public static void touchImageEvent(Context context, String picJson) {
		// The picture JSON is passed on under "pic_json" as it is, with no check here.
		Intent intent = new Intent(context, ISARPicturePagerActivity.class);
        intent.putExtra("pic_json", picJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	/**
	 * Does nothing; audio touches are accepted and ignored.
	 */
	public static void touchAudioEvent(String audioName) {
	}

	/**
	 * 显示文字类型内容弹出框
	 * @param window
	 * @param parent
	 * @param contentView
	 * @param background
	 * @param content
	 */
	public static void touchContentEvent(final Window window, final ViewGroup parent, View contentView,
			Drawable background, String content) {
		// The close view may be a TextView or an ImageView; when it is either type, exactly one of
		// tv_close and iv_close is non-null, and the close listener goes on that one.
		View view_close =  contentView.findViewById(R.id.tv_content_close);
		final TextView tv_close = (view_close instanceof TextView ? (TextView)view_close : null);
		final ImageView iv_close;
		if (tv_close == null) {
			iv_close = (view_close instanceof ImageView ? (ImageView)view_close : null);
		}
		else {
			iv_close = null;
		} 
		
		// Content is loaded as data with a null base URL, so relative links and images have no
		// page to resolve against; SINGLE_COLUMN fits the layout to the view width.
		final WebView wv_content = (WebView)contentView.findViewById(R.id.wv_home_content_text);
		wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv_content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		
		// MATCH_PARENT both ways covers the parent; a background and focus let the back key close
		// the popup.
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		View.OnClickListener l_close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		};
		
		if (tv_close != null)
			tv_close.setOnClickListener(l_close);
		else
			iv_close.setOnClickListener(l_close);
		
		// Any dismissal, by the close control or otherwise, ORs FLAG_TRANSLUCENT_STATUS into the
		// host window's flags, leaving its other flags as they were.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = window.getAttributes();
            	params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            	window.setAttributes(params);
			}
		});
		
		popupWindow.update();
	}
	
	 /**
	   * 显示文字类型内容弹出框
	   * @param parent
	   * @param contentView
	   * @param content
	   */
	  public static void touchContentEvent(final ViewGroup parent, View contentView,
			  Drawable background, String content) {
		// Variant without a Window: the close view must be an ImageView or the cast throws, and
		// dismissal changes no window flags.
		final ImageView iv_close =  (ImageView) contentView.findViewById(R.id.iv_home_content_close);
		final WebView wv_content = (WebView) contentView.findViewById(R.id.wv_home_content_text);
		wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv_content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.update();
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 打开H5表单
	 * @param activity 上下文
	 * @param dialog 提交表单弹窗
	 * @param url 链接
	 * @param width 弹窗宽度
	 * @param height 弹窗高度
	 */
	public static void showFormDialog(final Activity activity, final EyegicNewDialog dialog, String url , int width , int height){
		// Without a dialog there is nothing to show, so the call only logs a warning.
		if (dialog == null){
			Logger.LOGW("TouchActionUtil dialog is null.");
			return;
		}
		ImageView iv = dialog.getCloseIv();
		final WebView wv = dialog.getWebView();
		CookieSyncManager.createInstance(activity);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.getSettings().setJavaScriptEnabled(true);
		// When offline, LOAD_CACHE_ELSE_NETWORK lets a cached copy of the form show. The mode is
		// chosen once, when the dialog opens.
		if (!ISARNetUtil.isNetworkConnected(activity)) {
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else{
			wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		wv.getSettings().setDomStorageEnabled(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared first. Then each stored cookie is set for url as a
		// name=value pair; an empty store sets none.
		cookieManager.removeSessionCookie();// 移除
		EyegicCookieStore cookieStore = EyegicCookieStore.getInstance(activity);
		List<Cookie> cookies = cookieStore.getCookies();
		for(Cookie cookie:cookies){
			cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
		}
		wv.loadUrl(url);
		wv.setWebChromeClient(new WebChromeClient());
		// The view becomes visible only when a page finishes, and the dismiss listener hides it
		// again, so a reopened dialog stays blank until its page has loaded.
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				wv.setVisibility(View.VISIBLE);
			}
		});
		// Outside taps do not close the dialog; the close image and a successful submit do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				wv.setVisibility(View.INVISIBLE);
			}
		});
		dialog.show();
		// Width and height go into the window attributes after show(), as pixel sizes or
		// LayoutParams constants such as MATCH_PARENT.
		WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();

		dialogParams.width = width;

		dialogParams.height = height;

		dialog.getWindow().setAttributes(dialogParams);

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Reacts only when the close image has the id iv_home_content_close.
				if (id == R.id.iv_home_content_close) {
					dialog.dismiss();
				}
			}
		});
		// Bridge calls arrive on a WebView thread, not the UI thread, so dismiss is posted with
		// runOnUiThread.
		wv.addJavascriptInterface(new newJavascriptInterface(){
			/**
			 * 设置提交成功的回调，供H5页面调用
			 */
			@Override
			@JavascriptInterface
			public void submitSuccess(String result) {
				super.submitSuccess(result);
				Toast.makeText(activity, activity.getResources().getString(R.string.tip_submit_success),
						Toast.LENGTH_SHORT).show();
				if(dialog.isShowing()){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
			@Override
			@JavascriptInterface
			public boolean submitClick(){
				// Lets the page check before submitting whether the device is online.
				return ISARNetUtil.isNetworkConnected(activity);
			}
		},EyegicTouchActionUtil.ALIAS_SUBMIT_SUCCESS);
	}

	/**
	   * 打开H5页面
	   * @param parent
	   * @param contentView
	   * @param url 链接
	   */
	  public static void touchHtmlUrlEvent(final Activity activity,final Window window,final ViewGroup parent, View contentView,
			  Drawable background, String url) {
		View view =  contentView.findViewById(R.id.iv_home_content_close);
		final TextView tv_close= (view instanceof TextView ? (TextView)view : null);
		final ImageView iv_close;
		if (tv_close == null) {
			final View temp_view_close = view;
			iv_close = (temp_view_close instanceof ImageView ? (ImageView)temp_view_close : null);
		}
		else {
			iv_close = null;
		} 
		
		final WebView wv_content = (WebView)contentView.findViewById(R.id.wv_home_content_text);
		wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
		// JavaScript is on so the page can call the bridge below. The plain WebViewClient keeps
		// link navigation inside this view instead of handing it to a browser.
		wv_content.getSettings().setJavaScriptEnabled(true);
		wv_content.loadUrl(url);
		wv_content.setWebChromeClient(new WebChromeClient());
		wv_content.setWebViewClient(new WebViewClient());
		
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// submitClick is not overridden here, so the page always gets true from it.
		wv_content.addJavascriptInterface(new newJavascriptInterface(){
			/**
			 * 设置提交成功的回调，供H5页面调用
			 */
			@Override
			@JavascriptInterface
			public void submitSuccess(String result) {
				super.submitSuccess(result);
				Toast.makeText(activity, activity.getResources().getString(R.string.tip_submit_success),
						Toast.LENGTH_SHORT).show();
				if(popupWindow.isShowing()){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							popupWindow.dismiss();
						}
					});
				}
			}
		},EyegicTouchActionUtil.ALIAS_SUBMIT_SUCCESS);


		// The isShowing check makes a second tap after dismissal do nothing.
		View.OnClickListener l_close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				
			}
		};
		
		if (tv_close != null)
			tv_close.setOnClickListener(l_close);
		else
			iv_close.setOnClickListener(l_close);
		
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = window.getAttributes();
            	params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            	window.setAttributes(params);
			}
		});
		
		popupWindow.update();
	}

}
