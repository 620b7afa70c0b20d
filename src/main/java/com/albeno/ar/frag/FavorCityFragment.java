/*
 * Lists the favorite cities held by the hosting CityManagerActivity's WeatherManager in a
 * drag-sort list, where the user can reorder, remove or open them, and it switches automatic
 * location on or off. Every call reaches the manager through getActivity() cast to
 * CityManagerActivity, so the fragment works only inside that activity and only while attached.
 * Each drop or remove edits the adapter first and then writes the whole list back through
 * saveFavorCities, so the stored order follows the screen. Checking the box registers a listener
 * that shows the located area on the UI thread, and unchecking it stops location and hides that
 * row.
 */
package com.albeno.ar.frag;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallatia.yixun.weather.WeatherLocationListener;
import zallatia.yixun.weather.WeatherManager;
import zallatia.yixun.weather.model.CityInfo;

import com.mitazo.ar.R;
import com.albeno.ar.activity.CityManagerActivity;
import com.albeno.ar.widget.dslv.DragSortListView;
import com.albeno.sdk.util.ISARTipsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收藏的城市选择界面
 */
public class FavorCityFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, DragSortListView.DropListener, DragSortListView.RemoveListener
{
    private static final String tag = FavorCityFragment.class.getSimpleName();

    private DragSortListView cityListView;
    private ArrayAdapter<String> cityAdapter;
    private CheckBox autoLocationCheckBox;

