/*
 * Turns one element of a daily forecast JSON array into public fields. The constructor resets the
 * defaults, then passes the astro, cond, tmp and wind sub-objects to one parse helper each, and
 * every integer goes through getIntField. All of this runs in one try block, so a failure in a
 * later section leaves the earlier fields set and the rest at their defaults.
 */
package zallatia.yixun.weather.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyForecastInfo {
    public String              date;
    public int              visbility;

    public String			sunRiseTime;
    public String			sunSetTime;

    public int				condCodeDay;
    public int				condCodeNight;
    /**
     * The condImage and condAnima codes are not reset in initFields, so they keep Java's default
     * of 0 when the JSON lacks them.
     */
    public int				condImageCodeDay;
    public int				condImageCodeNight;
    public int				condAnimaCodeDay;
    public int				condAnimaCodeNight;
    public String			condTxtDay;
    public String			condTxtNight;

    public int				temperatureMax;
    public int				temperatureMin;

    public String			windDir;
    public String			windSc;

    private void initFields(){
        this.date = "";
        this.visbility = 0;
        this.sunRiseTime = "";
        this.sunSetTime = "";
        this.condCodeDay = 0;
        this.condCodeNight = 0;
        this.condTxtDay = "";
        this.condTxtNight = "";
        this.temperatureMax = 0;
        this.temperatureMin = 0;
        this.windDir = "";
        this.windSc = "";
    }

    public DailyForecastInfo(JSONObject json){
        initFields();

        try {
            if(json.has("date")){
                this.date = json.getString("date");
            }

            // The empty-string check keeps the default 0 for "vis":"", which getIntField would
            // otherwise turn into -1. The same guard comes before every integer read below.
            if(json.has("vis") && !TextUtils.isEmpty(json.getString("vis"))){
                this.visbility = getIntField(json, "vis");
            }

            // parse astro object
            if(json.has("astro")){
                // getJSONObject throws if astro is not an object, which jumps to the catch and
                // skips cond, tmp and wind.
                JSONObject astroObj = json.getJSONObject("astro");
                parseAstro(astroObj);
            }

            // parse cond object
            if(json.has("cond")){
                JSONObject condObj = json.getJSONObject("cond");
                parseCond(condObj);
            }

            // parse temperature object;
            if(json.has("tmp")){
                JSONObject tmpObj = json.getJSONObject("tmp");
                parseTemperature(tmpObj);
            }

            // parse wind object;
            if(json.has("wind")){
                JSONObject windObj = json.getJSONObject("wind");
                parseWind(windObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAstro(JSONObject json) throws JSONException{
        if(json.has("sr")){
            this.sunRiseTime = json.getString("sr");
        }

        if(json.has("ss")){
            this.sunSetTime = json.getString("ss");
        }
    }

    /**
     * Each code is read only when it is present and not empty, so a missing day or night value
     * never overwrites the default. The txt fields also stay "" when empty.
     */
    private void  parseCond(JSONObject json) throws JSONException{
        if(json.has("code_d") && !TextUtils.isEmpty(json.getString("code_d"))){
            this.condCodeDay = getIntField(json, "code_d");
        }

        if(json.has("code_n") && !TextUtils.isEmpty(json.getString("code_n"))){
            this.condCodeNight = getIntField(json, "code_n");
        }

        if(json.has("icon_code_d") && !TextUtils.isEmpty(json.getString("icon_code_d"))){
            this.condImageCodeDay = getIntField(json, "icon_code_d");
        }

        if(json.has("icon_code_n") && !TextUtils.isEmpty(json.getString("icon_code_n"))){
            this.condImageCodeNight = getIntField(json, "icon_code_n");
        }

        if(json.has("animation_code_d") && !TextUtils.isEmpty(json.getString("animation_code_d"))){
            this.condAnimaCodeDay = getIntField(json, "animation_code_d");
        }

        if(json.has("animation_code_n") && !TextUtils.isEmpty(json.getString("animation_code_n"))){
            this.condAnimaCodeNight = getIntField(json, "animation_code_n");
        }

        if(json.has("txt_d") && !TextUtils.isEmpty(json.getString("txt_d"))){
            this.condTxtDay = json.getString("txt_d");
        }

        if(json.has("txt_n") && !TextUtils.isEmpty(json.getString("txt_n"))){
            this.condTxtNight = json.getString("txt_n");
        }
    }

    /**
     * With {"max":"25","min":""}, temperatureMax becomes 25 and temperatureMin stays 0.
     */
    private void parseTemperature(JSONObject json) throws JSONException{
        if(json.has("max") && !TextUtils.isEmpty(json.getString("max"))){
            this.temperatureMax = getIntField(json, "max");
        }

        if(json.has("min") && !TextUtils.isEmpty(json.getString("min"))){
            this.temperatureMin = getIntField(json, "min");
        }
    }

    /**
     * Direction and scale are kept as strings and are not parsed.
     */
    private void parseWind(JSONObject json) throws JSONException{
        if(json.has("dir")){
            this.windDir = json.getString("dir");
        }

        if(json.has("sc")){
            this.windSc = json.getString("sc");
        }
    }

    /**
     * Returns the field as an int through JSONObject.getInt, which also accepts numeric strings.
     * It returns -1 when the value cannot be read as a number, such as "high".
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
