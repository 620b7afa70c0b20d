package zallatia.yixun.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherCitiesInfo;
import zallatia.yixun.weather.model.WeatherInfo;
import zallatia.yixun.weather.server.WeatherApiImpl;
import zallatia.yixun.weather.server.WeatherApis;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要的类，提供外部接口调用
 * the main class
 */
public class WeatherManager {
	private Activity activity;
	private SharedPreferences configPrefs;
	private SharedPreferences weatherPrefs;
	private SharedPreferences cacheTimePrefs;
	private LocationHelper locationHelper;
	private CityStore cityStore;

	private WeatherApis weatherApi;
	private Locale locale;

	/**
	 * The three preference files hold separate data, all private to the app (mode 0): settings and
	 * city lists, weather JSON by area, and the hour each area's weather was cached.
	 */
	public WeatherManager(Activity act) {
		this.activity = act;
		this.configPrefs = this.activity.getSharedPreferences("zallatia_weather_config", 0);
		this.weatherPrefs = this.activity.getSharedPreferences("zallatia_cities_weather", 0);
		this.cacheTimePrefs = this.activity.getSharedPreferences("zallatia_cache_time", 0); // 每个行政区天气缓存的时间（精确到小时）
		this.weatherApi = new WeatherApiImpl();
		this.locationHelper = new LocationHelper(this.activity, this.configPrefs);
		this.cityStore = new CityStore(this.activity, this.configPrefs);
		this.locale = activity.getResources().getConfiguration().locale;
	}

	/**
	 * 获得城市的天气信息
	 * get the city's weather info
	 * 
	 * @param city : CityInfo
	 * @return weather-info
	 */
	public WeatherInfo getWeatherInfo(CityInfo city) {
		// The cache is tried first and the network only on a miss or a stale hour. Returns null
		// when the fetch fails or its JSON does not parse.
		WeatherInfo weatherInfo = loadCachedWeather(city.area);
		if (weatherInfo == null) {
			weatherInfo = fetchWeather(city);
		}
		return weatherInfo;
	}

	/**
	 * 获得天气信息
	 * get the city's weater info
	 * 
	 * @param areaOrZip 行政区或者邮政编码
	 * @return WeatherInfo 天气信息
	 */
	public WeatherInfo getWeatherInfo(String areaOrZip) {
		// The string is used as the cache key as given. On a miss, the request gets a CityInfo
		// with only area set, so no coordinates are sent.
		WeatherInfo weatherInfo = loadCachedWeather(areaOrZip);
		if (weatherInfo == null) {
			CityInfo cityInfo = new CityInfo();
			cityInfo.area = areaOrZip;
			weatherInfo = fetchWeather(cityInfo);
		}
		return weatherInfo;
	}

	/**
	 * 加载国内热门城市
	 * get the hotcities; if none are saved, it will get the default cities
	 * 
	 * @return String[] city-name
	 */
	public String[] getHotCities() {
		return cityStore.getHotCities();
	}

	/**
	 * 获取所有城市信息
	 * get all cities include the spells
	 * 
	 * @return List<CityInfo> the city-info list
	 */
	public List<CityInfo> getAllCities() {
		return cityStore.getAllCities();
	}

	/**
	 * 获取关注的城市
	 * get the user will focus city
	 * 
	 * @return String[] 关注的城市名
	 */
	public String[] getFavorCities() {
		return cityStore.getFavorCities();
	}

	/**
	 * 更新关注的城市
	 * update the user will focus city
	 * 
	 * @param cities 当前关注的城市
	 */
	public void updateFavorCities(List<String> cities) {
		cityStore.saveFavorCities(cities);
	}

	/**
	 * 添加关注的城市
	 * add the focus city
	 * 
	 * @param city : 城市名
	 * @return 1: the city is exist ; 2:more than the max size; 0: add success
	 */
	public int addFavorCities(String city) {
		return cityStore.addFavorCity(city);
	}

	/**
	 * 匹配城市
	 * get the query-names
	 * 
	 * @param allCities 检索的目标数据
	 * @return List<String> 匹配到的数据集
	 */
	public List<String> getQueryCities(List<CityInfo> allCities, String input) {
		return cityStore.queryCities(allCities, input);
	}

