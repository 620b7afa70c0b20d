/*
 * Settings screen that shows the app's cache size, clears the cache after the user confirms, and
 * opens the feedback, about, album, market-rating and personal-message screens. The cache size is
 * measured on ISARThreadPool and stored in mCacheSize, then MSG_REFRESH_CACHE is posted to
 * mHandler, which writes the size into mCacheSizeText. A measurement starts on resume, when the
 * fragment is un-hidden and when it becomes visible to the user. Clearing goes through a
 * confirmation dialog. clearCache then shows a non-cancelable progress dialog and wipes the etag
 * preferences, the cache files and the content-provider table on the pool, and posts
 * MSG_CLEAN_FINISH so the handler closes the dialog and resets the text. The personal row casts
 * the host to HomeActivity and uses its connection dialog, preferences and login dialogs.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.AboutActivity;
import com.albeno.ar.activity.FeedActivity;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.ViewAlbumActivity;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.huanxinchat.ChatMessageListActivity;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.ViewUtils;
import com.albeno.ar.viewutil.event.OnClick;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

public class OverlaySetFragment extends BaseFragment {

    /** debug TAG **/
    private String TAG                      = OverlaySetFragment.class.getName();

    /**
     * Inflated once and kept, so a later onCreateView returns the same view and the injected
     * fields stay bound to it.
     */
    private View                            mRootView               = null;

    /** cache size display text view **/
    @ViewInject(R.id.tv_set_cachesize)
    private TextView                        mCacheSizeText          = null;

    private SharedPreferences               mSp;

    /** 我的信息 **/
    @ViewInject(R.id.rl_set_personal)
    private RelativeLayout personalLayout;

    /** 清理缓存对话框 **/
    private ProgressDialog                  mProgressDlg            = null;
    /** 缓存大小 M **/
    private float                           mCacheSize              = 0f;

    public OverlaySetFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mSp = getActivity().getSharedPreferences("hande_ar_sp", Context.MODE_PRIVATE);
        // Only the first call inflates and injects; a null parent is passed, so the view takes no
        // layout params from container.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.act_set, null);
            ViewUtils.inject(this, mRootView);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Remeasures on every resume so the shown size matches the cache each time the fragment
        // returns to the foreground.
        refreshCacheSize();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // These triggers may fire together; each queues its own measurement, and the handler
            // shows whatever mCacheSize holds when the message is handled.
            refreshCacheSize();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshCacheSize();
        }
    }

    /**
     * cache is changed, refresh cache size
     */
    private void refreshCacheSize() {
        // The size is computed off the main thread; the TextView update is posted to mHandler
        // because views may only be touched on the thread that owns them.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mCacheSize = ISARFilesUtil.getISARCacheSize();
                    mHandler.sendEmptyMessage(MSG_REFRESH_CACHE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * clear cache
     */
    private void clearCache() {

        // clear bitmap cache
        ISARBitmapLoader.getInstance().clear();

        // clear image data cache
        float result = ISARFilesUtil.getISARCacheSize();
        // Same unit as mCacheSize (megabytes per its note); the bitmap cache above has already
        // been cleared whichever branch follows.
        Logger.LOGD(TAG + " doClear result=" + result);
        // Below 0.1 there is nothing worth clearing: e.g. 0.05 only shows the no-cache toast and
        // starts no dialog or background work, while 0.3 goes on to the wipe.
        if (result < 0.1f) {
            SystemUtils.showStatusToast(getActivity(), R.drawable.icon_help, R.string.view_set_no_cache);
        } else {
            mProgressDlg = new ProgressDialog(getActivity());
            mProgressDlg.setMessage(getString(R.string.view_set_clear_ing));
            // Not cancelable, so it stays up for the whole wipe; only the MSG_CLEAN_FINISH branch
            // of mHandler dismisses it.
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();

            ISARThreadPool.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {

                    SharedPreferences etagSp = IdseeARApplication.getInstance().getSharedPreferences("albeno_ar_etag", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = etagSp.edit();
                    ed.clear();
                    // commit() writes synchronously, which is done here on the worker thread
                    // rather than the main thread.
                    ed.commit();

                    // Order matters: the cache is deleted first, then the root directory and
                    // restore file are created again.
                    ISARFilesUtil.clearISARCache();
                    ISARFilesUtil.initRootDirectory();
                    ISARFilesUtil.createRestoreFile();
                    // A null selection with null arguments deletes every row of the DBHelper
                    // table.
                    getActivity().getContentResolver().delete(DBHelper.CONTENT_URI, null, null);

                    // Posted only after all steps above have run, so the dialog closes once the
                    // wipe has finished.
                    mHandler.sendEmptyMessage(MSG_CLEAN_FINISH);
                }
            });
        }
    }

    /**
     * @brief showClearCacheDialog
     */
    private void showClearCacheDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dlg_clear_cache_alert, null);

        TextView okTv = (TextView) dialogView.findViewById(R.id.tv_dlg_clear_cache_ok);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.tv_dlg_clear_cache_cancel);

        builder.setView(dialogView);
        // show() both creates and displays the dialog; the returned reference is captured so
        // either custom button can dismiss it.
        final AlertDialog dialog = builder.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss; only the OK id goes on to clearCache.
                dialog.dismiss();
                if (v.getId() == R.id.tv_dlg_clear_cache_ok) {
                    // clear cache
                    clearCache();
                }

            }
        };

        okTv.setOnClickListener(onClickListener);
        cancelTv.setOnClickListener(onClickListener);
    }

    @OnClick(R.id.rl_set_feedback)
    private void onFeedbackClick(View v) {
        Intent i = new Intent(getActivity(), FeedActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.rl_set_about)
    private void onAboutClick(View v) {
        Intent i = new Intent(getActivity(), AboutActivity.class);
        startActivity(i);
    }

    /**
     * act_set's rate row names onClick(View), which only SetActivity has; inside HomeActivity the
     * fragment binds its own and opens the market as SetActivity.gotoMarket does.
     */
    @OnClick(R.id.rl_set_rate)
    private void onRateClick(View v) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
        // resolveActivity returns null when no installed app handles market URIs; a toast is shown
        // instead, since startActivity would otherwise throw ActivityNotFoundException.
        if (goToMarket.resolveActivity(mContext.getPackageManager()) != null) {
            startActivity(goToMarket);
        } else {
            ISARTipsUtil.showShortToast(mContext, R.string.msg_no_market_app);
        }
    }

    @OnClick(R.id.rl_set_fromalbum)
    private void onFromAlbumRLClick(View v) {
        Intent intent = new Intent(getActivity(), ViewAlbumActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rl_set_clear)
    private void onClearRLClick(View v) {
        // clear cache
        showClearCacheDialog();
    }

    @OnClick(R.id.rl_set_personal)
    private void onPersonalRLClick(View v) {

        // Off Wi-Fi, the activity's connection dialog asks first and only continues on confirm; when
        // it shows none (mobile data already allowed) this continues at once. On Wi-Fi the check is
        // skipped. This assumes the host is a HomeActivity.
        if(!ISARNetUtil.isWifiConnected(mContext)){
            HomeActivity.ConnectionDialogCallBack callBack = new HomeActivity.ConnectionDialogCallBack() {
                @Override
                public void onConnectionContinue() {
                    openChatOrLogin();
                }
            };
            if (!((HomeActivity)getActivity()).showConnectionDialog(callBack)) {
                openChatOrLogin();
            }
        }else{
            openChatOrLogin();
        }
    }

    private void openChatOrLogin(){
        // Uses the HomeActivity's preferences, not mSp.
        SharedPreferences sp = ((HomeActivity)getActivity()).getSp();
        boolean userLogined = sp.getBoolean("user_login_is_login", false); // 应用是否登录成功
        // Two checks: the app's own login flag first, then whether the chat SDK still holds a
        // session.
        if (userLogined){ // 应用是否登录
            // 判断环信是否登录
            if (HuanshiHXSDKHelper.getInstance().isLogined()){ // 环信还存在于登录状态
                // 打开消息列表
                getActivity().startActivity(new Intent(getActivity(),ChatMessageListActivity.class));
            }else{
                String id = sp.getString("user_login_id", "");
                String pwd = sp.getString("user_login_pwd", "");
                // Either stored credential missing means the user must log in again; with both
                // present the HomeActivity's loading dialog is shown instead.
                if (TextUtils.isEmpty(id)||TextUtils.isEmpty(pwd)){
                    // show login dialog
                    ((HomeActivity)getActivity()).showUserCommentLoginDialog(new HomeActivity.CommentLoginCallBack() {
                        @Override
                        public void onLoginSuccess() {
                            // Replays the personal row's click after login, so onPersonalRLClick
                            // runs again, network check included, with the new login state.
                            personalLayout.callOnClick();
                        }
                    });
                }else{
                    ((HomeActivity)getActivity()).showLoginLoadingDialog();
                }
            }
        }else{
            // show login dialog
            ((HomeActivity)getActivity()).showUserCommentLoginDialog(new HomeActivity.CommentLoginCallBack() {
                @Override
                public void onLoginSuccess() {
                    // Same replay as above, for a user who was not logged in to the app at all.
                    personalLayout.callOnClick();
                }
            });
        }
    }

    /** 刷新缓存大小 **/
    private static final int MSG_REFRESH_CACHE = 101;
    /** 清理完毕 **/
    private static final int MSG_CLEAN_FINISH  = 100;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; both
     * background tasks post here so view changes happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler          mHandler          = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Logger.LOGD(TAG + " mHandler msg.what=" + msg.what);
            switch (msg.what) {
            case MSG_REFRESH_CACHE:
                // Values up to 0.1 show "0"; larger ones get one decimal in the default locale,
                // e.g. 12.345 becomes "12.3".
                if (mCacheSize > 0.1f) {
                    mCacheSizeText.setText(String.format("%.1f", mCacheSize));
                } else {
                    mCacheSizeText.setText("0");
                }
                break;
            case MSG_CLEAN_FINISH:
                // init root path
                getApp().checkRootDictory();
                // mProgressDlg was assigned in clearCache before the wipe was queued, so it is set
                // when this message arrives.
                mProgressDlg.dismiss();
                SystemUtils.showStatusToast(getActivity(), R.drawable.icon_success, R.string.view_set_clear_suc);
                // The text is reset directly instead of starting another measurement.
                mCacheSizeText.setText("0");
                break;
            default:
                break;
            }
        };
    };

    @Override
    public String getFragmentTagName() {
        // The fully qualified class name, as set in TAG.
        return TAG;
    }
}
