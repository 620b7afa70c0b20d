/*
 * Base activity for the app's screens. onCreate keeps the application object and applies the
 * language chosen in preferences. setContentView injects annotated views and wraps the screen in a
 * slide-back layout. Subclasses must call super.onCreate before their own setContentView(int),
 * since the slide-back attach reads mIdealApp, which onCreate sets. onClick does nothing here, and
 * subclasses override it.
 */
package com.albeno.ar.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.LayoutRes;
import android.util.DisplayMetrics;
import android.view.View;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.viewutil.ViewUtils;
import com.albeno.sdk.activity.ISARBaseActivity;
import com.albeno.sdk.util.Logger;
import com.oubowu.slideback.SlideBackHelper;
import com.oubowu.slideback.SlideConfig;
import com.oubowu.slideback.callbak.OnSlideListenerAdapter;
import com.oubowu.slideback.widget.SlideBackLayout;

import java.util.Locale;

public class BaseActivity extends ISARBaseActivity implements View.OnClickListener {
    private SlideBackLayout mSlideBackLayout;
    protected IdseeARApplication mIdealApp;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdealApp = (IdseeARApplication) getApplication();
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Runs on every creation, so a changed language index takes effect for each screen created
        // afterwards.
        updateLanguageSet(res, dm);
    }

    @Override public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs right after inflation, so @ViewInject fields and @OnClick methods are
        // bound before the subclass uses them.
        ViewUtils.inject(this);
        SlideConfig config = new SlideConfig.Builder()
                .rotateScreen(false) // 是否需要启动滑动返回时旋转Activity的View，3D效果
                .edgeOnly(false) // 是否只允许屏幕边缘接收滑动事件
                .lock(false) // 是否锁住，主动让它不生效
                .edgePercent(0.1f) // 边缘百分比的宽度区域，edgeOnly为true有效
                .slideOutPercent(0.5f) // 默认滑动关闭的百分比，0~1
            .create();
        // Registers slide-to-close through the application's activity helper. A swipe from
        // anywhere on the screen, not only the edge, closes the activity once it passes half the
        // width.
        mSlideBackLayout = SlideBackHelper.attach(this, mIdealApp.getActivityHelper(), config,
                new OnSlideListenerAdapter() {
            @Override public void onSlide(@FloatRange(from = 0.0, to = 1.0) float percent) {
                super.onSlide(percent);
            }
        });
    }

    @Override public void onClick(View view) {
    }

    /**
     * Maps the stored index to a locale: 0 is the device default, 1 China, 2 Japan and 3 English.
     * Any other index keeps the configuration's current locale, but the configuration is still
     * reapplied.
     */
    protected void updateLanguageSet(Resources resources, DisplayMetrics displayMetrics) {
        Configuration configuration = resources.getConfiguration();
        int index = mSp.getInt("app_state_switch_language", 0);
        Logger.LOGD("BaseActivity updateLanguageSet " + index);
        switch (index) {
            case 0:
                configuration.locale = Locale.getDefault();
                break;
            case 1:
                configuration.locale = Locale.CHINA;
                break;
            case 2:
                configuration.locale = Locale.JAPAN;
                break;
            case 3:
                configuration.locale = Locale.ENGLISH;
                break;
            default:break;
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public IdseeARApplication getApp() {
        return mIdealApp;
    }
}
