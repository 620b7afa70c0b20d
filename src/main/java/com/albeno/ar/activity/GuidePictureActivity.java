/*
 * Shows three guide pages in a swipeable pager with a row of indicator images, and opens the home
 * screen when the back text is tapped. Page selection drives the indicators: the selected page's
 * image is drawn at full opacity and the previous one is dimmed, with currentIndicator holding the
 * one now lit. The adapter serves the fragment instances built once in initFragments.
 */
package com.albeno.ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.frag.GuidePictureFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用使用指南界面
 */
public class GuidePictureActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /** 指南界面内容控件 */
    private ViewPager viewPager;

    /** 指示指标布局 */
    private LinearLayout indicatorLayout;

    /** 返回指南文字，用于直接进入应用 */
    private TextView backButton;

    /** 指南图片列表 */
    private List<GuidePictureFragment> fragments;

    /** 当前高亮显示的指示器 */
    private ImageView currentIndicator = null;

    /** 指南界面ViewPager数据适配器 */
    private GuidePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar; the immersive flag lets the user bring it back with an edge
        // swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.act_guide_picture);

        // 界面控件初始化
        viewPager = (ViewPager) findViewById(R.id.vp_weather_splash);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_weather_indicator);
        backButton = (TextView) findViewById(R.id.tv_weather_guide_back);
        backButton.setOnClickListener(this);
        // The fragment list must exist before the adapter is set, since getCount and getItem read
        // it.
        initFragments();
        adapter = new GuidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 5 exceeds the three pages, so every guide page stays created while the user
        // swipes.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);
        // Expects the indicator layout's first child to be an ImageView, lit so it matches the
        // pager's first page.
        currentIndicator = (ImageView) indicatorLayout.getChildAt(0);
        currentIndicator.setAlpha(1.0f);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化指南的图片列表
     */
    private void initFragments() {
        fragments = new ArrayList<GuidePictureFragment>();
        // Builds pages 0 to 2. The indicator layout needs at least this many ImageView children,
        // because onPageSelected looks them up by page index.
        for (int i = 0; i < 3; i++) {
            GuidePictureFragment fragment = GuidePictureFragment.newInstance(i);
            fragments.add(fragment);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // do nothing
    }

    @Override
    public void onPageSelected(int arg0) {
        // Example: moving from page 0 to page 1 sets child 0 to alpha 0.3 and child 1 to alpha
        // 1.0.
        if (currentIndicator != null) {
            currentIndicator.setAlpha(0.3f);
        }
        currentIndicator = (ImageView) indicatorLayout.getChildAt(arg0);
        currentIndicator.setAlpha(1.0f);
    }

    @Override
    public void onClick(View v) {
        // Only the back text registers this listener, so any click here opens the home screen and
        // removes the guide from the back stack.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * 表明这个界面是一个ViewPager，里面放的是一张张的图片Fragment，因此需要提供加载图片数据
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
