/*
 * Manages the favorite weather cities. favorFragment shows the saved list and queryFragment shows
 * search matches, each in its own container. Focus on the search box switches to the search area,
 * and the back button returns to the list or closes the screen. The initialFocus flag keeps the
 * focus that lands on the box automatically at startup from opening search. Taps on search results
 * add the city through the WeatherManager, whose location runs between onCreate or onRestart and
 * onStop.
 */
package com.albeno.ar.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zallatia.yixun.weather.WeatherManager;

import com.mitazo.ar.R;
import com.albeno.ar.frag.FavorCityFragment;
import com.albeno.ar.frag.QueryCityFragment;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.sdk.util.ISARTipsUtil;

/**
 * CityManager
 * Description: 天气管理界面
 */
public class CityManagerActivity extends BaseActivity
        implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
    /** 已添加城市的内容区域 */
    private FrameLayout contentContainer;
    /** 添加城市时的区域 */
    private FrameLayout addCityContainer;
    /**
     * Lists the saved cities in contentContainer. onItemClick refreshes it after a successful add.
     */
    private FavorCityFragment favorFragment;
    /**
     * Lists search matches in addCityContainer and reports taps back to onItemClick.
     */
    private QueryCityFragment queryFragment;
    private EditText keyInput;
    private ImageView backButton;
    private ImageView clearButton;
    private WeatherManager weatherManager;
    /** 刚进时应该没有焦点 */
    private boolean initialFocus = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_city_manager);

        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_manager_title));

        weatherManager = new WeatherManager(this);
        // The location started here is stopped and destroyed in onStop, and set up again in
        // onRestart when the user returns to this screen.
        weatherManager.initLocation();

        keyInput = (EditText) findViewById(R.id.et_manager_key);
        clearButton = (ImageView) findViewById(R.id.iv_manager_clear);
        backButton = (ImageView) findViewById(R.id.btn_manager_back);
        contentContainer = (FrameLayout) findViewById(R.id.fl_manager_content);
        addCityContainer = (FrameLayout) findViewById(R.id.fl_manager_add_city);
        favorFragment = new FavorCityFragment();
        queryFragment = new QueryCityFragment();
        queryFragment.setOnLvItemClickListener(this);
        backButton.setOnClickListener(this);

        keyInput.setOnFocusChangeListener(this);
        keyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(this);
        // queryFragment also watches the text, so typing drives its search list.
        keyInput.addTextChangedListener(queryFragment);
        // Each fragment gets its own container. showContent and showAddCity later switch which
        // container is visible.
        replaceFragment(R.id.fl_manager_content, favorFragment);
        replaceFragment(R.id.fl_manager_add_city, queryFragment);
    }

    @Override protected void onRestart() {
        super.onRestart();
        weatherManager.initLocation();
    }

    @Override protected void onStop() {
        weatherManager.stopLocation();  // 停止定位
        weatherManager.destroyLocation();   // 销毁定位
        super.onStop();
    }

    public WeatherManager getWeatherManager() {
        return weatherManager;
    }

    /**
     * Commits at once, and the transaction is not added to the back stack.
     */
    private void replaceFragment(@IdRes int layout, Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(layout, fragment);
        transaction.commit();
    }

    /** 展示默认添加的天气城市 */
    private void showContent() {
        keyInput.setGravity(Gravity.CENTER);
        contentContainer.setVisibility(View.VISIBLE);
        addCityContainer.setVisibility(View.GONE);
    }

    /** 展示添加城市的区域 */
    private void showAddCity() {
        keyInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentContainer.setVisibility(View.GONE);
        addCityContainer.setVisibility(View.VISIBLE);
    }

    /** 选中某天的天气 */
    public void selectPage(int position) {
        // Saves the chosen position under selectpage in the app preferences before closing, for
        // whichever screen reads it.
        getApp().getSp().edit().putInt("selectpage", position).apply();
        finish();
    }

    @Override protected void onResume() {
        super.onResume();
        // After the first resume, focus on the search box is treated as the user's own and opens
        // the add-city area.
        initialFocus = false;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item views must be TextViews, since their text is used as the city key.
        String key = ((TextView) view).getText().toString();
        // 0 means the city was added and the list is refreshed, 1 means it was already saved, and
        // 2 means the limit is reached. Other values do nothing.
        int result = weatherManager.addFavorCities(key);
        switch (result ) {
            case 0:
                favorFragment.refreshList();
                break;
            case 1:
                ISARTipsUtil.showShortToast(mContext, R.string.weather_city_add_already);
                break;
            case 2:
                ISARTipsUtil.showShortToast(mContext, R.string.weather_city_at_most);
                break;
            default:break;
        }
        // Returns to the favorites view. The add-city area is visible here, so the back button
        // clears the search and hides it.
        backButton.performClick();
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus before the first onResume is automatic. The back-button click finds the
            // add-city area hidden and initialFocus still true, so it only moves focus onto itself
            // instead of opening search.
            if (initialFocus) {
                backButton.performClick();
                initialFocus = false;
            } else {
                showAddCity();
            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_manager_back:
                // Back while searching moves focus off the box, clears it, hides the keyboard and
                // shows the favorites. The activity finishes only when nothing is being added.
                if(addCityContainer.getVisibility() == View.VISIBLE) {
                    backButton.requestFocusFromTouch();
                    keyInput.setText("");
                    EditTextUtil.hideSoftInput(this, keyInput);
                    showContent();
                } else {
                    // While initialFocus is still true, the click came from onFocusChange, so
                    // focus is moved instead of finishing.
                    if(!initialFocus) {
                        finish();
                    } else {
                        backButton.requestFocusFromTouch();
                    }
                }
                initialFocus = false;
                break;
            case R.id.iv_manager_clear:
                keyInput.getText().clear();
                break;
            default:break;
        }
    }

}
