/*
 * Drives the settings screen: it shows the cache size and clears it on request, switches the app
 * language, opens the store listing, about and feedback screens, and logs page entry and exit
 * times. File-system and database work runs on ISARThreadPool workers. Each worker posts a message
 * code to the main-thread Handler, which updates the cache-size text and closes the progress
 * dialog. When the Logger level is below 2, an extra panel lets the user set the server base URL.
 * Both that panel and the language switch save to SharedPreferences and then restart HomeActivity
 * in a cleared task, so the new settings apply from a fresh start.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.event.OnClick;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @description 设置界面
 * 
 */
public class SetActivity extends BaseActivity{
    /**
     * 缓存数据
     */
    @ViewInject(R.id.tv_set_cachesize)
    private TextView cacheSizeText;
    
    /**
     * 选择语言的key
     */
    private String languageKey = "language";
    
    /**
     * 语言列表
     */
    private List<Map<String, String>> languageList;
    
    /**
     * 清理缓存
     */
    private ProgressDialog clearProgressDialog;
    
    /**
     * 缓存的大小
     */
    private int cacheSize;
    
    /**
     * Code 100 follows a completed cache clear; code 101 reports a newly measured cache size.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Logger.LOGD("SetActivity mHandler msg.what=" + msg.what);
            switch (msg.what) {
            case 100:
                // 重新创建目录
                mIdealApp.checkRootDictory();
                // Closes the non-cancelable dialog opened by clearCache; a message is posted only
                // after that dialog is shown.
                clearProgressDialog.dismiss();
                SystemUtils.showStatusToast(SetActivity.this, R.drawable.icon_success, R.string.view_set_clear_suc);
                cacheSizeText.setText("0");
                break;
            case 101:// 显示缓存目录的大小
                cacheSizeText.setText("" + cacheSize);
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_set);
        // Uses the application context for the intents and toasts below, which is why those
        // HomeActivity intents carry FLAG_ACTIVITY_NEW_TASK.
        mContext = this.getApplicationContext();
        try {
            // Any exception while building the language list or the debug panel is caught and
            // printed, so the settings screen still opens.
            initDebugPanel();// debug模式将网络前转开放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        // 行为记录
        EyegicUserLog.getInstance().saveActionPage(System.currentTimeMillis() - ((IdseeARApplication) getApplication()).getStartTime(), "6", "0");
    }

    @Override
    protected void onStop(){
        super.onStop();
        // 行为记录
        EyegicUserLog.getInstance().saveActionPage(System.currentTimeMillis() - ((IdseeARApplication) getApplication()).getStartTime(), "6", "1");
    }

    /**
     * @description 初始化语言列表,日志级别较低时显示服务器地址设置面板
     */
    private void initDebugPanel() {
        initLanguageList();
        // Shown only when Logger.getLogLevel() is below 2; at higher levels this method just
        // builds the language list.
        if(Logger.getLogLevel() < 2){
            final LinearLayout parent = (LinearLayout) findViewById(R.id.ll_set_parent);
            View testView = View.inflate(this, R.layout.inc_set_test, null);
            parent.addView(testView);
            final EditText hostText = (EditText) testView.findViewById(R.id.et_test_host);
            ImageView setHostImage = (ImageView) testView.findViewById(R.id.iv_test_host);
            Button jumpInnerBt = (Button) testView.findViewById(R.id.btn_test_inner);
            Button jumpOutterBt = (Button) testView.findViewById(R.id.btn_test_outer);
            // Prefills the field with the stored base_url, or leaves it empty if none is saved.
            hostText.setText(mSp.getString("base_url", ""));
            setHostImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServerUrlDialog(hostText);
                }
            });
            jumpInnerBt.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = hostText.getText().toString();
                    // Saves the typed URL as base_url and blanks qiniu_url. apply writes
                    // asynchronously before the restart below.
                    mSp.edit().putString("base_url", url).
                        putString("qiniu_url", "").
                        apply();
                    //重新启动并返回到首页
                    Intent homeIntent = new Intent(mContext, HomeActivity.class);
                    // NEW_TASK plus CLEAR_TASK removes every activity of the task, so HomeActivity
                    // starts fresh with the new base URL.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                }
            });
            jumpOutterBt.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = hostText.getText().toString();
                    // Same as the other button: saves the typed URL, blanks qiniu_url, and
                    // restarts HomeActivity in a cleared task.
                    mSp.edit().putString("base_url", url).
                        putString("qiniu_url", "").
                        apply();
                    //重新启动并返回到首页
                    Intent homeIntent = new Intent(mContext, HomeActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                }
            });
        }
    }
    /**
     * @description 选择服务器地址
     * @param view 用于显示地址的输入框
     */
    private void showServerUrlDialog(View view){
        // The caller passes the host EditText; the positive button casts it back to EditText to
        // write the chosen host.
        final View v = view;
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        // 将布局改为单选框
        View debugLayout = LayoutInflater.from(this).inflate(R.layout.dlg_bottom_sheet, null);
        final RadioGroup radioGroup = (RadioGroup) debugLayout.findViewById(R.id.radiogroup);
        confirmDialog.setView(debugLayout);
        confirmDialog.setTitle(getResources().getString(R.string.dlg_set_server_url_title));
        confirmDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no
                // view, and the field keeps its text.
                RadioButton rb = (RadioButton) debugLayout.findViewById(checkedId);
                if(rb != null){
                    String host;
                    // Each radio button maps to one preset host, and an unknown id falls back to
                    // the first preset.
                    switch (checkedId) {
                    case R.id.radiobutton1:
                        host = "https://ar-service.example";
                        break;
                    case R.id.radiobutton2:
                        host = "http://203.0.113.10";
                        break;
                    case R.id.radiobutton3:
                        host = "http://203.0.113.11";
                        break;
                    default:
                        host = "https://ar-service.example";
                        break;
                    }
                    ((EditText)v).setText(host);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * 初始化语言类型列表
     */
    private void initLanguageList(){
        // Rebuilt from scratch on each call, one map per array entry, in resource order.
        languageList = new ArrayList<Map<String, String>>();
        String[] languageArray = this.getResources().getStringArray(R.array.set_switch_language);
        for(String language : languageArray){
            Map<String, String> map = new HashMap<String, String>();
            Logger.LOGD("SetActivity initLanguage " + language);
            // 初始化语言表
            map.put(languageKey, language);
            Logger.LOGD("SetActivity initLanguage map.get(mLanguage)="+ map.get(languageKey));
            languageList.add(map);
        }
    }
    
    /**
     * @description 执行清理缓存
     */
    private void clearCache(){
        // Clears the bitmap loader first, then measures the directory size that decides between
        // the two branches.
        ISARBitmapLoader.getInstance().clear();
        float result = ISARFilesUtil.getISARCacheSize();// 获取缓存目录的大小
        Logger.LOGD("SetActivity doClear result=" + result);
        // A measured size below 0.1 counts as empty: only a toast is shown, and no worker or
        // dialog starts.
        if(result < 0.1f){// 如果缓存大小小于0.1,提示用户已为空
            SystemUtils.showStatusToast(SetActivity.this, R.drawable.icon_help, R.string.view_set_no_cache);
        }else{
            clearProgressDialog = new ProgressDialog(SetActivity.this);
            clearProgressDialog.setMessage(getString(R.string.view_set_clear_ing));
            // Made non-cancelable so it stays up until Handler code 100 dismisses it after the
            // worker finishes.
            clearProgressDialog.setCancelable(false);
            clearProgressDialog.show();
            ISARThreadPool.INSTANCE.execute(new Runnable(){
                @Override
                public void run(){        
                    // Wipes the albeno_ar_etag preferences. commit writes synchronously on this
                    // worker before the files are deleted.
                    SharedPreferences sp = IdseeARApplication.getInstance()
                            .getSharedPreferences("albeno_ar_etag", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    ISARFilesUtil.clearISARCache();// 清空缓存文件
                    // A null selection deletes every row at DBHelper.CONTENT_URI.
                    getContentResolver().delete(DBHelper.CONTENT_URI, null, null);// 清理缓存
                    // Posted last, so the UI reports success only after all three clear steps have
                    // returned.
                    SetActivity.this.handler.sendEmptyMessage(100);
                }
            });
        }
    }
    
    /**
     * @description 显示清理缓存提示对话框
     */
    private void showClearCacheDialog(){
        // 先得到构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View clearCacheView = View.inflate(this, R.layout.dlg_clear_cache_alert, null); 
        TextView ok = (TextView)clearCacheView.findViewById(R.id.tv_dlg_clear_cache_ok);
        TextView cancel = (TextView)clearCacheView.findViewById(R.id.tv_dlg_clear_cache_cancel);
        builder.setView(clearCacheView);
        // builder.show() both displays the dialog and returns it, so the shared listener below can
        // dismiss it.
        final AlertDialog dialog = builder.show();
        View.OnClickListener lis = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Both buttons close the dialog first; only the OK id then starts clearCache.
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.tv_dlg_clear_cache_ok:// 点击"是"
                        clearCache();
                        break;
                    case R.id.tv_dlg_clear_cache_cancel:// 如果取消什么都不做
                        break;
                }
            }
        };
        ok.setOnClickListener(lis);
        cancel.setOnClickListener(lis);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        //获取音效配置
        boolean bIsUseBkAudio = mSp.getBoolean("app_state_use_ar_audio_effect", true);
        boolean bIsUseWeatherAudio = mSp.getBoolean("app_state_use_weather_audio_effect", true);
        boolean bIsWifiAutoDownload = mSp.getBoolean("app_state_use_wifi_download", false);// 自动下载开关默认关闭
        // 显示缓存大小
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cast truncates, so 3.7 becomes 3. If measuring throws, cacheSize keeps
                    // its previous value (0 at first), and 101 is still posted.
                    SetActivity.this.cacheSize = (int) ISARFilesUtil.getISARCacheSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SetActivity.this.handler.sendEmptyMessage(101);
            }
        });
    }
    
    @OnClick(value = R.id.rl_set_from_album)
    private void onFromAlbumRLClick(View v){
        startActivity(new Intent(SetActivity.this, ViewAlbumActivity.class));
    }
    
    @OnClick(value = R.id.rl_set_btn_clear)
    private void onClearRLClick(View v){
        showClearCacheDialog();
    }
    
    @Override
    public void onClick(View v){
        // BaseActivity handles the click first, then the ids below are routed.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_set_rate:// 评分
                gotoMarket();
                break;
            case R.id.rl_set_about:// 关于
                startActivity(new Intent(SetActivity.this, AboutActivity.class));
                break;
            case R.id.rl_set_feedback:// 投诉与反馈
                startActivity(new Intent(SetActivity.this, FeedActivity.class));
                break;
        }
    }
    
    /**
     * @description 显示语言切换弹出框
     */
    public void showLanguageDlg(){
        final Dialog languageDlg = new Dialog(this, R.style.translateFullScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_set_switch_lan, null);
        languageDlg.setContentView(view);
        
        // 获取所有按键有无点击
        TextView followSystem = (TextView)view.findViewById(R.id.tv_set_switch_follow_system);
        TextView ch = (TextView)view.findViewById(R.id.tv_set_switch_ch);
        TextView en = (TextView)view.findViewById(R.id.tv_set_switch_en);
        TextView jp = (TextView)view.findViewById(R.id.tv_set_switch_jp);
        TextView cancel = (TextView)view.findViewById(R.id.tv_set_switch_cancel);
        
        // 设置点击事件
        View.OnClickListener lis = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                switch (v.getId()) {
                    case R.id.tv_set_switch_follow_system:
                        // Codes follow switchLanguage's switch: follow system 0, Chinese 1,
                        // Japanese 2, English 3, so the English button passes 3.
                        switchLanguage(0);
                        break;
                    case R.id.tv_set_switch_ch:
                        switchLanguage(1);
                        break;
                    case R.id.tv_set_switch_en:
                        switchLanguage(3);
                        break;
                    case R.id.tv_set_switch_jp:
                        switchLanguage(2);
                    case R.id.tv_set_switch_cancel:
                        languageDlg.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        // 设置点击
        followSystem.setOnClickListener(lis);
        ch.setOnClickListener(lis);
        en.setOnClickListener(lis);
        jp.setOnClickListener(lis);
        cancel.setOnClickListener(lis);
        languageDlg.show();
    }
    
    /**
     * @description 保存开关状态
     * @param jsonString 保存的键
     * @param isChecked 是否选中
     */
    public void saveCheckBoxState(String jsonString,boolean isChecked){
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(jsonString, isChecked);
        // commit writes the flag synchronously, so it is on disk when this returns.
        editor.commit();
    }
    
    /**
     * 跳转到应用市场
     */
    private void gotoMarket(){
        // Builds a store URI from this app's package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Checks that at least one installed app can handle the market URI, because startActivity
        // would throw ActivityNotFoundException without one.
        List<ResolveInfo> localList = getPackageManager().queryIntentActivities(goToMarket, PackageManager.GET_RESOLVED_FILTER);
        if(localList != null && localList.size() > 0){
            Logger.LOGD("SetActivity gotoMarket Ok");
            // NEW_TASK opens the store app in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        }else{
            Logger.LOGD("SetActivity gotoMarket error");
            ISARTipsUtil.showShortToast(mContext, R.string.msg_no_market_app);
        }
    }
    

    /**
     * 切换语言
     * 
     * @param languageType
     */
    public void switchLanguage(int languageType) {
        Logger.LOGD("SetActivity switchLanguage=" + languageType);
        // 设置应用语言
        Configuration config = this.getResources().getConfiguration();
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (languageType) {
            case 0:// 跟随系统
                config.locale = Locale.getDefault();
                break;
            case 1:// 设置中文
                config.locale = Locale.CHINA;
                break;
            case 2:// 设置日文
                config.locale = Locale.JAPAN;
                break;
            case 3:// 设置英文
                config.locale = Locale.ENGLISH;
                break;
            // An unknown code leaves the locale unchanged, but it is still saved and the app still
            // restarts.
            default:
                break;
        }
        // 更新资源
        resources.updateConfiguration(config, dm);
        SharedPreferences.Editor editor = mSp.edit();
        // Stores the numeric code, for example 3 for English, under app_state_switch_language.
        editor.putInt("app_state_switch_language", languageType);
        editor.commit();
        //重新启动并返回到首页
        Intent homeIntent = new Intent(this.mContext, HomeActivity.class);
        // Clearing the task rebuilds every screen from HomeActivity, so all of them load resources
        // in the new locale.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }
}
