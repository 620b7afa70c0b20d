/*
 * Shows the signed-in user's chat conversations under a header with avatar, nickname and sex, and
 * lets the user change those fields or log out. Conversations come from the chat SDK's local
 * store, keep only those with messages, and are sorted newest first; they are reloaded on every
 * onResume and when a new-message broadcast arrives for a chat that is not open. Profile edits run
 * on a thread pool and report back through messageHandler as integer message codes, which also
 * show and hide one shared loading dialog and finish logout. The fields userInfo and sex carry
 * values from the worker thread to the handler. A photo change chains three activity results:
 * camera (1) or album (2) leads to crop (3), whose output file, named by photoFileName, is then
 * uploaded.
 */
package com.albeno.ar.huanxinchat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.huanxinchat.adapter.ConversationAdapter;
import com.albeno.ar.util.CookieUtil;
import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.vo.UserInfo;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.ISARNewDialog;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;
import com.yixun.chat.HXConstant;
import com.yixun.chat.utils.LocalUserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息会话列表
 *
 */
public class ChatMessageListActivity extends ChatBaseActivity implements View.OnClickListener {
	
	public static final String TAG = ChatMessageListActivity.class.getSimpleName();
	private ConversationAdapter adapter;
	/**
	 * One shared list instance handed to each ConversationAdapter; refresh and messageHandler case
	 * 6 clear and refill it in place and then build a new adapter over it.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();

	/**
	 * Kept as a field so the dialog's click listener can assign it.
	 */
	private String newNickname = "";
	/**
	 * messageHandler codes: each success and failure pair uses the same magnitude with opposite
	 * signs, as 5 and -5 do for showing and hiding the loading dialog.
	 */
	protected static final int MODIFY_NICHNAME_SEX_SUCCESS = 200;
	protected static final int MODIFY_NICHNAME_SEX_FAILED = -200;
	
	protected static final int MODIFY_HEAD_ICON_SUCCESS = 100;
	protected static final int MODIFY_HEAD_ICON_FAILED = -100;
	
	/**
	 * Set by createLoadingDialog; messageHandler makes it visible on code 5 and hides it on -5.
	 */
	private EyegicLoadImageView loadingImageView;
	private Animation loadingAnimation;
	private Dialog loadingDialog;
	
	/**
	 * Timestamp name plus ".png" shared by the camera capture and the crop output; it must stay
	 * set between startActivityForResult calls because onActivityResult cases 1 and 3 rebuild the
	 * same path from it.
	 */
	private String photoFileName;
	/**
	 * Written on the worker thread in updateUserInfo and read on the main thread by
	 * messageHandler's success cases.
	 */
	private UserInfo userInfo;
	private String uploadResultCode;
		
	private NewMessageReceiver newMessageReceiver;
	private ListView listView;
	private ImageButton backButton;
	private TextView logoutView;
	private TextView nameView;
	private RoundImageView headIcon;
	/**
	 * Its onChange calls updateRoster, whose body is empty.
	 */
	private ContentObserver rosterObserver = new RosterObserver();
	private Handler handler = new Handler();
	private View emptyNoteView;
	private ContentResolver contentResolver;
	
	/**
	 * Filled by loadLocalUserInfo from the local user store; sex is also overwritten by the
	 * nickname dialog before a request and read again by messageHandler on success.
	 */
	String userId;
	String nickname;
	String sex;
	String avatarUrl;
	
	/**
	 * 当前账号已登录时，加载本地数据
	 */
	private void loadLocalUserInfo() {
		// 获取本地保存的用户信息
		userId = LocalUserInfo.getInstance(ChatMessageListActivity.this).getUserInfo("hxid");
		nickname = LocalUserInfo.getInstance(ChatMessageListActivity.this).getUserInfo("nick");
		sex = LocalUserInfo.getInstance(ChatMessageListActivity.this).getUserInfo("sex");
		avatarUrl = LocalUserInfo.getInstance(ChatMessageListActivity.this).getUserInfo("avatar");
		
		// 获取环信本地的会话列表
		conversations.addAll(loadConversations());
	}