    private RelativeLayout locationLayout;
    private TextView locationNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_city_favor, container, false);
        locationLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_favor_location_city);
        // 定位到的城市名称
        locationNameView = (TextView) view.findViewById(R.id.tv_frag_favor_location_name);
        // 收藏的城市列表
        cityListView = (DragSortListView) view.findViewById(R.id.dslv_frag_favor_city);
        autoLocationCheckBox = (CheckBox) view.findViewById(R.id.cb_frag_favor_location_auto);

        // Both listeners must be set before the adapter is filled, so any drag or removal in the
        // list is saved.
        cityListView.setDropListener(this);// 监听Drop动作
        cityListView.setRemoveListener(this);// 监听Remove动作
        // 监听item选择动作
        cityListView.setOnItemClickListener(this);

        // 监听自动定位变化事件
        autoLocationCheckBox.setOnCheckedChangeListener(this);

        // 刷新城市列表
        refreshList();

        // 如果原来已经有自动定位，则不需要重新选择
        boolean isLocation = ((CityManagerActivity) getActivity()).getWeatherManager().getLocationPermission();
        // The check-change listener is already attached, so a saved value that differs from the
        // box's current state runs onCheckedChanged here. A saved true therefore goes through the
        // same GPS check and location start as a user tap.
        autoLocationCheckBox.setChecked(isLocation);
        if (isLocation) {
            locationLayout.setVisibility(View.VISIBLE);
            // Fills the row with the area the manager already holds, so it is not blank while
            // waiting for the next onCityEnsure result.
            String areaName = ((CityManagerActivity) getActivity()).getWeatherManager().getLocationArea();
            locationNameView.setText(areaName);
        }
        return view;
    }

    /**
     * 刷新城市列表数据
     */
    public void refreshList()
    {
        // 查询收藏的城市列表
        String str[] = ((CityManagerActivity) getActivity()).getWeatherManager().getFavorCities();
        // Arrays.asList returns a fixed-size list. Copying it into an ArrayList lets the adapter's
        // remove and insert in remove() and drop() change it without an
        // UnsupportedOperationException. A new adapter replaces the old one on each call, and the
        // order it held is dropped.
        ArrayList<String> cities = new ArrayList<String>(Arrays.asList(str));
        cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_weather_dslv, R.id.tv_dslv_content, cities);
        cityListView.setAdapter(cityAdapter);
    }

    /**
     * 更新收藏的城市列表(位置变换、删除操作)
     */
    private void saveFavorCities()
    {
        // Copies the adapter items in on-screen order, for example [A, C, B] after a drag, and
        // hands the whole list to updateFavorCities. The stored favorites are replaced as a whole,
        // not patched.
        int count = cityAdapter.getCount();
        List<String> cities = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            cities.add(cityAdapter.getItem(i));
        }
        ((CityManagerActivity) getActivity()).getWeatherManager().updateFavorCities(cities);
    }

    /**
     * Called by DragSortListView with the adapter position of the removed row.
     */
    @Override
    public void remove(int which)
    {
        String str = cityAdapter.getItem(which);
        // ArrayAdapter.remove deletes the first entry equal to this string, which is the row at
        // which as long as city names are unique.
        cityAdapter.remove(str);
        // Keeps the list's check states in step with the row that was taken out.
        cityListView.removeCheckState(which);
        // Saving after the adapter change means the stored list no longer holds the removed city.
        saveFavorCities();
    }

    /**
     * from and to are adapter positions. Equal values mean the row was dropped where it started,
     * so nothing is changed or saved.
     */
    @Override
    public void drop(int from, int to)
    {
        if (from != to) {
            String item = cityAdapter.getItem(from);
            cityAdapter.remove(item);
            // Example: [A, B, C, D] with from 0 and to 2 becomes [B, C, D] after the remove and
            // [B, C, A, D] after the insert, so A ends at index 2.
            cityAdapter.insert(item, to);
            // 修改DragSortListView的CheckState
            cityListView.moveCheckState(from, to);
            saveFavorCities();
        }
    }

    /**
     * The tapped list position is used directly as the page index in CityManagerActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 跳指定条目城市
        ((CityManagerActivity) getActivity()).selectPage(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // 获取天气管理实例
        final WeatherManager weatherManager =
                ((CityManagerActivity) getActivity()).getWeatherManager();
        if (isChecked) {
            // Android 6.0及以上未打开GPS时，提示打开定位
            LocationManager locationManager =
                    (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Below Android 6.0 the GPS check is skipped, and location starts even when GPS is
            // off.
            boolean M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            boolean GPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (M && !GPS) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // 弹出对话框提示
                builder.setTitle(R.string.btn_tip);
                builder.setMessage(R.string.weather_error_open_location);
                builder.setPositiveButton(R.string.string_sure, null);
                // After the dialog opens, the box is unchecked again. That re-enters this method
                // with isChecked false, which stops location, clears the permission and hides the
                // location row.
                builder.show();
                // 恢复勾选状态
                autoLocationCheckBox.setChecked(false);
            }
            else {
                // 已打开GPS并进行自动定位
                if (null != weatherManager) {
                    // The permission is saved first, so a later onCreateView checks the box again
                    // even before a location result comes back.
                    weatherManager.setLocationPermission(true);
                    // 注册定位成功后监听
                    weatherManager.setLocationListener(new WeatherLocationListener()
                    {
                        @Override
                        public void onCityEnsure(final CityInfo data)
                        {
                            // The result can arrive after the fragment is detached, when
                            // getActivity() is null, and the update is then dropped.
                            if (null != getActivity()) {
                                // Views are changed only on the UI thread, because the thread that
                                // calls onCityEnsure is not chosen here.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // A failed location still shows the row with data.area,
                                        // after the failure toast.
                                        if (!weatherManager.getLocationState()) {
                                            // 定位失败提示
                                            ISARTipsUtil.makeToast(getActivity(),
                                                    getString(R.string.weather_error_tip), Toast.LENGTH_SHORT);
                                        }
                                        locationLayout.setVisibility(View.VISIBLE);
                                        locationNameView.setText(data.area);
                                    }
                                });
                            }
                        }
                    });
                    // 启动自动定位
                    weatherManager.startLocation();
                }
            }
        }
        else {
            // 关闭自动定位
            if (null != weatherManager) {
                // Location is stopped before the permission is cleared. The row is hidden even
                // when the manager is null.
                weatherManager.stopLocation();
                weatherManager.setLocationPermission(false);
            }
            locationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFragmentTagName()
    {
        // Returns the simple class name, "FavorCityFragment".
        return tag;
    }
}
