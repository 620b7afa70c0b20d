/*
 * Parses a full weather response into current conditions plus daily and hourly forecast lists, and
 * renders them as labelled text. The JSON constructor first applies the defaults, then reads city
 * and now through parseCity and parseNow, and builds one DailyForecastInfo or HourlyForecastInfo
 * per array element. All integer reads share getIntField, and the whole parse sits in one try
 * block, so a failure keeps what was parsed before it. getDailyForecast and getHourlyForecast need
 * the matching list to be non-null.
 */
package zallatia.yixun.weather.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {

    // city information;
    public String provName;
    public String areaName;
    public int    pm25;
    public String airQlty;

    // condition information;
    public String humidity;
    /**
     * condTXT, like humidity above, is not set by initFields, so both stay null and toString
     * prints "null" when the JSON lacks them.
     */
    public String condTXT;
    /**
     * The three condition codes default to -1, so a missing code can be told apart from code 0.
     */
    public int    condCode;
    public int    condImageCode;
    public int    condAnimaCode;
    public int    temperature;
    public int    visibility;

    public String windDir;
    public String windSc;

    public String comfBrf;
    public String comfTxt;

    /**
     * Both lists stay null unless the matching forecast array is present; an empty array gives an
     * empty list instead.
     */
    public List<DailyForecastInfo>  dailyList;
    public List<HourlyForecastInfo> hourlyList;

    private void initFields(){
        this.provName    = "";
        this.areaName    = "";
        this.airQlty = "";
        this.condCode    = -1;
        this.condImageCode = -1;
        this.condAnimaCode = -1;
        this.pm25        = 0;
        this.temperature = 0;
        this.visibility  = 0;
        this.comfTxt     = "";
        this.windDir     = "";
        this.windSc      = "";
        this.comfBrf     = "";
        this.comfTxt     = "";
        this.dailyList   = null;
        this.hourlyList  = null;
    }

    public WeatherInfo(){
        this.initFields();
    }

    public WeatherInfo(JSONObject json){
        // Calls the no-argument constructor so the defaults are in place before any key is read.
        this();

        try {
            // parse city object;
            if(json.has("city")){
                JSONObject cityObj = json.getJSONObject("city");
                parseCity(cityObj);
            }

            // parse now object[now];
            if(json.has("now")){
                JSONObject nowObj = json.getJSONObject("now");
                parseNow(nowObj);
            }

            // parse daily forecast;
            if(json.has("daily_forecast")){
                // Each DailyForecastInfo catches its own errors, but getJSONObject(i) on an
                // element that is not an object throws here. That ends the loop and skips
                // hourly_forecast entirely.
                JSONArray dailyArr = json.getJSONArray("daily_forecast");
                this.dailyList = new ArrayList<DailyForecastInfo>(dailyArr.length());
                for(int i = 0; i < dailyArr.length(); i++){
                    JSONObject dailyObj = dailyArr.getJSONObject(i);
                    DailyForecastInfo cast = new DailyForecastInfo(dailyObj);
                    this.dailyList.add(cast);
                }
            }

            // parse hourly forecast;
            if(json.has("hourly_forecast")){
                JSONArray hourlyArr = json.getJSONArray("hourly_forecast");
                this.hourlyList = new ArrayList<HourlyForecastInfo>(hourlyArr.length());
                for(int i = 0; i < hourlyArr.length(); i++){
                    JSONObject hourlyObj = hourlyArr.getJSONObject(i);
                    HourlyForecastInfo cast = new HourlyForecastInfo(hourlyObj);
                    this.hourlyList.add(cast);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCity(JSONObject cityObj) throws JSONException{
        if(cityObj.has("prov")){
            this.provName = cityObj.getString("prov");
        }

        if(cityObj.has("area")){
            this.areaName = cityObj.getString("area");
        }

        // p25 fills pm25; an empty string keeps 0, while a non-numeric one gives -1.
        if(cityObj.has("p25") && !TextUtils.isEmpty(cityObj.getString("p25"))){
            this.pm25 = getIntField(cityObj, "p25");
        }

        if(cityObj.has("qlty")){
            this.airQlty = cityObj.getString("qlty");
        }
    }

    /**
     * Reads cond and wind from nested objects. Text fields are copied as given, while tmp, vis and
     * the codes are checked for empty strings before getIntField.
     */
    private void parseNow(JSONObject nowObj) throws JSONException{
        if(nowObj.has("hum")){
            this.humidity    = nowObj.getString("hum");
        }

        if(nowObj.has("tmp") && !TextUtils.isEmpty(nowObj.getString("tmp"))){
            this.temperature = getIntField(nowObj,"tmp");
        }

        if(nowObj.has("vis") && !TextUtils.isEmpty(nowObj.getString("vis"))){
            this.visibility  = getIntField(nowObj,"vis");
        }

        if(nowObj.has("cond")){
            JSONObject cond = nowObj.getJSONObject("cond");
            if(cond.has("code") && !TextUtils.isEmpty(cond.getString("code"))){
                this.condCode = getIntField(cond, "code");
            }

            if(cond.has("text")){
                this.condTXT = cond.getString("text");
            }

            if(cond.has("icon_code") && !TextUtils.isEmpty(cond.getString("icon_code"))){
                this.condImageCode = getIntField(cond, "icon_code");
            }

            if(cond.has("animation_code") && !TextUtils.isEmpty(cond.getString("animation_code"))){
                this.condAnimaCode = getIntField(cond, "animation_code");
            }
        }

        if(nowObj.has("wind")){
            JSONObject wind = nowObj.getJSONObject("wind");
            if(wind.has("dir")){
                this.windDir = wind.getString("dir");
            }

            if(wind.has("sc")){
                this.windSc  = wind.getString("sc");
            }
        }

    }

    @Override
    public String toString() {
        // Lists the current conditions only, one labelled line each, and leaves out city names and
        // forecasts. comfBrf and comfTxt stay empty, since nothing in the parser fills them.
        String result = "";
        result += "PM2.5：" + this.pm25 + "\n";
        result += "空气质量：" + this.airQlty + "\n";
        result += "天气编号：" + this.condCode + "\n";
        result += "天气名称：" + this.condTXT + "\n";
        result += "湿度：" + this.humidity + "\n";
        result += "温度：" + this.temperature + "\n";
        result += "能见度：" + this.visibility + "\n";
        result += "风向：" + this.windDir + "\n";
        result += "风力：" + this.windSc + "\n";
        result += "舒适度：" + this.comfBrf + "\n";
        result += "提醒：" + this.comfTxt + "\n";
        return result;
    }

    /**
     * Requires dailyList to be non-null, which holds only after a JSON that had daily_forecast.
     * Each day becomes twelve labelled lines followed by a blank line.
     */
    public String getDailyForecast(){
        String result = "";
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < this.dailyList.size(); i++){
            DailyForecastInfo daily = this.dailyList.get(i);
            builder.append("日期：" + daily.date + "\n");
            builder.append("能见度：" + daily.visbility +"km\n");
            builder.append("日出时间：" + daily.sunRiseTime +"\n");
            builder.append("日落时间：" + daily.sunSetTime +"\n");
            builder.append("白天天气代码：" + daily.condCodeDay +"\n");
            builder.append("白天天气：" + daily.condTxtDay + "\n");
            builder.append("夜间天气代码：" + daily.condCodeNight +"\n");
            builder.append("夜间天气：" + daily.condTxtNight + "\n");
            builder.append("最高温度：" + daily.temperatureMax + "\n");
            builder.append("最低温度：" + daily.temperatureMin + "\n");
            builder.append("风向：" + daily.windDir + "\n");
            builder.append("风力：" + daily.windSc + "\n");
            builder.append("\n");
        }

        result = builder.toString();
        return result;
    }

    /**
     * Requires hourlyList to be non-null. Each hour gives the date, temperature, wind direction
     * and scale, then a blank line; iconCode is not shown.
     */
    public String getHourlyForecast(){
        String result = "";
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < this.hourlyList.size(); i++){
            HourlyForecastInfo hourly = this.hourlyList.get(i);
            builder.append("时间：" + hourly.date + "\n");
            builder.append("温度：" + hourly.temperature + "\n");
            builder.append("风向：" + hourly.windDir + "\n");
            builder.append("风力：" + hourly.windSc + "\n");
            builder.append("\n");
        }

        result = builder.toString();
        return result;
    }

    /**
     * Uses the same -1 fallback as the forecast classes: getInt reads numbers or numeric strings,
     * and any other value gives -1.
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
