/*
 * Holds the stored search criteria as plain fields with getters and setters. getSearch reports
 * whether any criterion is set, and toJSON builds the request body from the set ones. Both use the
 * same tests, so a criterion counts in getSearch exactly when toJSON sends it. pagination is the
 * exception: toJSON always sends it, and getSearch never counts it.
 */
package com.vallenex.theflist.services.advancedsearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The stored search criteria (kept as JSON by FCStorageService). Empty values (0, "", false, an
 * empty array) mean "not set".
 */
public class FCAdvancedSearch {

    private int id;
    private String countryCode = "";
    private String idCity = "";
    private String cityName = "";
    private int ageFrom;
    private int ageTo;
    private boolean online;
    private boolean hasPhoto;
    /**
     * Starts empty rather than null, so the size() checks need no null test.
     */
    private JsonArray sexFrom = new JsonArray();
    private int sexualOrientation;
    /**
     * Page size, 10 by default.
     */
    private int pagination = 10;

    /**
     * True once any criterion is set.
     */
    public boolean getSearch() {
        // Negative numbers count as unset, like 0. Setting only ageTo to 30 returns true, while
        // changing only pagination still returns false.
        return id > 0 || !countryCode.equals("") || !idCity.equals("") || !cityName.equals("") || ageFrom > 0 || ageTo > 0
                || online || hasPhoto || sexFrom.size() > 0 || sexualOrientation > 0;
    }

    /**
     * A fresh /search body with the set criteria and the page size.
     */
    public JsonObject toJSON() {
        JsonObject json = new JsonObject();
        // Always present, even with no criteria: an empty search produces {"pagination":10}.
        json.addProperty("pagination", pagination);
        if (id > 0) json.addProperty("id", id);
        if (!countryCode.equals("")) json.addProperty("countryCode", countryCode);
        if (!idCity.equals("")) json.addProperty("idCity", idCity);
        if (!cityName.equals("")) json.addProperty("cityName", cityName);
        if (ageFrom > 0) json.addProperty("ageFrom", ageFrom);
        if (ageTo > 0) json.addProperty("ageTo", ageTo);
        // The flags are sent only when true; false is left out instead of being sent.
        if (online) json.addProperty("online", true);
        if (hasPhoto) json.addProperty("hasPhoto", true);
        // A deep copy, so changes to the returned JSON don't reach the stored array, and changes
        // to the stored array don't reach the JSON.
        if (sexFrom.size() > 0) json.add("sexFrom", sexFrom.deepCopy());
        if (sexualOrientation > 0) json.addProperty("sexualOrientation", sexualOrientation);
        return json;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIdCity() {
        return idCity;
    }

    public void setIdCity(String idCity) {
        this.idCity = idCity;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public int getPagination() {
        return pagination;
    }

    public void setPagination(int pagination) {
        this.pagination = pagination;
    }

    public void setSexFromArr(JsonArray sexFrom) {
        // Keeps the array it is given, so later changes to it by the caller show up here.
        this.sexFrom = sexFrom;
    }

    public void setSexualOrientation(int sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }
}
