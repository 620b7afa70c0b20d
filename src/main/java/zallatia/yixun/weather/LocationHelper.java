/*
 * Wraps the AMap location client to find the user's district and hand a CityInfo to a
 * WeatherLocationListener. initLocation builds the client and attaches the listener, startLocation
 * runs it, and destroyLocation releases it. startLocation and stopLocation use the client
 * directly, so initLocation must come first. Each fix is saved in the shared preferences, so when
 * locating fails the callback falls back to the last saved fix, then the first favourite city,
 * then Beijing.
 */
package zallatia.yixun.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import zallatia.yixun.weather.model.CityInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位功能
 * real-time location the area
 */
class LocationHelper {
	//声明定位回调监听器
	AMapLocationListener locationListener;
	private Activity activity;
	private WeatherLocationListener cityListener;
	private SharedPreferences prefs;
	/**
	 * After this many error callbacks in one run, locating stops and the fallback city is
	 * reported.
	 */
	private final int maxLocateFailures = 3;
	/**
	 * Counts error callbacks since the last startLocation.
	 */
	private int failCount;                     //Location-fail
	private boolean locationSucceeded;         //Location-state

	LocationHelper(Activity activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
		// A success saves the fix, stops the client and reports it. An error returns without a
		// callback until the third one. A null location skips both branches and goes straight to
		// the cached fallback.
		locationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				CityInfo cityInfo = null;
				if (null != location) {
					if (location.getErrorCode() == 0) {
						//解析定位结果
						cityInfo = new CityInfo();
						cityInfo.area = location.getDistrict();
						cityInfo.latitude = String.valueOf(location.getLatitude());
						cityInfo.longitude = String.valueOf(location.getLongitude());
						// save the area and logLat
						prefs.edit().putString("location_area", cityInfo.area)
								.putString("location_longitude", cityInfo.longitude)
								.putString("location_latitude", cityInfo.latitude).apply();
						locationSucceeded = true;
						stopLocation();
					} else {
						// For example, errors on callbacks one and two return silently. The third
						// error stops the client and reports the cached city.
						failCount++;
						//定位失败
						Log.d("weatherLocation", " location error:" + describeGpsStatus(location.getGpsAccuracyStatus()));
						//连续失败3次后停止定位并回调缓存的城市
						if (failCount >= maxLocateFailures) {
							locationSucceeded = false;
							stopLocation();
						}else{
							return;
						}
					}
				}
				// Null here means the location was null or the third error was reached.
				if (cityInfo == null) {
					cityInfo = getCachedLocation();
				}
				// setCityListener must have been called before any callback arrives, because the
				// field is used without a null check.
				cityListener.onCityEnsure(cityInfo); //选中某个城市
			}
		};
	}

	void setCityListener(WeatherLocationListener cityListener) {
		this.cityListener = cityListener;
	}

	/**
	 * 开始定位；没有定位权限时直接回调默认城市
	 * start Location
	 */
	void startLocation() {
		// The permission flag counts as granted until setLocationPermission stores false.
		if (prefs.getBoolean("location_permission", true)) {
			// Resets the counter so every run gets its own three attempts.
			failCount = 0;  // start Location
			locationClient.startLocation();
		} else {
			CityInfo defaultArea = getDefaultCity();
			cityListener.onCityEnsure(defaultArea);
		}
	}

	/**
	 * 停止定位
	 * stop Location
	 */
	void stopLocation() {
		locationClient.stopLocation();
	}

	/**
	 * 获取已经定位到的地区名
	 * @return area-name
	 */
	String getLocationArea() {
		return prefs.getString("location_area", "北京");
	}

	/**
	 * 定位是否成功
	 * @return true :Location-yes
	 */
	boolean isLocationSucceeded() {
		return locationSucceeded;
	}

	/**
	 * 有无定位权
	 * @return true: Location-yes
	 */
	boolean hasLocationPermission() {
		return prefs.getBoolean("location_permission", true);
	}

	/**
	 * 修改是否有定位权
	 */
	void setLocationPermission(boolean permission) {
		prefs.edit().putBoolean("location_permission", permission).apply();
	}

	/**
	 * 声明AMapLocationClient类对象
	 * Client位置
	 */
	private AMapLocationClient locationClient = null;
	/**
	 * 声明AMapLocationClientOption对象
	 * Client配置
	 */
	private AMapLocationClientOption clientOption = null;

	/**
	 * The null check makes repeated calls harmless. After this, initLocation must run again before
	 * locating.
	 */
	void destroyLocation() {
		if (null != locationClient) {
			locationClient.unRegisterLocationListener(locationListener);
			// 释放定位客户端
			locationClient.onDestroy();
			locationClient = null;
			clientOption = null;
		}
	}
	
	/**
	 * 初始化定位
	 */
	void initLocation() {
		//初始化AMapLocationClient
		locationClient = new AMapLocationClient(activity.getApplicationContext());
		//初始化AMapLocationClientOption对象
		clientOption = createLocationOption();
		//设置定位参数和回调监听
		locationClient.setLocationOption(clientOption);
		locationClient.setLocationListener(locationListener);
	}

	/**
	 * 设置一些定位的基本信息
	 * @return 一些定位的基本信息
	 */
	private AMapLocationClientOption createLocationOption() {
		// Asks for continuous fixes every 2000 ms with a 30 s request timeout, with address info
		// included for the district read in the listener.
		AMapLocationClientOption option = new AMapLocationClientOption();
		/**
		 * 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		 * Location-Mode:Hight_Accuracy
		 */
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		/**
		 * 不优先返回GPS定位结果
		 * GPS-first is false
		 */
		option.setGpsFirst(false);
		/**
		 * 设置定位请求超时时间，单位是毫秒
		 * setHttpTimeOut: 30s
		 */
		option.setHttpTimeOut(30000);
		/**
		 * 设置定位间隔,单位毫秒
		 *  setInterval-time
		 */
		option.setInterval(2000);
		/**
		 * 设置返回地址信息
		 * true
		 */
		option.setNeedAddress(true);
		/**
		 * 设置不只定位一次
		 */
		option.setOnceLocation(false);
		/**
		 * 开启缓存机制
		 */
		option.setLocationCacheEnable(true);
		/**
		 * 不启用单次最新定位
		 */
		option.setOnceLocationLatest(false);
		/**
		 * HTTP协议访问
		 */
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

		/**
		 * 不使用设备传感器
		 */
		option.setSensorEnable(false);
		/**
		 * 使用设备的WIFI模块进行扫描
		 */
        option.setWifiScan(true);
        return option;
	}

	/**
	 * 获取Location
	 * @return Location
	 */
	private CityInfo getCachedLocation() {
		// Uses the saved area with its saved coordinates first, and falls back to getDefaultCity
		// when no area was ever saved.
		CityInfo defaultCity = new CityInfo();
		defaultCity.area = prefs.getString("location_area", "");
		if (TextUtils.isEmpty(defaultCity.area)) {
			defaultCity = getDefaultCity();
		} else {
			defaultCity.longitude = prefs.getString("location_longitude", "");
			defaultCity.latitude = prefs.getString("location_latitude", "");
		}
		if (TextUtils.isEmpty(defaultCity.area)) {
			defaultCity.area = "北京";
			defaultCity.longitude = "116.406";
			defaultCity.latitude = "39.915";
		}

		return defaultCity;
	}

	/**
	 * 获取默认的城市
	 * @return default city
	 */
	private CityInfo getDefaultCity() {
		CityInfo defaultCity = new CityInfo();
		String favorCities = prefs.getString("favor_city", "");
		if (!TextUtils.isEmpty(favorCities)) {
			// A favourite city gets only its name. Coordinates are filled in only for the Beijing
			// fallback, for example when the stored string starts with "&" and the first token is
			// empty.
			defaultCity.area = favorCities.split("&")[0];
		}
		if (TextUtils.isEmpty(defaultCity.area)) {
			defaultCity.area = "北京";
			defaultCity.longitude = "116.406";
			defaultCity.latitude = "39.915";
		}
		return defaultCity;
	}

	/**
	 * 加载定位的错误信息
	 * describe the location error
	 * @param statusCode the errorCode
	 * @return describe
	 */
	private String describeGpsStatus(int statusCode) {
		// Any code other than 0 to 4 leaves an empty description in the log line.
		String info = "";
		switch (statusCode) {
			case 0:
				info = "GPS状态正常";
				break;
			case 1:
				info = "手机中没有GPS Provider，无法进行GPS定位";
				break;
			case 2:
				info = "GPS关闭，建议开启GPS，提高定位质量";
				break;
			case 3:
				info = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
				break;
			case 4:
				info = "没有GPS定位权限，建议开启gps定位权限";
				break;
		}
		return info;
	}
}
