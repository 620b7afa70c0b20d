/*
 * Signs a user in from a name and password, checking the fields on the UI thread and calling the
 * application's login API on a pool thread. The worker stores the returned account in accountInfo
 * and posts message 100 or 101. The handler then either returns the name and logo to the caller
 * through setResult and closes, or shows an error banner that message 102 hides one second later.
 * A loading dialog built once in onCreate covers the wait.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.sdk.model.ISAREditorInfo;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

/**
 * 登陆界面
 */
@SuppressLint("ResourceAsColor")
public class LoginActivity extends BaseActivity {

    /** 返回按钮 */
    private ImageButton        returnButton;

    /** 登陆按钮 */
    private RelativeLayout      loginButton;

    /** 登陆用户名 */
    private EditText           nameEdit;

    /** 登陆密码 */
    private EditText           passwordEdit;

    /** 用户填写错误提示文字 */
    private TextView           errorText;

    /** 用户填写错误提示布局 */
    private RelativeLayout      errorLayout;

    /** 用户名错误提示 */
    private TextView           nameErrorText;

    /** 底部链接文字 */
    private TextView           linkText;

    /** 登陆得到的帐号信息 */
    private ISAREditorInfo accountInfo;

    /** 正在登陆Dialog */
    private Dialog             loadingDialog;

    /** 正在登陆ImageView，显示加载动画 */
    private EyegicLoadImageView loadingImage;

    /** 加载框在加载的过程中，旋转效果的动画 */
    private Animation          loadingAnim;

    /**
     * Runs on the UI thread that created the activity. Case 100 reads accountInfo, which the
     * worker writes before posting the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler            handler   = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // 登陆成功
                    Logger.LOGD("[LoginActivity] mHandler MSG_LOGIN_SUCCESS");
                    errorLayout.setVisibility(View.GONE);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingImage.setVisibility(View.GONE);
                    }

                    Intent data = new Intent();
                    // These extras go back to the caller: login_result as true, and login_name and
                    // login_icon taken from the account's name and logo.
                    data.putExtra("login_result", true);
                    data.putExtra("login_name", accountInfo.name);
                    data.putExtra("login_icon", accountInfo.logo);
                    LoginActivity.this.setResult(RESULT_OK, data);
                    finish();
                    break;

                case 101: // 登陆失败
                    Logger.LOGD("[LoginActivity] mHandler MSG_LOGIN_PASSWORD_FAILED");
                    errorText.setText(R.string.view_login_error);
                    errorLayout.setVisibility(View.VISIBLE);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingImage.setVisibility(View.GONE);
                    }
                    // Dropping any pending 102 first restarts the one-second timer, so after
                    // repeated failures the banner stays for a full second after the latest one.
                    handler.removeMessages(102);
                    handler.sendEmptyMessageDelayed(102, 1000);
                    break;

                case 102: // 隐藏错误提示
                    errorLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_login_title));
        initViews();
        // Must run after initViews and before any login, because it also sets loadingImage, which
        // attemptLogin and the handler use.
        loadingDialog = createLoadingDialog(LoginActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records page code "5" with flag "0" on start and "1" on stop, each with the time elapsed
        // since the application's start time.
        EyegicUserLog.getInstance().saveActionPage(
                System.currentTimeMillis() - ((IdseeARApplication) getApplication()).getStartTime(),
                "5", 
                "0");
    }

    @Override
    protected void onStop() {
        super.onStop();
        EyegicUserLog.getInstance().saveActionPage(
                System.currentTimeMillis() - ((IdseeARApplication) getApplication()).getStartTime(),
                "5", 
                "1");
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        loginButton = (RelativeLayout) findViewById(R.id.rl_login_btn);
        loginButton.setOnClickListener(this);

        returnButton = (ImageButton) findViewById(R.id.btn_login_return);
        returnButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.tv_login_name);
        passwordEdit = (EditText) findViewById(R.id.tv_login_password);
        errorText = (TextView) findViewById(R.id.tv_login_error);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_login_error);

        nameErrorText = (TextView) findViewById(R.id.tv_login_name_error);

        linkText = (TextView) findViewById(R.id.tv_login_bottom_link);
        // Wraps the whole string in a URL span and a foreground color span; the LinkMovementMethod
        // set below makes the span respond to taps.
        SpannableString sp = new SpannableString(getString(R.string.view_login_pwd_url));
        sp.setSpan(new URLSpan(""), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#F76B1E")), 0, sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkText.setText(sp);
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error look and hides the error text, which is shared by the
                // name and password errors.
                nameEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_selector));
                nameErrorText.setVisibility(View.GONE);
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_selector));
                nameErrorText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base click handling runs first for every view.
        switch (v.getId()) {
            case R.id.btn_login_return: // 返回按钮
                this.finish();
                break;

            case R.id.rl_login_btn: // 登陆按钮
                hideKeyboard();
                attemptLogin();
                break;
        }
    }

    private void attemptLogin() {
        // The network is checked before the fields, so with no connection no field errors are
        // shown.
        if (!ISARNetUtil.isNetworkConnected(mContext)) {
            hideKeyboard();
            ISARTipsUtil.showLongToast(mContext, R.string.msg_network_not_available);
            return;
        }
        final String name = nameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        // Only the first problem is flagged, so an empty name hides an empty password. A name is
        // valid when it is non-empty after trimming.
        if (!isNameValid(name)) {
            nameEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_error));
            focusView = nameEdit;
            cancel = true;
            nameErrorText.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(password)) {
            passwordEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_error));
            focusView = passwordEdit;
            cancel = true;
            // The password message is shown in the name's error text view.
            nameErrorText.setText(getResources().getString(R.string.view_login_null_pwd));
            nameErrorText.setVisibility(View.VISIBLE);
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The password is sent as its MD5 hash from HDARStringUtil, and any null result counts
            // as a failed login.
            ISARThreadPool.INSTANCE.execute(new Runnable() {

                @Override
                public void run() {
                    accountInfo = ((IdseeARApplication) getApplication()).getApi()
                            .doLogin(name, HDARStringUtil.getMD5(password));
                    if (accountInfo != null) {
                        handler.sendEmptyMessage(100);// 登陆成功
                    } else {
                        handler.sendEmptyMessage(101);// 登陆失败
                    }
                }
            });
            // The dialog is shown right after the task is queued, and either result message
            // dismisses it.
            loadingDialog.show();
            loadingImage.setVisibility(View.VISIBLE);
        }
    }

    private boolean isNameValid(String name) {
        return !TextUtils.isEmpty(name);
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any window token of this activity will do here; the name field's token is used.
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * 得到自定义的progressDialog
     * @param context 输入参数
     * @return 加载框
     */
    public Dialog createLoadingDialog(Context context) {
        // Only the dialog_view child of the inflated layout becomes the dialog's content, sized to
        // wrap its contents.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dlg_loading, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        loadingImage = (EyegicLoadImageView) v.findViewById(R.id.iv_progress_loading);
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        Dialog mDialog = new Dialog(context, R.style.loading_dialog);
        mDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return mDialog;
    }
}
