/*
 * Immutable value object for one notification row: every field is set once by the constructor, and
 * readers get the photo, username, text and creation date through getters.
 */
package com.vallenex.theflist.classes;

/**
 * One row of the notifications list.
 */
public class FCActivityNotify {

    private int userid;
    private int id;
    private int objectId;
    private String username;
    private String photo;
    private String text;
    private boolean isOnline;
    private boolean isNew;
    private boolean isBanned;
    private String creationDate;

    /**
     * Arguments are stored as given, with no null or range checks, and creationDate stays a string
     * in whatever form the caller passes.
     */
    public FCActivityNotify(int userid, int id, int objectId, String username, String photo, String text, boolean isOnline, boolean isNew, boolean isBanned, String creationDate) {
        this.userid = userid;
        this.id = id;
        this.objectId = objectId;
        this.username = username;
        this.photo = photo;
        this.text = text;
        this.isOnline = isOnline;
        this.isNew = isNew;
        this.isBanned = isBanned;
        this.creationDate = creationDate;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUsername() {
        return username;
    }

    public String getText() {
        return text;
    }

    public String getCreationDate() {
        return creationDate;
    }
}
