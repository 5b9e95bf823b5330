/*
 * A profile photo whose id, url, approval, anonymity, profile flag, shard, title and description
 * are fixed at construction. Only the like flag and like count have setters, so a like can be
 * shown on the same object.
 */
package com.vallenex.theflist.classes;

/**
 * A photo of a profile, with its approval and like state.
 */
public class FCProfilePhoto {

    private int mediaId;
    private String url;
    private boolean approved;
    private boolean anonymous;
    private boolean liked;
    private int likes;
    private boolean isProfile;
    private String shard;
    private String title;
    private String description;

    public FCProfilePhoto(int mediaId, String url, boolean approved, boolean anonymous, boolean liked, int likes, boolean isProfile, String shard, String title, String description) {
        this.mediaId = mediaId;
        this.url = url;
        this.approved = approved;
        this.anonymous = anonymous;
        this.liked = liked;
        this.likes = likes;
        this.isProfile = isProfile;
        this.shard = shard;
        this.title = title;
        this.description = description;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * The flag and the count are set separately, so a caller that toggles the like must also
     * adjust the count, e.g. likes 4 becomes 5 when liked turns true.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getShard() {
        return shard;
    }

    public String getTitle() {
        return title;
    }
}
