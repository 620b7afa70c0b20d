/*
 * Holds a comment query's filters and paging values as strings, each readable through a getter and
 * most settable through a setter. Nothing is validated or converted here, so the values go out
 * exactly as the caller formatted them.
 */
package com.albeno.ar.vo;

/**
 * Query for GET /api/app_user/comment; fields left null are not sent.
 */
public class CommentQueryInfo {
    private String resourceId;
    /**
     * A single string, unlike the lat and lon pair that CommentInfo reads back, so the caller
     * decides how coordinates are joined.
     */
    private String location;
    private String city;
    private String sinceId;
    private String maxId;
    private String needCount;
    private String skip;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSinceId() {
        return sinceId;
    }

    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public String getNeedCount() {
        return needCount;
    }

    public String getSkip() {
        return skip;
    }
}
