package zallatia.yixun.weather;

import zallatia.yixun.weather.model.CityInfo;

/**
 * Told the city that location settled on (the located city, or the cached/default one).
 */
public interface WeatherLocationListener {
    void onCityEnsure(CityInfo cityInfo);
}
