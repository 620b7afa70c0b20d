/*
 * Holds one city record as plain public fields. Every field starts as an empty string, so toString
 * prints empty values rather than null for fields that were never set. DBManager fills only id,
 * city, area and spell.
 */
package zallatia.yixun.weather.model;

public class CityInfo {
    public String id;
    public String city;
    public String area;
    public String spell;
    public String longitude;
    public String latitude;

    private void initFields(){
        this.id = "";
        this.city = "";
        this.area = "";
        this.spell = "";
        this.longitude = "";
        this.latitude = "";
    }

    public CityInfo(){
        this.initFields();
    }

    @Override
    public String toString() {
        String result = "";
        result += "ID:" + this.id + "\n";
        result += "城市：" + this.city + "\n";
        result += "区域" + this.area + "\n";
        result += "拼音：" + this.spell + "\n";
        result += "location：" + "(" + this.longitude + ","+ this.latitude + ")";
        return result;
    }

}
