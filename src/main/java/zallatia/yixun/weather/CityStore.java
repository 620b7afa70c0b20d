package zallatia.yixun.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import zallatia.yixun.weather.db.DBManager;
import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 本地城市信息
 * city store
 */
class CityStore {
	private SharedPreferences prefs;
	private DBManager dbManager; //数据库

	CityStore(Activity activity, SharedPreferences prefs) {
		this.prefs = prefs;
		this.dbManager = new DBManager(activity);
	}

	/**
	 * 获得国内热门城市信息
	 * get the hotcities; if none are saved, it will get the default cities
	 * @return String[] city-name
	 */
	String[] getHotCities() {
		// City lists are stored as one "&"-joined string, so names must not contain "&". The
		// default applies only when the key is absent. A stored "" splits to one empty name.
		String hotCities = prefs.getString("weather_hot_cities", "北京&上海&广州&深圳&成都");
		return hotCities.split("&");
	}

	/**
	 * 获取用户关注的城市
	 * get the user will focus city
	 * @return FavorCities the user has saved
	 */
	String[] getFavorCities() {
		String favorCities = prefs.getString("favor_city", "");
		// An empty favourite list is replaced by the defaults and persisted, so reads never return
		// an empty list.
		if (TextUtils.isEmpty(favorCities)) {
			favorCities = "北京&上海&广州&深圳&成都";
			prefs.edit().putString("favor_city", favorCities).apply();
		}
		return favorCities.split("&");
	}

