/*
 * Shows the about screen: the app version, a creator login row, a contact phone row and a server
 * selector, all built in initViews once setContentView has injected the annotated views. Login
 * state lives in mIsLogin and in the mSp keys login_result, login_name and login_icon.
 * onActivityResult fills them after LoginActivity returns. The logout path clears them after a
 * background call reports back to mLogoutHandler. Ten quick taps on the version text toggle an
 * error-record preference, and picking a new server saves it and restarts HomeActivity in a fresh
 * task.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.CookieUtil;
import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.ar.util.EyegicTouchActionUtil;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.event.OnClick;
import com.albeno.ar.widget.OvalImageView;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

import org.apache.http.cookie.Cookie;

import java.util.List;

public class AboutActivity extends BaseActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();

    @ViewInject(R.id.tv_about_ver)
    private TextView tvAboutVer;

    /**
     * The avatar and name views in the login row. They show the stored creator data when logged
     * in; when logged out the icon is hidden and a login prompt is shown.
     */
    private OvalImageView mLoginIcon;
    private TextView mLoginName;
    /**
     * Whether the creator is logged in. It decides whether a tap on the login row opens the logout
     * dialog or starts LoginActivity.
     */
    private boolean mIsLogin;
    private RelativeLayout mLoginLayout;
    private RelativeLayout mContactLayout;
    private TextView mTVServer;

    /**
     * Time in milliseconds of the last tap on the version text. Taps less than 3000 ms apart count
     * toward the ten-tap toggle.
     */
    private long mLastVerTouTime;
    /**
     * Count of quick consecutive version taps. It starts at 1, and any tap that comes 3000 ms or
     * more after the previous one resets it to 1.
     */
    private int  mTouchTimes = 1;
    /**
     * Suffix appended to the version text when the logger level is below 2.
     */
    private String mVerSub = "0.8";

    @SuppressLint("HandlerLeak")
    private Handler mLogoutHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    mIsLogin = false;
                    if(mLoginIcon != null)
                        mLoginIcon.setVisibility(View.GONE);
                    if(mLoginName != null)
                        mLoginName.setText(R.string.view_set_creator_login);
                    // Clears all three stored login values, so initViews sees a logged-out creator
                    // on the next visit.
                    mSp.edit().putString("login_name","").putString("login_icon","").putBoolean("login_result",false).apply();
                    // 清除cookie
                    CookieUtil.clearEditorCookie(EyegicCookieStore.getInstance(mContext));
                    ISARTipsUtil.showLongToast(mContext, R.string.msg_logout_success);
                    break;
                case 201:
                    ISARTipsUtil.showLongToast(mContext, R.string.msg_login_error);
                    break;
                default:break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because the overridden setContentView in BaseActivity injects
        // tvAboutVer, which initViews uses right away.
        setContentView(R.layout.act_about);

        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.fl_about_title_row));

        initViews();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.LOGD("SetActivity onActivityResult requestCode=" + requestCode);
        switch (requestCode) {
            // Request code 10002 is the one onClick uses to start LoginActivity. A result other
            // than RESULT_OK is ignored without any message.
            case 10002:
                if(resultCode == Activity.RESULT_OK){
                    boolean isLogin = data.getBooleanExtra("login_result", false);
                    if(isLogin) {
                        mIsLogin = isLogin;
                        ISARTipsUtil.showLongToast(mContext, R.string.msg_login_success);
                        String creatorName = data.getStringExtra("login_name");
                        String creatorIcon = data.getStringExtra("login_icon");
                        // Persists the returned name and icon so initViews can show them on a
                        // later visit without logging in again.
                        mSp.edit().putString("login_name",creatorName).putString("login_icon",creatorIcon).
                                putBoolean("login_result",true).apply();
                        AvatarLoadTask taskAvatar = new AvatarLoadTask();
                        mLoginIcon.setVisibility(View.VISIBLE);
                        // The icon URL travels as the view's tag. AvatarLoadTask reads it back in
                        // both of its steps.
                        mLoginIcon.setTag(creatorIcon);
                        taskAvatar.execute(mLoginIcon);
                        mLoginName.setText(creatorName);
                    } else {
                        ISARTipsUtil.showLongToast(mContext, R.string.msg_login_error);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onStart() {
        super.onStart();
        // Records entry to this page with EyegicUserLog. onStop writes the matching record with
        // "1" in place of "0".
        EyegicUserLog.getInstance().saveActionPage(EyegicUserLog.getInstance().getCurTime(),"7","0");
    }
    @Override protected void onResume() {
        super.onResume();
    }
    @Override protected void onStop() {
        super.onStop();
        EyegicUserLog.getInstance().saveActionPage(EyegicUserLog.getInstance().getCurTime(),"7","1");
    }

    private void initViews() {
        // The stored flag is only a starting point. The cookie check below can downgrade it, and
        // the rest of initViews builds the login row from the corrected value.
        mIsLogin = mSp.getBoolean("login_result",false);
        if(mIsLogin) {  // 判断cookie是否有效（cookie内有无editor_id）
            if(!isLoginCookieValid()) {
                mIsLogin = false;
                mSp.edit().putBoolean("login_result",false).apply();
            }
        }
        // getVersionName returns an empty string if the package lookup fails, so the text is still
        // formatted and shown.
        String sysName = getString(R.string.view_about_system_name, getVersionName(this));
        if(Logger.getLogLevel() < 2) {   // 显示版本小后缀
            sysName += mVerSub;
        }
        tvAboutVer.setText(sysName);
        // Version taps go to onClick, which runs the ten-tap toggle.
        tvAboutVer.setOnClickListener(this);

        mLoginLayout = (RelativeLayout)findViewById(R.id.rl_about_login);
        mLoginIcon = (OvalImageView)findViewById(R.id.oiv_about_login_icon);
        mLoginName = (TextView)findViewById(R.id.tv_about_creator_login_name);
        if(mIsLogin) {
            String loginIcon = mSp.getString("login_icon","");
            String loginName = mSp.getString("login_name","");
            AvatarLoadTask taskAvatar = new AvatarLoadTask();
            mLoginIcon.setVisibility(View.VISIBLE);
            mLoginIcon.setTag(loginIcon);
            taskAvatar.execute(mLoginIcon);
            mLoginName.setText(loginName);
        } else {
            mLoginIcon.setVisibility(View.GONE);
            mLoginName.setText(R.string.view_set_creator_login);
        }

        mLoginLayout.setOnClickListener(this);

        mContactLayout = (RelativeLayout)findViewById(R.id.rl_about_contact);
        mContactLayout.setOnClickListener(this);

        mTVServer = (TextView) findViewById(R.id.tv_server);
        mTVServer.setOnClickListener(this);
        // Shows the last server label saved by showServerDialog, or the literal default when none
        // is stored.
        String servertype = mSp.getString("server_flag", "域名");
        mTVServer.setText(servertype);
    }

    private boolean isLoginCookieValid() {
        // Returns true at the first cookie named editor_id. An empty store, or one without that
        // name, gives false.
        List<Cookie> cookies = EyegicCookieStore.getInstance(mContext).getCookies();
        for (Cookie cookie : cookies) {
            Logger.LOGD(TAG + " check cookie " + cookie.getName() + "is added");
            if(cookie.getName().equals("editor_id")) {
                Logger.LOGD(TAG + " cookie " + cookie.getName() + "is usable");
                return true;
            }
        }
        Logger.LOGD(TAG + " cookie not usable");
        return false;
    }

    @OnClick(R.id.tv_ret)
    private void onRetBtnClick(View view) {
        this.finish();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            // When logged in, the user confirms logout first. When logged out, LoginActivity
            // starts and its answer returns to onActivityResult under request code 10002.
            case R.id.rl_about_login:
                if(mIsLogin) {
                    showLogoutDialog();
                } else {
                    Intent loginIntent = new Intent(AboutActivity.this, LoginActivity.class);
                    startActivityForResult(loginIntent, 10002);
                }
                break;
            case R.id.rl_about_contact:
                // Removes em dash characters from the displayed phone string, so only the digits
                // reach touchPhoneEvent.
                String tel = getString(R.string.view_about_phone).replace("—", "");
                EyegicTouchActionUtil.touchPhoneEvent(this,tel);
                break;
            case R.id.tv_server:
                showServerDialog();
                break;
            case R.id.tv_about_ver:
                // Ten-tap toggle: each tap within 3000 ms of the previous one increments
                // mTouchTimes. For example, three quick taps give 3, so the toast says 10 - 3 = 7
                // taps remain. The tenth tap flips pre_is_show_error_record_icon, and switching it
                // off also deletes the scan error logs.
                long curtime = System.currentTimeMillis();
                if(curtime - mLastVerTouTime < 3000) {
                    mTouchTimes ++;
                } else {
                    mTouchTimes = 1;
                }
                mLastVerTouTime = curtime;
                if(mTouchTimes > 0 && mTouchTimes < 10) {
                    if(!mSp.getBoolean("pre_is_show_error_record_icon",false)) {
                        String lastTouTime = getString(R.string.ar_switch_show_times,""+(10-mTouchTimes));
                        ISARTipsUtil.showShortToast(mContext,lastTouTime,Gravity.CENTER);
                    } else {
                        String lastTouTime = getString(R.string.ar_switch_hide_times,""+(10-mTouchTimes));
                        ISARTipsUtil.showShortToast(mContext,lastTouTime,Gravity.CENTER);
                    }
                } else if(mTouchTimes == 10) {
                    if(!mSp.getBoolean("pre_is_show_error_record_icon",false)) {
                        ISARTipsUtil.showShortToast(mContext, getString(R.string.ar_switch_show_tip),Gravity.CENTER);
                        mSp.edit().putBoolean("pre_is_show_error_record_icon",true).apply();
                    } else {
                        ISARTipsUtil.showShortToast(mContext, getString(R.string.ar_switch_hide_tip),Gravity.CENTER);
                        EyegicUserLog.getInstance().deleteAllScanErrorLog(HDARConstants.APP_SCAN_ERROR_LOG_DIRETCORY);
                        mSp.edit().putBoolean("pre_is_show_error_record_icon",false).apply();
                    }
                } else if(mTouchTimes > 10) {
                    if(!mSp.getBoolean("pre_is_show_error_record_icon",false)) {
                        ISARTipsUtil.showShortToast(mContext, getString(R.string.ar_switch_hide_tip),Gravity.CENTER);
                    } else {
                        ISARTipsUtil.showShortToast(mContext, getString(R.string.ar_switch_show_tip),Gravity.CENTER);
                    }
                }
                break;
        }
    }

    /**
     * Shows the server radio list. The positive button acts only when the picked label differs
     * from the one currently shown.
     */
    private void showServerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dlg_bottom_sheet, null);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);

        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.dlg_set_server_url_title));
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //获取选中RadioButton的id
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) view.findViewById(radioButtonId);
                if (rb != null && !mTVServer.getText().toString().equals(rb.getText().toString())) {//如果跟之前选择的一样，就不进行设置
                    String serverType = "\u57df\u540d";
                    // Maps the checked radio id to one of three fixed escaped labels. An unknown
                    // id falls back to the same label as radiobutton1.
                    switch (radioButtonId) {
                        case R.id.radiobutton1:
                            serverType = "\u57df\u540d";
                            break;
                        case R.id.radiobutton2:
                            serverType = "\u79fb\u52a8";
                            break;
                        case R.id.radiobutton3:
                            serverType = "\u7535\u4fe1";
                            break;
                        default:
                            serverType = "\u57df\u540d";
                            break;
                    }
                    mTVServer.setText(serverType);
                    // An empty custom URL is passed, so base_url is cleared whenever the server
                    // label changes.
                    saveServerSettings(serverType, "");
                }
            }
        });
        builder.show();
    }

    /**
     * Stores the server label, the custom base URL and a fixed asset URL, then restarts at
     * HomeActivity.
     */
    private void saveServerSettings(String server, String customeUrl) {
        mSp.edit().putString("base_url", customeUrl).putString("server_flag",server)
                .putString("qiniu_url", "https://assets.example").apply();
        Intent intent = new Intent(mContext, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the current task, this one included.
        // The app then starts fresh at HomeActivity and reads the new values.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Two-step avatar load. doInBackground calls loadBitmapByUrlOnHttp with the tag URL and
     * discards its result. onPostExecute then calls loadBitmapByUrlNoHttp on the UI thread and
     * uses only that bitmap.
     */
    class AvatarLoadTask extends AsyncTask<View, Void, View> {
        @Override protected View doInBackground(View... params) {
            ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp((String)params[0].getTag());
            return params[0];
        }

        @Override protected void onPostExecute(View view) {
            Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp((String)view.getTag());
            if(bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Center-crops to a square of the shorter side. For example, a 200x100 bitmap gets
                // x offset (200-100)/2 = 50 and a 100x100 result. Square bitmaps pass unchanged,
                // and a null bitmap leaves the view as it was.
                if(width > height) {
                    bitmap = Bitmap.createBitmap(bitmap, (width-height)/2, 0, height, height);
                } else if(height > width) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, (height-width)/2, width, width);
                }
                ((ImageView)view).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uses a custom layout. builder.show() returns the dialog so the shared listener can dismiss
     * it.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dlg_logout_alert, null);
        TextView tvOK = (TextView) view.findViewById(R.id.tv_dlg_editor_logout_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dlg_editor_logout_cancel);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both buttons dismiss the dialog, but only the OK button goes on to log out.
                if (v.getId() == R.id.tv_dlg_editor_logout_ok) {
                    doLogout2();
                }
            }
        };

        tvOK.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
    }

    private void doLogout2() {
        // Runs the logout call on the thread pool, off the main thread. It reports only a message
        // code, so all view and preference changes happen in mLogoutHandler.
        ISARThreadPool.INSTANCE.execute(
                new Runnable() {
                    @Override public void run() {
                        Logger.LOGD(TAG + " doLogout");
                        boolean result = ((IdseeARApplication)(AboutActivity.this.getApplication())).getApi().doLogout();
                        if(result) {
                            mLogoutHandler.sendEmptyMessage(200);
                        } else {
                            mLogoutHandler.sendEmptyMessage(201);
                        }
                    }
                }
        );
    }

    /**
     * 获取当前程序的version Code
     *
     * @param context context
     * @return 返回当前程序的versionCode
     */
    public String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays empty if getPackageInfo throws NameNotFoundException. The exception is printed,
        // not rethrown.
        String versionCode = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前程序的version Name
     *
     * @param context context
     * @return 返回当前程序的versionName
     */
    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays empty on lookup failure; otherwise it holds the versionName that initViews formats
        // into the about text.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
