/*
 * Parses the city list response into a status, a list of CityInfo built from the cities array, a
 * list of hot city names and a code. Every key is optional, and the two lists start empty and are
 * never left null.
 */
package zallatia.yixun.weather.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCitiesInfo {
    public int status;
    public String tt;
    public List<CityInfo> allCities;
    public String ht;
    public List<String> hotCities;
    public String code;

    private void initFields(){
        // status stays -1 when the key is missing or empty, and also when it is not numeric,
        // through getIntField.
        this.status = -1;
        this.tt = "";
        this.allCities = new ArrayList<CityInfo>();
        this.ht = "";
        this.hotCities = new ArrayList<String>();
        this.code  = "";
    }

    public WeatherCitiesInfo(JSONObject json){
        this.initFields();

        try {
            if(json.has("status") && !TextUtils.isEmpty(json.getString("status"))){
                this.status = getIntField(json, "status");
            }

            if(json.has("tt")){
                this.tt = json.getString("tt");
            }

            if(json.has("cities")){
                JSONArray allCitiesArr = json.getJSONArray("cities");
                // Replaces the empty list from initFields with one sized to the array.
                this.allCities = new ArrayList<CityInfo>(allCitiesArr.length());
                for(int i = 0; i < allCitiesArr.length(); i++){
                    // An element that is not an object throws JSONException. That ends the loop
                    // with the earlier cities kept and skips ht, hot_cities and code.
                    JSONObject cityObj = allCitiesArr.getJSONObject(i);
                    // Only id, city and area come from the JSON; spell stays "" here, and
                    // DBManager derives the stored spell from area when it inserts the row.
                    CityInfo city = new CityInfo();

                    if(cityObj.has("area_id")){
                        city.id = cityObj.getString("area_id");
                    }

                    if(cityObj.has("city")){
                        city.city = cityObj.getString("city");
                    }

                    if(cityObj.has("area")){
                        city.area = cityObj.getString("area");
                    }

                    this.allCities.add(city);
                }
            }

            if(json.has("ht")){
                this.ht = json.getString("ht");
            }

            if(json.has("hot_cities")){
                JSONArray hotCitiesArr = json.getJSONArray("hot_cities");
                for(int i = 0; i < hotCitiesArr.length(); i++){
                    // getString turns entries that are not strings, such as numbers, into their
                    // text form.
                    String city = hotCitiesArr.getString(i);
                    this.hotCities.add(city);
                }
            }

            if(json.has("code")){
                this.code = json.getString("code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getIntField(JSONObject json, String field){
        int result = -1;
        try {
            result = json.getInt(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
