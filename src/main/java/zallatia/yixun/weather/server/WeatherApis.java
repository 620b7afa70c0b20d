package zallatia.yixun.weather.server;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

/**
 * The weather backend.
 */
public interface WeatherApis {

    /**
     * The city lists newer than the given versions ("" = none held); null when the request fails.
     */
    WeatherCitiesInfo getCitiesInfo(String hotCitiesVersion, String allCitiesVersion);

    /**
     * The weather JSON of the city's area; null when the request fails.
     */
    String getWeatherJson(CityInfo city);
}
