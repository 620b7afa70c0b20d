/*
 * Turns one hourly forecast JSON element into a date, an integer temperature, wind strings and a
 * condition icon code, or builds an entry from a temperature alone. Any exception during parsing
 * is swallowed without output, which keeps the fields read so far and the defaults for the rest.
 */
package zallatia.yixun.weather.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HourlyForecastInfo {
    public String date;
    public int temperature;

    public int    iconCode;

    public String windDir;
    public String windSc;

    private void initFields(){
        this.date = "";
        this.temperature = 0;
        // -1 shows that no icon code was read, unlike the default of 0 for temperature.
        this.iconCode = -1;
        this.windDir = "";
        this.windSc = "";
    }

    public HourlyForecastInfo(JSONObject json){
        this.initFields();

        try{
            if(json.has("date")){
                this.date = json.getString("date");
            }

            if(json.has("tmp") && !TextUtils.isEmpty(json.getString("tmp"))){
                this.temperature = getIntField(json, "tmp");
            }

            if(json.has("wind")){
                JSONObject wind = json.getJSONObject("wind");
                if(wind.has("dir")){
                    this.windDir = wind.getString("dir");
                }

                if(wind.has("sc")){
                    this.windSc = wind.getString("sc");
                }
            }

            if(json.has("cond")){
                JSONObject cond = json.getJSONObject("cond");
                if(cond.has("icon_code") && !TextUtils.isEmpty(cond.getString("icon_code"))){
                    this.iconCode = getIntField(cond, "icon_code");
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Builds an entry with only a temperature; every other field keeps its initFields default.
     */
    public HourlyForecastInfo(int temper){
        this.initFields();
        this.temperature = temper;
    }

    /**
     * Returns -1 when getInt fails, so a tmp that is neither empty nor numeric, such as "warm",
     * gives -1.
     */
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