	/**
	 * 更新收藏的城市
	 * update the user will focus city
	 * @param cities:the focus city-list
	 */
	void saveFavorCities(List<String> cities) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < cities.size(); i++) {
			str.append("&").append(cities.get(i));
		}
		// Each name gets a leading "&", and only the first is removed. An empty list saves "",
		// which the next getFavorCities turns back into the defaults.
		String favorCity = str.toString().replaceFirst("&", "");
		prefs.edit().putString("favor_city", favorCity).apply();
	}

	/**
	 * 尝试添加关注城市
	 * @return 1: 已存在; 2: 超过数量上限; 0: 添加成功
	 */
	int addFavorCity(String city) {
		int result = 0;
		String favor = prefs.getString("favor_city", "");
		if (!TextUtils.isEmpty(favor)) {
			// This is a substring test on the joined string, so a city whose name is contained in
			// a saved name reports 1.
			if (favor.contains(city)) {
				result = 1;
			} else if (favor.split("&").length <= 11) {
				favor = favor + "&" + city;
				prefs.edit().putString("favor_city", favor).apply();
			} else {
				result = 2;
			}
		} else {
			// The first favourite is stored alone, with no separator.
			prefs.edit().putString("favor_city", city).apply();
		}
		return result;
	}

	List<CityInfo> getAllCities() {
		return dbManager.queryAllCities();
	}


	/**
	 * 模糊查找符合规则的城市
	 * get the query-names
	 * @param allCities the data to match
	 * @param input the charactors will match
	 * @return city-list matched
	 */
	List<String> queryCities(List<CityInfo> allCities, String input) {
		//input : "HaiK"
		Pattern p = Pattern.compile("^[A-Za-z]+$");
		// Input of ASCII letters only is matched against spell; anything else is matched against
		// area names.
		return p.matcher(input).matches() ? matchSpell(allCities, input) : matchArea(allCities, input);
	}

	private List<String> matchSpell(List<CityInfo> allCities, String input) {
		List<String> startWithQ = new ArrayList<>();
		StringBuilder resultBuild = new StringBuilder();
		String spell = input.toLowerCase(Locale.getDefault());
		//将所有字符进行间隔，按拼音首字母顺序匹配
		for (int index = 0; index < spell.length(); index++) {
			// "HaiK" becomes "h.*?a.*?i.*?k.*?". With matches(), spell must start with h and
			// contain a, i and k in that order.
			resultBuild.append(spell.charAt(index)).append(".*?");
		}

		Pattern p = Pattern.compile(resultBuild.toString());
		for (int all = 0; all < allCities.size(); all++) {
			String addressString = allCities.get(all).spell;
			if (p.matcher(addressString).matches()) {
				startWithQ.add(allCities.get(all).area);
			}
		}
		return startWithQ;
	}

	private List<String> matchArea(List<CityInfo> allCities, String input) {
		List<String> startWithQ = new ArrayList<>();
		StringBuilder resultBuild = new StringBuilder();
		for (int index = 0; index < input.length(); index++) {
			// "海口" becomes ".*?海.*?口.*?", meaning the characters appear in order anywhere in the
			// area. Input goes into the regex unescaped, so a character such as "(" makes compile
			// throw.
			resultBuild.append(".*?").append(input.charAt(index));
		}

		String resultString = resultBuild.append(".*?").toString();
		Pattern p;
		try {
			p = Pattern.compile(resultString);
		} catch (Exception e) {
			//正则无效时返回空列表
			return startWithQ;
		}
		for (int all = 0; all < allCities.size(); all++) {
			String addressString = allCities.get(all).area;
			if (p.matcher(addressString).matches()) {
				startWithQ.add(allCities.get(all).area);
			}
		}
		return startWithQ;
	}

	/**
	 * 获取城市长版本
	 * city all info
	 * @return all-cities version
	 */
	String getAllCitiesVersion() {
		String allCitiesTT = prefs.getString("weather_all_cities_tt", "");
		//no cities in the database: empty version, so the whole list is requested again
		if (dbManager.queryAllCities().size() == 0) {
			allCitiesTT = "";
		}
		return allCitiesTT;
	}

	/**
	 * 获取国内热门城市短版本
	 * hot city info
	 * @return hot-cities version
	 */
	String getHotCitiesVersion() {
		String hotCitiesTT = prefs.getString("weather_hot_cities_tt", "");
		String hotCities = prefs.getString("weather_hot_cities", "");
		//let version and data is match
		if (TextUtils.isEmpty(hotCities)) {
			hotCitiesTT = "";
		}
		return hotCitiesTT;
	}

	/**
	 * 根据版本更新城市信息
	 * update city info
	 * @param cityInfo version info
	 */
	void updateCities(WeatherCitiesInfo cityInfo) {
		// 1 saves all cities, 2 saves hot cities, 3 saves both. Any other status stores nothing.
		switch (cityInfo.status) {
			case 1: saveAllCities(cityInfo.allCities, cityInfo.tt); break;
			case 2: saveHotCities(cityInfo.hotCities, cityInfo.ht); break;
			case 3:
				saveAllCities(cityInfo.allCities, cityInfo.tt);
				saveHotCities(cityInfo.hotCities, cityInfo.ht);
				break;
		}
	}

	/**
	 * 保存热门城市信息
	 * save the hot cities
	 * @param cities hot-cities
	 * @param version the version of hot-cities
	 */
	private void saveHotCities(List<String> cities, String version) {
		StringBuilder hotCitiesBuilder = new StringBuilder();
		for (String city : cities) {
			hotCitiesBuilder.append("&").append(city);
		}
		String hotCitiesString = hotCitiesBuilder.toString().replaceFirst("&", "");
		// The version and the list are written in one edit, so they change together.
		prefs.edit().putString("weather_hot_cities_tt", version).putString("weather_hot_cities", hotCitiesString).apply();
	}

	/**
	 * 保存全国所有的城市
	 * save the all-cities
	 * @param cities the info need to save
	 * @param version the all-city's version
	 */
	private void saveAllCities(List<CityInfo> cities, String version) {
		dbManager.clearCities();
		dbManager.addCities(cities);
		// This runs after addCities so the inserted row gets this spell.
		dbManager.updateSpell("重庆", "chongqing");
		// The version is recorded only after the cities are written to the database.
		prefs.edit().putString("weather_all_cities_tt", version).apply();
	}
}