	/**
	 * loadLocalUserInfo has to run before initViews, because showHeaderInfo reads nickname, sex
	 * and avatarUrl and initViews checks conversations.size().
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_chat_msg_list);
		ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));
		
		//获取当前已登录的用户信息
		loadLocalUserInfo();
		
		// 初始化View
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		adapter = new ConversationAdapter(this, conversations);
		contentResolver = getContentResolver();
		
		backButton = (ImageButton) findViewById(R.id.ib_common_title_back);
		headIcon = (RoundImageView) findViewById(R.id.iv_common_title_head_icon);
		logoutView = (TextView) findViewById(R.id.tv_common_title_logout);
		logoutView.setVisibility(View.VISIBLE);
		nameView = (TextView) findViewById(R.id.tv_common_title_name);
		findViewById(R.id.tv_common_title_note).setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.chat_msg_listView);
		emptyNoteView = findViewById(R.id.chat_msg_default_note);
		
		// Built once and reused; createLoadingDialog also assigns loadingImageView, which
		// messageHandler cases 5 and -5 touch.
		loadingDialog = createLoadingDialog(ChatMessageListActivity.this);
		
		// 显示头部信息：头像、昵称、性别
		showHeaderInfo();
		
		//绑定监听
		bindListeners();
		
		Logger.LOGD(TAG + " mConversationslist.size(): " + conversations.size());
		
		// With no conversations no adapter is attached here; onResume's refresh then attaches one
		// either way.
		if(conversations.size() <= 0) {
			emptyNoteView.setVisibility(View.VISIBLE);
		}else {
			emptyNoteView.setVisibility(View.GONE);
			listView.setAdapter(adapter);
		}
		
		// 注册广播
		registerReceivers();
	}

	/**
	 * The avatar URL goes on the view as its tag, and the view is passed to the downloader; both
	 * callbacks are empty, so a failed load gives no feedback here.
	 */
	private void showHeaderInfo() {
		if (avatarUrl != null) {
			headIcon.setTag(avatarUrl);
			new ImageUtil().new ImageDownloader(mContext, new ImageUtil.ImageLoaderCallBack() {
				
				@Override
				public void onLoadSuccess() {
				}
				
				@Override
				public void onLoadFailed() {
				}
			}).execute(headIcon);
		}
		
		nameView.setText(nickname);
		TextViewUtil.setSexDrawable(ChatMessageListActivity.this, sex, nameView);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		headIcon.setOnClickListener(this);
		nameView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each header view opens its own dialog; back only finishes the activity.
		switch (v.getId()) {
		case R.id.ib_common_title_back : 
			finish();break;
		case R.id.iv_common_title_head_icon : 
			showModifyHeadIconDialog();break;
		case R.id.tv_common_title_logout : 
			showLogoutDialog();break;
		case R.id.tv_common_title_name :
			showModifyNicknameDialog();break;
		default: break;
		}
	}
	
