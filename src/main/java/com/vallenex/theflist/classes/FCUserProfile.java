/*
 * A member profile built through three chained constructors, each larger one calling the next
 * smaller one, with the remaining fields filled in by setters. toJson writes the editable fields
 * into one JsonObject and turns the three string lists into JSON arrays through FCUtilities. The
 * list getters return the stored lists themselves, so editing a returned list changes the profile
 * and what toJson sends.
 */
package com.vallenex.theflist.classes;

import com.google.gson.JsonObject;
import com.vallenex.theflist.utilities.FCUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A member's profile. Text fields default to "" and lists to empty lists, so partly filled
 * profiles (activity tiles, the game placeholder) can be read like full ones.
 */
public class FCUserProfile {

    /**
     * Set only by the constructor; there is no setter.
     */
    private int userid;
    private String username = "";
    private int age;
    private String sex = "";
    private String shard = "";
    private String cityName = "";
    private String cityId = "";
    private String countryCode = "";
    /**
     * Has no default, so it holds whatever the constructor received, including null.
     */
    private String photo;
    private boolean photoOnline;
    private boolean online;
    private boolean isNew;
    private boolean favorite;
    private int friend;
    private boolean banned;
    private boolean blacklisted;
    private String birthday = "";
    private String locale = "";
    /**
     * Each list starts empty so that toJson and the getters work on a profile that never set them.
     */
    private List<String> sexPreferences = new ArrayList<>();
    private List<String> interests = new ArrayList<>();
    private String sentimentalStatus = "";
    /**
     * Stays 0 until set, a value that matches none of the codes 1 to 3 that FCProfileInfo offers
     * as strings.
     */
    private int sexualOrientation;
    private List<String> playLevel = new ArrayList<>();

    /**
     * Short form for tiles: only the id, photo and the online and new flags are set, and every
     * other field keeps its default.
     */
    public FCUserProfile(int userid, String photo, boolean online, boolean isNew) {
        this.userid = userid;
        this.photo = photo;
        this.online = online;
        this.isNew = isNew;
    }

    // The last argument is always 0 in callers and is not kept.
    public FCUserProfile(int userid, String username, int age, String cityName, String cityId, String photo, boolean photoOnline, boolean online, boolean favorite, int friend, boolean banned, int unused) {
        // Passes false for isNew, and isNew has no setter, so every profile built through this
        // constructor or the sixteen-argument one reports isNew as false.
        this(userid, photo, online, false);
        this.username = username;
        this.age = age;
        this.cityName = cityName;
        this.cityId = cityId;
        this.photoOnline = photoOnline;
        this.favorite = favorite;
        this.friend = friend;
        this.banned = banned;
    }

    public FCUserProfile(int userid, String username, int age, String sex, String shard, String cityName, String cityId, String photo, boolean photoOnline, boolean online, boolean favorite, int friend, boolean banned, int unused, String birthday, String locale) {
        // Delegates to the twelve-argument constructor and then sets sex, shard, birthday and
        // locale, which that constructor leaves as "".
        this(userid, username, age, cityName, cityId, photo, photoOnline, online, favorite, friend, banned, unused);
        this.sex = sex;
        this.shard = shard;
        this.birthday = birthday;
        this.locale = locale;
    }

    /**
     * The editable profile with the keys /profile answers, for /profile/edit.
     */
    public JsonObject toJson() {
        // The photo, photoOnline, online, isNew, favorite, friend, banned and blacklisted fields
        // are not written. Everything else comes straight from the fields, so anything never set
        // goes out as its default: "" for text, 0 for age and sexualOrientation, an empty array
        // for a list.
        JsonObject json = new JsonObject();
        json.addProperty("userid", userid);
        json.addProperty("username", username);
        // age and sexualOrientation go out as JSON numbers; the other scalar fields go out as
        // strings.
        json.addProperty("age", age);
        json.addProperty("sex", sex);
        json.addProperty("countryCode", countryCode);
        json.addProperty("cityId", cityId);
        json.addProperty("cityName", cityName);
        json.add("sexPreferences", FCUtilities.listToJsonArray(sexPreferences));
        json.add("interests", FCUtilities.listToJsonArray(interests));
        json.addProperty("sentimentalStatus", sentimentalStatus);
        json.addProperty("sexualOrientation", sexualOrientation);
        json.add("playLevel", FCUtilities.listToJsonArray(playLevel));
        json.addProperty("birthday", birthday);
        json.addProperty("locale", locale);
        json.addProperty("shard", shard);
        return json;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isPhotoOnline() {
        return photoOnline;
    }

    public void setPhotoOnline(boolean photoOnline) {
        this.photoOnline = photoOnline;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }

    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
    }

    public List<String> getSexPreferences() {
        return sexPreferences;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here and in
     * toJson.
     */
    public void setSexPreferences(List<String> sexPreferences) {
        this.sexPreferences = sexPreferences;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public String getSentimentalStatus() {
        return sentimentalStatus;
    }

    public void setSentimentalStatus(String sentimentalStatus) {
        this.sentimentalStatus = sentimentalStatus;
    }

    public int getSexualOrientation() {
        return sexualOrientation;
    }

    public void setSexualOrientation(int sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }

    public List<String> getPlayLevel() {
        return playLevel;
    }

    public void setPlayLevel(List<String> playLevel) {
        this.playLevel = playLevel;
    }
}
