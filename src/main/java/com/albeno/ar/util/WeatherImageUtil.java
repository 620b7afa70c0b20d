/*
 * Maps integer weather codes to display values: an animation category, an icon drawable, a
 * circular drawable, a numeric string id, and a haze level string from an air-quality index. Each
 * method is a standalone lookup with no shared state. The tables do not agree: code 0 gives CLOUDY
 * in getAnimationType and the overcast icon in getImageId, and code 2 gives RAIN in one and the
 * sunny icon in the other, so callers must use the method that matches their code source.
 */
package com.albeno.ar.util;

import com.mitazo.ar.R;

public class WeatherImageUtil {

    /**
     * EMPTY is the result for any code that getAnimationType does not list.
     */
    public enum HomeWeatherType{
        SUNNY,
        CLOUDY,
        RAIN,
        SNOW,
        EMPTY,
    }

    /**
     * Only 0 to 3 are mapped, in the order cloudy, sunny, rain, snow; for example 1 gives SUNNY,
     * and 4 or any negative gives EMPTY.
     */
    public static HomeWeatherType getAnimationType(int id) {
        HomeWeatherType homeWeatherType;
        switch (id) {
            case 0:
                homeWeatherType = HomeWeatherType.CLOUDY;
                break;
            case 1:
                homeWeatherType = HomeWeatherType.SUNNY;
                break;
            case 2:
                homeWeatherType = HomeWeatherType.RAIN;
                break;
            case 3:
                homeWeatherType = HomeWeatherType.SNOW;
                break;
            default :
                homeWeatherType = HomeWeatherType.EMPTY;
                break;
        }
        return homeWeatherType;
    }

    /**
     * Codes 0 to 14 each pick an icon, for example 2 gives the sunny icon and 3 light rain; any
     * other value, including negatives, gives icon_weather_na.
     */
    public static int getImageId(int id) {
        int imageId;
        switch (id) {
            case 0:
                imageId = R.drawable.icon_weather_overcast;
                break;
            case 1:
                imageId = R.drawable.icon_weather_cloudy;
                break;
            case 2:
                imageId = R.drawable.icon_weather_sunny;
                break;
            case 3:
                imageId = R.drawable.icon_weather_rain_light;
                break;
            case 4:
                imageId = R.drawable.icon_weather_rain_medium;
                break;
            case 5:
                imageId = R.drawable.icon_weather_strom;
                break;
            case 6:
                imageId = R.drawable.icon_weather_thundershower;
                break;
            case 7:
                imageId = R.drawable.icon_weather_snow_light;
                break;
            case 8:
                imageId = R.drawable.icon_weather_snow_heavy;
                break;
            case 9:
                imageId = R.drawable.icon_weather_rain_snow;
                break;
            case 10:
                imageId = R.drawable.icon_weather_hailstone;
                break;
            case 11:
                imageId = R.drawable.icon_weather_fog;
                break;
            case 12:
                imageId = R.drawable.icon_weather_haze_light;
                break;
            case 13:
                imageId = R.drawable.icon_weather_haze_medium;
                break;
            case 14:
                imageId = R.drawable.icon_weather_haze_heavy;
                break;
            default:
                imageId = R.drawable.icon_weather_na;
        }
        return imageId;
    }

    /**
     * Returns the decimal string of id for 0 to 11, e.g. 7 gives "7"; any other id, including 12
     * to 14 that getImageId maps, returns an empty string.
     */
    public static String getU3DId(int id) {
        String u3dId = "";
        switch (id) {
            case 0:
                u3dId = "0";
                break;
            case 1:
                u3dId = "1";
                break;
            case 2:
                u3dId = "2";
                break;
            case 3:
                u3dId = "3";
                break;
            case 4:
                u3dId = "4";
                break;
            case 5:
                u3dId = "5";
                break;
            case 6:
                u3dId = "6";
                break;
            case 7:
                u3dId = "7";
                break;
            case 8:
                u3dId = "8";
                break;
            case 9:
                u3dId = "9";
                break;
            case 10:
                u3dId = "10";
                break;
            case 11:
                u3dId = "11";
                break;
        }
        return u3dId;
    }


    /**
     * This table starts at 1: codes 12, 13 and 14 share one drawable, and 0 or any unlisted code
     * falls to the default drawable.
     */
    public static int getWeatherImageId(int id) {
        int imageId;
        switch (id) {
            case 1:
                imageId = R.drawable.icon_weather_101_circle;
                break;
            case 2:
                imageId = R.drawable.icon_weather_100_circle;
                break;
            case 3:
                imageId = R.drawable.icon_weather_305_circle;
                break;
            case 4:
                imageId = R.drawable.icon_weather_306_circle;
                break;
            case 5:
                imageId = R.drawable.icon_weather_307_circle;
                break;
            case 6:
                imageId = R.drawable.icon_weather_302_circle;
                break;
            case 7:
                imageId = R.drawable.icon_weather_400_circle;
                break;
            case 8:
                imageId = R.drawable.icon_weather_401_circle;
                break;
            case 9:
                imageId = R.drawable.icon_weather_404_circle;
                break;
            case 10:
                imageId = R.drawable.icon_weather_304_circle;
                break;
            case 11:
                imageId = R.drawable.icon_weather_501_circle;
                break;
            case 12:
            case 13:
            case 14:
                imageId = R.drawable.icon_weather_502_circle;
                break;
            default:
                imageId = R.drawable.icon_weather_104_circle;
        }
        return imageId;
    }

    /**
     * Bands include their lower bound: below 100 gives "0", 100 to 149 gives "1", 150 to 199 gives
     * "2", and 200 or more gives "3"; for example 150 gives "2", and a negative index gives "0".
     */
    public static String getHazeId(int aqi) {
        String hazeId = "0";
        if (aqi < 100) {
            hazeId = "0";
        } else if (aqi >= 100 && aqi < 150) {
            hazeId = "1";
        } else if (aqi >= 150 && aqi < 200) {
            hazeId = "2";
        } else {
            hazeId = "3";
        }
        return hazeId;
    }
}