	/**
	 * 好友变化listener
	 *
	 */
	public void updateRoster() {}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so the list reflects messages read or
		// received while another screen was shown.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		contentResolver.unregisterContentObserver(rosterObserver);
	}

	/**
	 * 退出登录Dialog
	 */
	private void showLogoutDialog() {
		// Reuses the cache-clear alert layout and replaces only its text and OK label.
		View logoutDialogView = View.inflate(this, R.layout.dlg_clear_cache_alert, null);
		
		// 提示内容
		((TextView) logoutDialogView.findViewById(R.id.tv_dlg_note_content)).setText(R.string.chat_msg_list_logout_not_content);
		
		// 按钮
		TextView okView = (TextView) logoutDialogView.findViewById(R.id.tv_dlg_clear_cache_ok);
		TextView cancleView = (TextView) logoutDialogView.findViewById(R.id.tv_dlg_clear_cache_cancel);
		okView.setText(R.string.chat_msg_list_sure_logout);
		
		final ISARNewDialog dialog = new ISARNewDialog(this, 0, 0, logoutDialogView, R.style.style_alert_dialog);
		dialog.show();
		
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Width comes from a dimension resource and height wraps content; applied to the dialog's
		// window after show().
		params.width = (int) getResources().getDimension(R.dimen.common_dialog_widge);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		
		// One listener serves both buttons: any click dismisses, and only OK starts logout and
		// finishes the activity.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
				if (arg0.getId() == R.id.tv_dlg_clear_cache_ok) {
					// logout2 returns before the SDK callback fires; finishLogout therefore checks
					// isDestroyed and isFinishing before dismissing its progress dialog.
					logout2();

					dialog.dismiss();
					finish();
				}
			}
		};
		
		okView.setOnClickListener(listener);
		cancleView.setOnClickListener(listener);
	}

	/**
	 * 修改昵称Dialog
	 */
	private void showModifyNicknameDialog() {
		final View dialogView = View.inflate(this, R.layout.dlg_modify_nickname_alert, null);
		
		// 昵称文本内容
		final EditText editText = (EditText) dialogView.findViewById(R.id.et_dlg_content);
		// Pre-filled with the nickname currently shown in the header.
		editText.setText(nameView.getText().toString());
		
		// 初始未设置性别才显示性别选择
		if (!TextUtils.equals(sex, "-1")) {
			// TextUtils.equals(null, "-1") is false, so a null sex also hides the selector.
			dialogView.findViewById(R.id.rl_dlg_check_sex).setVisibility(View.GONE);
		}
		
		// Filters on every edit: if stringFilter changes the text, setText fires onTextChanged
		// again, but the second pass gets an equal string and stops; for example "ab c!" becomes
		// "abc" with the cursor moved to 3.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = editText.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					editText.setText(str);
					//设置新的光标所在位置  
					editText.setSelection(str.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_dlg_sex);
		final RadioButton maleButton = (RadioButton) dialogView.findViewById(R.id.rb_dlg_male);
		final RadioButton femaleButton = (RadioButton) dialogView.findViewById(R.id.rb_dlg_female);
		
		// 按钮
		TextView okView = (TextView) dialogView.findViewById(R.id.tv_dlg_modify_nickname_ok);
		TextView cancleView = (TextView) dialogView.findViewById(R.id.tv_dlg_modify_nickname_cancel);
		
		final ISARNewDialog dialog = new ISARNewDialog(this, 0, 0, dialogView, R.style.style_alert_dialog);
		dialog.show();
		
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) getResources().getDimension(R.dimen.common_dialog_widge);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (arg0.getId() == R.id.tv_dlg_modify_nickname_ok) {
					newNickname = editText.getText().toString();
					// Accepts 3 to 20 characters inclusive; for example "ab" shows the error
					// toast, and the return leaves the dialog open because dismiss is skipped.
					if (newNickname.length() > 20 || newNickname.length() < 3) {
						Toast.makeText(ChatMessageListActivity.this, getResources().getString(R.string.chat_msg_list_modify_nickname_error_note), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// 性别取选中的单选
					if (dialogView.findViewById(R.id.rl_dlg_check_sex).getVisibility() == View.VISIBLE) {
						if (maleButton.isChecked()) {
							sex = "1";
						} else if (femaleButton.isChecked()) {
							sex = "0";
						}
					}
					
					// Compares against the displayed name: a new name is sent together with the
					// current sex, and an unchanged name with the selector hidden sends nothing
					// and just closes the dialog.
					if (!nameView.getText().toString().equals(newNickname)) {
						// 修改昵称
						updateUserInfo(null, newNickname, sex);
					} else {
						if (dialogView.findViewById(R.id.rl_dlg_check_sex).getVisibility() == View.VISIBLE) {
							// 只修改性别
							updateUserInfo(null, null, sex);
						}
					}
					
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		};
		
		okView.setOnClickListener(listener);
		cancleView.setOnClickListener(listener);
	}
	
	/**
	 * 上传头像Dialog
	 */
	private void showModifyHeadIconDialog() {
		View dialogView = View.inflate(this, R.layout.dlg_modify_headicon_alert, null);
		
		TextView uploadByAlbumView = (TextView) dialogView.findViewById(R.id.tv_dlg_content_upload_by_album);
		TextView uploadByCameraView = (TextView) dialogView.findViewById(R.id.tv_dlg_content_upload_by_takephotos);
		TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_dlg_clear_cache_cancel);
		
		final ISARNewDialog dialog = new ISARNewDialog(this, 0, 0, dialogView, R.style.style_alert_dialog);
		dialog.show();
		
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) getResources().getDimension(R.dimen.common_dialog_widge);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Album and camera both dismiss the dialog right after launching their intent.
				switch (v.getId()) {
				case R.id.tv_dlg_content_upload_by_album: 
					gotoSystemAlbum();
					dialog.dismiss();break;
				case R.id.tv_dlg_content_upload_by_takephotos: 
					gotoSystemCamera();
					dialog.dismiss();break;
				case R.id.tv_dlg_clear_cache_cancel: 
					dialog.dismiss();break;
				default: break;
				}
			}
		};
		
		uploadByAlbumView.setOnClickListener(listener);
		uploadByCameraView.setOnClickListener(listener);
		cancelView.setOnClickListener(listener);
	}
	
	/**
	 * 进入系统相机
	 */
	@SuppressLint("SdCardPath")
	protected void gotoSystemCamera() {
		// The camera writes the full image to this file through EXTRA_OUTPUT, so result case 1
		// reads the file from disk rather than the returned intent.
		photoFileName = createPhotoFileName() + ".png";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(new File(HXConstant.getFileCachePath(this),
				photoFileName)));
		startActivityForResult(intent, 1);
	}

	/**
	 * 进入系统相册
	 */
	protected void gotoSystemAlbum() {
		// Set here too, even though the album returns a URI, because startCrop writes its output
		// to this name.
		photoFileName = createPhotoFileName() + ".png";
		 //调用系统图库
		Intent intent = new Intent(Intent.ACTION_PICK, null); 
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 根据时间生成文件名
	 */
	@SuppressLint("SimpleDateFormat")
	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Month, day, hour, minute, second, then milliseconds; 5 March 14:07:09.123 gives
		// "0305140709123".
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		String photoFileName = dateFormat.format(date);
		return photoFileName;
	}

	@SuppressLint("SdCardPath") 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored, including the super call.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1: 
				// The camera saved to the known cache path, so that file is what gets cropped.
				Uri mUri = Uri.fromFile(new File(HXConstant.getFileCachePath(this), photoFileName));
				startCrop(mUri, 480);
				break;
			case 2: 
				// The picker returns a content URI in the intent's data.
				if (data != null) {
					Uri muri = data.getData();
					startCrop(muri, 480);
				}
				break;
			case 3: //收到裁剪后的图
				// Upload happens only when external storage is mounted and the crop output file
				// exists at the photoFileName path.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(HXConstant.getFileCachePath(this), photoFileName);
					if(file.exists()){
						updateUserInfo(file.getAbsolutePath(), null, null);
					} else {
						Logger.LOGD(TAG + " image not be found!");
					}
				}
				break;
			default: break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 开启图片裁剪
	 * @param uri
	 * @param size
	 */
	@SuppressLint("SdCardPath")
	private void startCrop(Uri uri, int size) {
	    // Both aspect extras get the same size, so the crop box is square (480:480 is 1:1); with
	    // return-data false the result reaches the app only through the EXTRA_OUTPUT file.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    // aspectX aspectY 是宽高的比例
	    intent.putExtra("aspectX", size);
	    intent.putExtra("aspectY", size);
	    intent.putExtra("return-data", false);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT,
	    		Uri.fromFile(new File(HXConstant.getFileCachePath(this), photoFileName)));
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    intent.putExtra("noFaceDetection", true); // no face detection
	    startActivityForResult(intent, 3);
	}
	
	/**
	 * 更新用户信息
	 * @param logo  用户图像
	 * @param name	用户昵称
	 * @param sex	用户性别
	 */
	private void updateUserInfo(final String logo, final String name, final String sex) {
		// Shown through handler message 5, and hidden through -5 or the handler's result cases, so
		// the worker thread below never touches the dialog directly.
		showLoginLoadingDialog();
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			
			@Override
			public void run() {
				// 上传头像
				if (!TextUtils.isEmpty(logo)) {
					// 获取头像上传结果
					uploadResultCode = getApp().getApi().postUploadResultCode(logo);
					
					if (uploadResultCode != null) {
						// 根据上传结果获取用户信息
						userInfo = getApp().getApi().postModifyUserInfo(logo, null, null);
						
						if (userInfo != null) {
							// Code 40975 is treated as an expired login: toast, clear the login
							// flag, hide the dialog, and post no success message.
							if (userInfo.code == 40975) {//判断是否登录过期
								ISARTipsUtil.showShortToast(mContext, R.string.comment_login_expire);
								getApp().getSp().edit().putBoolean("user_login_is_login", false).apply();
								hideLoginLoadingDialog();
							} else {
								messageHandler.sendEmptyMessage(MODIFY_HEAD_ICON_SUCCESS);
							}
						} else {
							messageHandler.sendEmptyMessage(MODIFY_HEAD_ICON_FAILED);
						}
					} else {
						ISARTipsUtil.showShortToast(mContext, R.string.chat_msg_list_modify_headicon_note_upload_failed);
						hideLoginLoadingDialog();
					}
				} else {
					// 修改昵称/性别
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(sex)) {
						userInfo = getApp().getApi().postModifyUserInfo(null, name, sex);
					} else if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(sex)) {
						userInfo = getApp().getApi().postModifyUserInfo(null, name, null);
					} else if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(sex)) {
						userInfo = getApp().getApi().postModifyUserInfo(null, null, sex);
					}
					
					if (userInfo != null) {
						// Code 40983 gets the name-conflict toast and no success message.
						if (userInfo.code == 40983) {
							ISARTipsUtil.showShortToast(mContext, R.string.chat_msg_list_modify_nickname_name_conflict);
							hideLoginLoadingDialog();
						} else if (userInfo.code == 40975) {//判断是否登录过期
							ISARTipsUtil.showShortToast(mContext, R.string.comment_login_expire);
							getApp().getSp().edit().putBoolean("user_login_is_login", false).apply();
							hideLoginLoadingDialog();
						} else {
							messageHandler.sendEmptyMessage(MODIFY_NICHNAME_SEX_SUCCESS);
						}
					} else {
						messageHandler.sendEmptyMessage(MODIFY_NICHNAME_SEX_FAILED);
					}
				}
			}
		});
	}
	
	/**
	 * 显示上传头像Loading框
	 */
	public void showLoginLoadingDialog() {
		// Posting a message lets worker threads request the dialog without touching the view
		// themselves.
		messageHandler.sendEmptyMessage(5);
	}
	
	/**
	 * 隐藏上传头像Loading框
	 */
	public void hideLoginLoadingDialog() {
		messageHandler.sendEmptyMessage(-5);
	}
	
	/**
     * Create a dialog without an edit view.
     */
    public Dialog createLoadingDialog(Context context) {
        // Inflates the loading layout and uses its inner RelativeLayout as the dialog content;
        // touches outside do not cancel it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dlg_loading, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        loadingImageView = (EyegicLoadImageView) v.findViewById(R.id.iv_progress_loading);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(
		                layout,
		                new LinearLayout.LayoutParams(
		                        LinearLayout.LayoutParams.WRAP_CONTENT,
		                        LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }
	
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MODIFY_HEAD_ICON_SUCCESS :
				// On avatar success the loading dialog is hidden from the downloader callbacks,
				// after the new image loads or fails.
				if (userInfo.logo != null) {
					headIcon.setTag(userInfo.logo);
					new ImageUtil().new ImageDownloader(mContext, new ImageUtil.ImageLoaderCallBack() {
						
						@Override
						public void onLoadSuccess() {
							hideLoginLoadingDialog();
						}
						
						@Override
						public void onLoadFailed() {
							SystemUtils.showStatusToast(ChatMessageListActivity.this, R.drawable.icon_failed, R.string.chat_msg_list_modify_headicon_note_failed);
							hideLoginLoadingDialog();
						}
					}).execute(headIcon);
				}
				// 更新本地缓存
				LocalUserInfo.getInstance(ChatMessageListActivity.this).setUserInfo("avatar", userInfo.logo);
				mSp.edit().putString("user_login_logo", userInfo.logo).commit();
				break;
			case MODIFY_HEAD_ICON_FAILED :
				SystemUtils.showStatusToast(ChatMessageListActivity.this, R.drawable.icon_failed, R.string.chat_msg_list_modify_headicon_note_failed);
				hideLoginLoadingDialog();
				break;
			case MODIFY_NICHNAME_SEX_SUCCESS : 	
				// 昵称
				if (!TextUtils.isEmpty(userInfo.name)) {
					nameView.setText(userInfo.name);
					
					// 更新本地缓存
					LocalUserInfo.getInstance(ChatMessageListActivity.this).setUserInfo("nick", userInfo.name);
					mSp.edit().putString("user_login_name", userInfo.name).commit();
					
					// 同步修改环信的用户昵称
					EMChatManager.getInstance().updateCurrentUserNick(userInfo.name);
				}
				// 性别
				if (!TextUtils.isEmpty(sex) && !sex.equals("-1")) {
					TextViewUtil.setSexDrawable(ChatMessageListActivity.this, sex, nameView);
					
					// 更新本地缓存
					LocalUserInfo.getInstance(ChatMessageListActivity.this).setUserInfo("sex", sex);
					mSp.edit().putInt("user_login_sex", Integer.parseInt(sex)).commit();
				}
				hideLoginLoadingDialog();
				break;
			case MODIFY_NICHNAME_SEX_FAILED : 
				SystemUtils.showStatusToast(ChatMessageListActivity.this, R.drawable.icon_failed, R.string.chat_msg_list_modify_nickname_failed);
				hideLoginLoadingDialog();
				break;
			case 5:
				// The isShowing checks make repeated show or hide messages do nothing.
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
					loadingImageView.setVisibility(View.VISIBLE);
				}
				break;
			case -5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingImageView.setVisibility(View.GONE);
				}
				break;
			case 4 :
				// Posted by finishLogout 500 ms after local state is cleared: success toast,
				// finish, then open the home screen.
				SystemUtils.showStatusToast(ChatMessageListActivity.this, R.drawable.icon_success, R.string.msg_logout_success);
				finish();
				startActivity(new Intent(ChatMessageListActivity.this, HomeActivity.class));
				break;
			case 6 :
				// msg.obj must be a JSON array string; the list is replaced in place, then the
				// empty note or a new adapter is shown.
				conversations.clear();
				conversations.addAll(parseConversations(msg));
				if (conversations.size() <= 0) {
					emptyNoteView.setVisibility(View.VISIBLE);
				} else {
					emptyNoteView.setVisibility(View.GONE);
					adapter = new ConversationAdapter(ChatMessageListActivity.this, conversations);
					listView.setAdapter(adapter);
				}
				break;
			default : break;
			}
		}
	};
	
	/**
	 * Each array element is read as userName (String), msgCount (Integer) and isGroup (Boolean)
	 * and turned into a chat conversation with an empty message list; an element that fails these
	 * casts or the constructor is logged and skipped.
	 */
	private List<EMConversation> parseConversations(android.os.Message msg) {
		Logger.LOGI("addNewListToConList ");
		List<EMConversation> emConversationList = new ArrayList<EMConversation>();
		JSONArray jsonArray = JSONArray.parseArray((String) msg.obj);
		List<EMMessage> messageList = new ArrayList<EMMessage>();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Logger.LOGI("jsonObject.get(\"messages\") : " + jsonObject.get("messages"));
			try {
				EMConversation conversation = new EMConversation((String) jsonObject.get("userName"),
						new ArrayList<EMMessage>(), EMConversation.EMConversationType.Chat, Long.valueOf((Integer) jsonObject.get("msgCount")));
				conversation.setGroup((Boolean) jsonObject.get("isGroup"));
				emConversationList.add(conversation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.LOGD("list : " + emConversationList.toString());
		sortConversations(emConversationList);
		return emConversationList;
	}

	/**
	 * 退出登录
	 */
	private void logout2() {
		// The progress dialog ignores outside touches; onSuccess and onError both call
		// finishLogout, so local login state is cleared even when the SDK logout reports an error.
		final ProgressDialog pd = new ProgressDialog(this);
		String st = getResources().getString(R.string.msg_is_logouting);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		IdseeARApplication.getInstance().logout(true, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				finishLogout(pd);
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				finishLogout(pd);
			}
		});
	}
	
	private void finishLogout(final ProgressDialog pd) {
		// The SDK callback thread is not assumed to be the main thread, so the dismiss and the
		// handler post run on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!ChatMessageListActivity.this.isDestroyed()
						&& !ChatMessageListActivity.this.isFinishing()) {
					pd.dismiss();
				}
				// 清除登录状态
				IdseeARApplication.getARInstance().getSp().edit()
						.putBoolean("user_login_is_login", false)
						.putBoolean("user_login_is_login_hx", false)
						.apply();
				CookieUtil.clearCommentCookie(
						EyegicCookieStore.getInstance(
								ChatMessageListActivity.this.mContext));
				messageHandler.sendEmptyMessageDelayed(4, 500);
			}
		});
	}

	/**
	 * Unlike initViews, always attaches a new adapter, even over an empty list, and toggles the
	 * empty note to match.
	 */
	public void refresh() {
		conversations.clear();
		conversations.addAll(loadConversations());
		if (conversations.size() > 0) {
			if (emptyNoteView.getVisibility() == View.VISIBLE) {
				emptyNoteView.setVisibility(View.GONE);
			}
		} else {
			if (emptyNoteView.getVisibility() != View.VISIBLE) {
				emptyNoteView.setVisibility(View.VISIBLE);
			}
		}
		adapter = new ConversationAdapter(ChatMessageListActivity.this, conversations);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 获取会话列表
	 * 
	 * @return
	 */
	private List<EMConversation> loadConversations() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Dropping conversations without messages also means compareByTimestamp always has a
			// last message to read.
			if (conversation.getAllMessages().size() != 0) {
				list.add(conversation);
			}
		}

		/**
		 * 根据最后一条消息的时间排序
		 */

		sortConversations(list);
		return list;
	}

	/**
	 * 根据消息的时间（最后一条）对会话进行排序，降序
	 * 
	 * @param list
	 */
	private void sortConversations(List<EMConversation> list) {
		// Collections.sort is stable, so conversations with equal last-message times keep their
		// Hashtable order.
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation con1, EMConversation con2) {
				return compareByTimestamp(con1, con2);
			}
		});
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param con1
	 * @param con2
	 * @return
	 */
	private int compareByTimestamp(EMConversation con1, EMConversation con2) {
		// Returns 1 when con2 is newer, so newer conversations sort first: con1 at 1000 and con2
		// at 2000 give 1, placing con2 ahead; explicit comparisons avoid narrowing a long
		// difference to int.
		EMMessage con1LastMessage = con1.getLastMessage();
		EMMessage con2LastMessage = con2.getLastMessage();
		if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
			return 0;
		} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
			return 1;
		} else {
			return -1;
		}
	}
	
	/**
	 * 筛选昵称，只保留字母、数字和汉字
	 * 
	 */
	public static String stringFilter(String str) {
		// Keeps only ASCII letters, digits and CJK characters U+4E00 to U+9FA5, removing spaces
		// and punctuation; for example "Tom_李 1" becomes "Tom李1".
		String regex = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		String result = matcher.replaceAll("").trim();
		return result;
	}

	/**
	 * 注册广播
	 */
	private void registerReceivers() {
		newMessageReceiver = new NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// These are ordered broadcasts; priority 4 plus abortBroadcast in the receivers stops
		// lower-priority receivers from getting the intent.
		intentFilter.setPriority(4);
		registerReceiver(newMessageReceiver, intentFilter);
		
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(4);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(4);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
		
		// Called only after all three receivers are registered.
		EMChat.getInstance().setAppInited();
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.LOGD(TAG +"zong onReceive-------->");
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			final EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (message!=null ) {
				//保存环信用户信息
				try {
					// Caches the sender's profile attributes under keys made by prefixing the
					// sender id, so sender "u42" gives "u42user_avatar"; a missing attribute
					// throws, which skips the keys after it.
					LocalUserInfo.getInstance(context).setUserInfo(from+"user_avatar", message.getStringAttribute("user_avatar"));
					LocalUserInfo.getInstance(context).setUserInfo(from+"user_nick", message.getStringAttribute("user_nick"));
					LocalUserInfo.getInstance(context).setUserInfo(from+"user_sex", message.getStringAttribute("user_sex"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				// 消息不是发给当前会话时，中止广播、提示新消息并刷新列表
				if (ChatActivity.activityInstance == null || 
						(message.getChatType() == EMMessage.ChatType.GroupChat ? 
								!message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())
								: !from.equals(ChatActivity.activityInstance.getToChatUsername()))) {
					abortBroadcast();
					notifyNewMessage(message);
					refresh();
				}
			}
		}
	}

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborted before any checks, so lower-priority receivers never get acks.
			abortBroadcast();
			
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
                    // By operator precedence the test below reads (msg is not a single chat) or
                    // (sender differs from the open chat), so a message is marked acked unless it
                    // is a single chat with the peer currently open.
                    if (ChatActivity.activityInstance == null) {
                        msg.isAcked = true;
                    } else {
                        if (msg != null && msg.getChatType() != EMMessage.ChatType.Chat
								|| !from.equals(ChatActivity.activityInstance.getToChatUsername())) {
                            msg.isAcked = true;
                        }
                    }
				}
			}
		}
	};
	
	/**
	 * 透传消息BroadcastReceiver
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Command messages are swallowed without being read.
			abortBroadcast();
		}
	};
	
	
	private class RosterObserver extends ContentObserver {
		public RosterObserver() {
			// onChange runs on the main-thread handler field.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateRoster();
			Logger.LOGI("zong"+"selfChange" + selfChange);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three unregisters share one try, so an exception from one skips the ones after it.
		try {
			// 注销广播接收者
			unregisterReceiver(newMessageReceiver);
			newMessageReceiver = null;
			
			unregisterReceiver(ackMessageReceiver);
			ackMessageReceiver = null;
			
			unregisterReceiver(cmdMessageReceiver);
			cmdMessageReceiver = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
