/*
 * Plain bean for a comment written on the device, with a getter and setter for every property and
 * every value stored as a String. Nothing is checked or converted, so coordinates and the date
 * must arrive already formatted, and any property never set stays null.
 */
package com.albeno.ar.vo;

/**
 * A comment written on this device, as posted to /api/app_user/comment.
 */
public class LocalCommentInfo {
    private String resourceId;
    private String content;
    /**
     * Longitude and latitude are kept as two separate strings here, while CommentInfo reads them
     * back as lat and lon inside a location object.
     */
    private String longitude;
    private String latitude;
    private String country;
    private String province;
    private String city;
    /**
     * Text, not a number; this class neither parses nor checks its format.
     */
    private String commentDate;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
