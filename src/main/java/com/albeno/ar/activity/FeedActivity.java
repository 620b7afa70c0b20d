/*
 * Collects a contact entry and a feedback text, checks them on the UI thread, and sends them
 * through the application's API on a pool thread. The worker never touches views: it posts message
 * 100 on success or 101 on failure to the handler, which hides the progress bar, shows a toast
 * and, on success, closes the screen. The lifecycle hooks record page code "6" with flag "0" on
 * start and "1" on stop.
 */
package com.albeno.ar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;

/**
 * 意见反馈界面
 */
public class FeedActivity extends BaseActivity {

    /** 返回按钮 */
    private ImageButton   returnButton;

    /** 完成按钮 */
    private TextView      doneButton;

    /** 联系信息填写 */
    private EditText      infoEdit;

    /** 具体内容反馈 */
    private EditText      contentEdit;

    /** 进度条 */
    private ProgressBar   progressBar;

    /**
     * Handler处理反馈相关逻辑
     */
    private Handler handler              = new Handler() {
        // Runs on the thread that built the activity, because a no-argument Handler binds to that
        // thread's looper. This lets the worker's result reach the views safely from the pool
        // thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success closes the screen; failure keeps it open with the typed text so the user
                // can send again.
                case 100: // 发送成功
                    progressBar.setVisibility(View.GONE);
                    ISARTipsUtil.showShortToast(mContext, R.string.view_feed_send_success);
                    finish();
                    break;

                case 101: // 发送失败
                    ISARTipsUtil.showShortToast(mContext, R.string.view_feed_send_faild);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feed);
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_feed_title_row));
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes the current time from the log helper, while onStop passes the time elapsed since
        // the application's start time.
        EyegicUserLog.getInstance().saveActionPage(
                EyegicUserLog.getInstance().getCurTime(),
                "6", 
                "0");
    }

    @Override
    protected void onStop() {
        super.onStop();
        EyegicUserLog.getInstance().saveActionPage(
                System.currentTimeMillis() - ((IdseeARApplication) getApplication()).getStartTime(),
                "6", 
                "1");
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        returnButton = (ImageButton) findViewById(R.id.btn_feed_return);
        returnButton.setOnClickListener(this);

        doneButton = (TextView) findViewById(R.id.btn_feed_done);
        doneButton.setOnClickListener(this);

        infoEdit = (EditText) findViewById(R.id.et_feed_info);
        contentEdit = (EditText) findViewById(R.id.et_feed_content);
        progressBar = (ProgressBar) findViewById(R.id.pgb_feed_load);
    }

    /**
     * 提交反馈信息
     */
    private void submitFeedback() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        final String info = infoEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure, focusing the field at fault. An empty
        // contact shows the same message as an empty feedback text.
        if (TextUtils.isEmpty(info)) { // 联系信息为空
            infoEdit.requestFocus();
            ISARTipsUtil.showLongToast(mContext, R.string.view_feed_null_content);
        } else if (!HDARStringUtil.checkEmail(info) && !isQqNumber(info)) { // 联系信息非法
            infoEdit.requestFocus();
            ISARTipsUtil.showLongToast(mContext, R.string.view_feed_error_email);
        } else if (TextUtils.isEmpty(content)) { // 反馈内容为空
            contentEdit.requestFocus();
            ISARTipsUtil.showLongToast(mContext, R.string.view_feed_null_content);
        } else {
            // The spinner stays visible until the handler receives 100 or 101, while the request
            // itself runs off the UI thread on the shared pool.
            progressBar.setVisibility(View.VISIBLE);
            ISARThreadPool.INSTANCE.execute(new Runnable() { // 发送反馈请求
                @Override
                public void run() {
                    if (((IdseeARApplication) getApplication()).getApi().doFeedBack(info,
                            content)) {
                        handler.sendEmptyMessage(100);
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                }
            });
        }
    }

    /**
     * 根据正则表达式判断字符串是否是QQ号码
     * @param str 输入参数
     * @return true 是，false否
     */
    private boolean isQqNumber(String str) {
        // One leading digit plus 4 to 10 more means 5 to 11 digits in total: "1234" fails, "12345"
        // and "12345678901" pass, and a 12-digit string fails.
        return str.matches("^[0-9]\\d{4,10}$");
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_feed_done: // 提交信息
                submitFeedback();
                break;

            case R.id.btn_feed_return: // 关闭返回
                this.finish();
                break;
        }
    }
}