	/**
	 * 更新城市信息
	 * update city info
	 * 
	 * @return boolean- 是否更新成功
	 */
	public boolean refreshCitiesInfo() {
		String longVer = cityStore.getAllCitiesVersion();
		String hTT = cityStore.getHotCitiesVersion();
		// A null reply leaves local city data and versions untouched and reports false. Empty
		// versions come from CityStore when its local data is missing.
		WeatherCitiesInfo cityInfo = weatherApi.getCitiesInfo(hTT, longVer);
		if (cityInfo == null) {
			return false;
		}
		cityStore.updateCities(cityInfo);
		return true;
	}

	/**
	 * 获取是否有定位权限
	 * get if can location
	 * 
	 * @return 是否有定位权限
	 */
	public boolean getLocationPermission() {
		return locationHelper.hasLocationPermission();
	}

	/**
	 * 设置定位权限
	 * 
	 * @param per 定位权限
	 */
	public void setLocationPermission(boolean per) {
		locationHelper.setLocationPermission(per);
	}

	/**
	 * 获得定位地址
	 * 
	 * @return String 行政区地址
	 */
	public String getLocationArea() {
		return locationHelper.getLocationArea();
	}

	/**
	 * 获取是否定位成功
	 * 
	 * @return boolean 是否定位成功
	 */
	public boolean getLocationState() {
		return locationHelper.isLocationSucceeded();
	}

	/**
	 * 设置定位监听
	 * set location listener; wich need set from the out
	 * 
	 * @param cityListener 定位回调
	 */
	public void setLocationListener(WeatherLocationListener cityListener) {
		locationHelper.setCityListener(cityListener);
	}

	/**
	 * 进行定位的初始化
	 */
	public void initLocation() {
		locationHelper.initLocation();
	}

	/**
	 * 进行定位的资源释放
	 * release the LocationClient for free
	 */
	public void destroyLocation() {
		locationHelper.destroyLocation();
	}

	/**
	 * 开始定位；没有定位权限时直接回调默认城市
	 */
	public void startLocation() {
		locationHelper.startLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		locationHelper.stopLocation();
	}

	/**
	 * 加载缓存
	 * 
	 * @param area 获取指定城市天气信息
	 * @return 天气信息
	 */
	private WeatherInfo loadCachedWeather(String area) {
		// 缓存只在同一小时内有效
		WeatherInfo weatherInfo = null;
		// The cache is valid only while the saved hour stamp equals the current one. Weather
		// cached at 10:59 is stale at 11:00, one minute later.
		String weatherTime = cacheTimePrefs.getString(area, "");
		if (TextUtils.isEmpty(weatherTime)
				|| !weatherTime.equals(new SimpleDateFormat("yyyy-MM-dd-HH", locale).format(System.currentTimeMillis()))) {
			return null;
		}
		String weatherString = weatherPrefs.getString(area, "");
		// Unparsable cached JSON is logged and null is returned, so the caller fetches again.
		if (!TextUtils.isEmpty(weatherString)) {
			try {
				JSONObject jsonObject = new JSONObject(weatherString);
				weatherInfo = new WeatherInfo(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return weatherInfo;
	}

	/**
	 * 获取天气信息，并且保存缓存
	 * 
	 * @param city 城市信息
	 * @return 天气信息
	 */
	private WeatherInfo fetchWeather(CityInfo city) {
		WeatherInfo weatherInfo = null;
		String weather = weatherApi.getWeatherJson(city);
		if (!TextUtils.isEmpty(weather)) {
			try {
				JSONObject jsonObject = new JSONObject(weather);
				weatherInfo = new WeatherInfo(jsonObject);
				// The cache is written only after the body parses into WeatherInfo, so a malformed
				// response never replaces cached weather.
				saveWeatherCache(city.area, weather);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return weatherInfo;
	}

	/**
	 * 保存天气信息的缓存，并且记录缓存时间，用来判断加载是否过期
	 * 
	 * @param area 获取指定城市天气信息
	 * @param w 天气信息
	 */
	private void saveWeatherCache(String area, String w) {
		// This must use the same pattern and locale as loadCachedWeather, or every cache read
		// misses.
		String formatDate = new SimpleDateFormat("yyyy-MM-dd-HH", locale).format(System.currentTimeMillis());
		// The time and the weather are both keyed by the same area string passed to
		// getWeatherInfo.
		cacheTimePrefs.edit().putString(area, formatDate).apply();
		weatherPrefs.edit().putString(area, w).apply();
	}

}
