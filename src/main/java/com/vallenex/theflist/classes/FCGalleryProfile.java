/*
 * A gallery tile. Its photo, media id, type and shard are fixed at construction, while the like
 * flag and the owner details can change later. Owner text fields start as empty strings and age as
 * 0, so an anonymous tile can be read without null checks.
 */
package com.vallenex.theflist.classes;

/**
 * A gallery photo and its owner. Anonymous until setAnonymous(false), which is called only when
 * the owner's details are given.
 */
public class FCGalleryProfile {

    private int userid;
    private String photo;
    private int mediaId;
    private int mediaType;
    private String shard;
    private boolean liked;
    /**
     * Stays true until a caller flips it; the setters for name, age and city do not change it
     * themselves.
     */
    private boolean anonymous = true;
    private String username = "";
    private int age;
    private String cityId = "";
    private String cityName = "";

    public FCGalleryProfile(int userid, String photo, int mediaId, int mediaType, String shard, boolean liked) {
        this.userid = userid;
        this.photo = photo;
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.shard = shard;
        this.liked = liked;
    }

    public int getUserid() {
        return userid;
    }

    public String getPhoto() {
        return photo;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getShard() {
        return shard;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Changes only the local flag; nothing here contacts the server.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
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

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
