/*
 * Runs phone-number registration in two fragment steps: the user enters a phone number, then the
 * verification code sent to it. A click callback passes each step's input to this activity, which
 * calls the remote API on the ISARThreadPool and posts result codes to a main-thread Handler. The
 * Handler updates the loading dialog, the fragment and SharedPreferences. The code-request
 * response is saved so that its utcTt deadline survives a restart, and it suppresses a new code
 * request until that time has passed. A successful registration stores the login fields and
 * finishes with RESULT_OK.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitazo.ar.R;
import com.albeno.ar.frag.PhoneRegistFrament;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.vo.PhoneRegistInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @importance 手机号注册界面
 */
public class PhoneRegistActivity extends BaseActivity implements View.OnClickListener{
    private static final String logTag = PhoneRegistActivity.class.getName();
    /**
     * Set when the phone step is submitted and read later by the registration worker, so the code
     * step depends on the phone step having run first.
     */
    private String phoneNum;
    private String authCode;
    /**
     * Written by the registration worker thread before it posts 1001; the Handler reads it only
     * after that message arrives.
     */
    private UserInfo userInfo;
    /**
     * Last code-request response; its utcTt drives isBeforeUtcTime. It is restored in onCreate and
     * replaced in case 1003.
     */
    private PhoneRegistInfo phoneRegistInfo;
    private Dialog loadingDialog;
    private EyegicLoadImageView loadingImageView;
    private PhoneRegistFrament.PhoneRegistOnclick fragmentClickListener;
    /**
     * Stays null until a phone number is submitted, because the first fragment shown by initViews
     * is not stored here.
     */
    private PhoneRegistFrament currentFragment;
    /**
     * Created on the thread that builds the activity (the main thread), so UI work requested by
     * worker threads happens here. Codes: 1001 registered, 1002 registration failed, 1003 code
     * request succeeded, 1004 show loading, 1005 hide loading.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:// 注册成功 
                    // Stores the returned user fields under the login keys, then closes this
                    // screen with RESULT_OK so the caller can react to the login.
                    getApp().getSp().edit().putBoolean("user_login_is_login", true)
                                .putString("user_login_id", userInfo.userId)
                                .putString("user_login_logo", userInfo.logo)
                                .putString("user_login_name", userInfo.name)
                                .putString("user_login_pwd", userInfo.passwd)
                                .putInt("user_login_sex", userInfo.sex)
                                .apply();
                    PhoneRegistActivity.this.setResult(RESULT_OK);
                    PhoneRegistActivity.this.finish();
                    break;
                case 1002:// 注册失败
                    // Queues 1005 to hide the loading dialog, then re-enables the code fragment so
                    // the user can submit again.
                    handler.sendEmptyMessage(1005);
                    SystemUtils.showStatusToast(PhoneRegistActivity.this, R.drawable.icon_failed, R.string.msg_login_error);
                    if (currentFragment != null && currentFragment.isVisible()) {
                        currentFragment.setViewEnable(true);
                    }
                    break;
                case 1003: // 获取验证码成功界面跳转处理
                    String json = (String) msg.obj;
                    try {
                        // If parsing fails, phoneRegistInfo keeps its previous value, but the raw
                        // JSON is still saved and the fragment is still told the request
                        // succeeded.
                        phoneRegistInfo = new PhoneRegistInfo(new JSONObject(json));
                        Logger.LOGD(logTag + "phone info = " + phoneRegistInfo.toString());
                        Logger.LOGD(logTag + "current time = " + System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 将获取到的数据持久化
                    getApp().getSp().edit().putString("user_request_code_json", json).apply();
                    // Safe to dereference here only because TYPE_PHONE assigns currentFragment
                    // before starting the request that leads to this message.
                    currentFragment.requestCodeSuccess();
                    break;
                case 1004:
                    // The isShowing checks make repeated 1004 or 1005 messages harmless.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                        loadingImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1005:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingImageView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_phone_regiest);  // 设置布局
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_phone_regist_title));
        ScreenUtils.setStatusBarColor(this, R.color.black_five_persent);// 设置头布局与状态栏相同颜色
        initViews();
        // 从sp中将phoneRegistInfo的信息拿到
        String jsonArry = getApp().getSp().getString("user_request_code_json", "");
        if(!TextUtils.isEmpty(jsonArry)){
            try {
                phoneRegistInfo = new PhoneRegistInfo(new JSONObject(jsonArry));
            } catch (JSONException e) {
                e.printStackTrace();
                phoneRegistInfo = new PhoneRegistInfo();
            }
        }else{
            phoneRegistInfo = new PhoneRegistInfo();
        }
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed(){
        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
        this.finish();
    }

    private void initViews(){
        // Must run before any 1004 or 1005 message, because the call also assigns loadingImageView
        // as a side effect.
        loadingDialog = createLoginLoadingDialog(PhoneRegistActivity.this);
        findViewById(R.id.btn_phone_regist_header_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneRegistActivity.this.onBackPressed();
            }
        });
        // 点击按钮的回调
        fragmentClickListener = new PhoneRegistFrament.PhoneRegistOnclick() {
            @Override
            public void onBtnClick(PhoneRegistFrament.PhoneRegistType type, String phoneOrCode) {
                switch (type) {
                    case TYPE_PHONE:
                        phoneNum = phoneOrCode;// 手机号
                        // The code fragment is shown even when no new request is sent.
                        currentFragment =  showFragment(PhoneRegistFrament.PhoneRegistType.TYPE_CODE);
                        // No request is sent while now <= utcTt. For example, if the saved utcTt
                        // is 5000 ms ahead of now, this check returns true and the previously sent
                        // code is reused. An empty utcTt gives 0, so the request goes out.
                        if (!isBeforeUtcTime()) {
                            ISARThreadPool.INSTANCE.execute(new Runnable(){
                                @Override
                                public void run(){
                                    String jsonResultStr = getApp().getApi().getPhoneRegistAuthCode(phoneNum);
                                    
                                    // An empty reply, or one containing "error", posts nothing, so
                                    // the user sees no change.
                                    if (!TextUtils.isEmpty(jsonResultStr) && !jsonResultStr.contains("error")) {
                                        Message msg = handler.obtainMessage(1003, jsonResultStr);
                                        msg.sendToTarget();  // 发送消息
                                    }
                                }
                            });
                        }
                        break;
                    case TYPE_CODE:
                        // Shows the loading dialog before the worker starts. Only case 1002 hides
                        // it, because success finishes the activity.
                        handler.sendEmptyMessage(1004);
                        authCode = phoneOrCode;
                        // 注册
                        ISARThreadPool.INSTANCE.execute(new Runnable(){
                            @Override
                            public void run(){
                                userInfo = getApp().getApi().postUserRegist(phoneNum, authCode, "", 0);
                                // A null user from the API is the only signal of failure.
                                if (userInfo != null) {
                                    handler.sendEmptyMessage(1001);// 注册成功
                                }else{
                                    handler.sendEmptyMessage(1002);// 注册失败
                                }
                            }
                        });
                        break;
                }
            }
        };
        // The return value is dropped, so currentFragment stays null until the phone step runs.
        showFragment(PhoneRegistFrament.PhoneRegistType.TYPE_PHONE);// 默认显示第一页
    }
    
    /**
     * @description 显示fragment页面
     * @param type
     */
    private PhoneRegistFrament showFragment(PhoneRegistFrament.PhoneRegistType type){
        // 显示fragment
        PhoneRegistFrament currentFragment = PhoneRegistFrament.getInstance(type);
        // The listener is attached before commit so the fragment can report clicks as soon as it
        // is shown.
        currentFragment.setOnclick(fragmentClickListener);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fl_phone_regist_content, currentFragment);
        ft.commit();
        return currentFragment;
    }
    
    // 判断当前时间是否在该地址可请求状态时间的前
    private boolean isBeforeUtcTime(){
        // Both values are epoch milliseconds, so utcTt is compared as an absolute deadline.
        long currentTimeMillis = GregorianCalendar.getInstance().getTimeInMillis();
        long utcTT = getUTCTT();
        return currentTimeMillis <= utcTT;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
    
    public long getUTCTT(){
        // An empty utcTt yields 0. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        return !TextUtils.isEmpty(phoneRegistInfo.utcTt) ? Long.parseLong(phoneRegistInfo.utcTt) : 0;
    }
    
    public Dialog createLoginLoadingDialog(Context mContext){
        // 首先得到整个View
        View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_loading_nomal, null);
        // 获取整个布局
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialog_view);
        loadingImageView = (EyegicLoadImageView) view.findViewById(R.id.iv_progress_loading);
        
        // 创建一个自定义样式的Dialog
        Dialog loadingDialog = new Dialog(mContext, R.style.loading_dialog); //loading_dialog 是Dialog的样式
        // 点击外部不消失
        loadingDialog.setCanceledOnTouchOutside(false);
        // 设置布局
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 120 dp to pixels through DensityUtil, giving the dialog a fixed square size
        // regardless of screen density.
        params.width = DensityUtil.dip2px(120); // 设置Dialog大小
        params.height = DensityUtil.dip2px(120);
        loadingDialog.setContentView(layout, params);
        return loadingDialog;
    }

}
