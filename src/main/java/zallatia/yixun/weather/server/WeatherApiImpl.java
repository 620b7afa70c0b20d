/*
 * Fetches city lists and per-city weather from the app's own server with blocking
 * HttpURLConnection GETs, so callers must run it off the main thread. getCitiesInfo sends the
 * versions of the lists already held and parses the reply into WeatherCitiesInfo. getWeatherJson
 * returns the raw body for a city's area. Both go through doGet and return null on any non-200
 * status or I/O failure; getCitiesInfo also returns null on unparsable JSON.
 */
package zallatia.yixun.weather.server;

import com.albeno.sdk.server.ISARHttpServerURL;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

/**
 * Weather backend on the app's server (ISARHttpServerURL.getBaseUrl()):
 * GET /api/weather/cities?hot_tt=&all_tt= and GET /api/weather/city?area=.
 */
public class WeatherApiImpl implements WeatherApis {
    private static final String SUB_URL_CITIES = "/api/weather/cities";
    private static final String SUB_URL_CITY = "/api/weather/city";

    @Override
    public WeatherCitiesInfo getCitiesInfo(String hotCitiesVersion, String allCitiesVersion) {
        // Both versions are URL-encoded, so a version "a b" is sent as "a+b". A null version makes
        // URLEncoder throw.
        String body = doGet(ISARHttpServerURL.getBaseUrl() + SUB_URL_CITIES
                + "?hot_tt=" + encode(hotCitiesVersion) + "&all_tt=" + encode(allCitiesVersion));
        if (body == null) {
            return null;
        }
        try {
            return new WeatherCitiesInfo(new JSONObject(body));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getWeatherJson(CityInfo city) {
        // The area is encoded the same way, and the reply is passed back unparsed for the caller
        // to read.
        return doGet(ISARHttpServerURL.getBaseUrl() + SUB_URL_CITY + "?area=" + encode(city.area));
    }

    /**
     * The response body of a 200 reply, otherwise null.
     */
    private static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait at most 15 s. A timeout surfaces as an IOException and so
            // yields null.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // getResponseCode sends the request. Any status other than 200 returns null without
            // reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on every path, including the
                // early null return.
                conn.disconnect();
            }
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this branch does not occur in practice.
            throw new RuntimeException(e);
        }
    }
}
