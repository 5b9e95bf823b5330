/*
 * Immutable header data for an open conversation: the partner's id, name, age and sex plus both
 * photos, all set once by the constructor.
 */
package com.vallenex.theflist.classes;

/**
 * The partner of an open conversation, with both users' photos.
 */
public class FCChatDetail {

    private int userid;
    private String username;
    private int age;
    private int sex;
    private String myphoto;
    private String photo;

    /**
     * myphoto holds the current user's photo and photo holds the partner's.
     */
    public FCChatDetail(int userid, String username, int age, int sex, String myphoto, String photo) {
        this.userid = userid;
        this.username = username;
        this.age = age;
        this.sex = sex;
        this.myphoto = myphoto;
        this.photo = photo;
    }

    public int getUserid() {
        return userid;
    }

    public String getMyphoto() {
        return myphoto;
    }

    public String getPhoto() {
        return photo;
    }
}
