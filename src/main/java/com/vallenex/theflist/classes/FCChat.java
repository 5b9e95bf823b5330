/*
 * A conversation preview whose partner fields are fixed at construction. The last-message fields
 * (text, sent flag, sent and read dates) have setters, so a list row can be brought up to date in
 * place instead of being rebuilt.
 */
package com.vallenex.theflist.classes;

/**
 * A conversation preview: the partner and the last message. Unread means no read date and not
 * last sent by this user.
 */
public class FCChat {

    private int userid;
    private String username;
    private int age;
    private String photo;
    private String message;
    private boolean sent;
    private String dateSent;
    private String dateRead;

    public FCChat(int userid, String username, int age, String photo, String message, boolean sent, String dateSent, String dateRead) {
        this.userid = userid;
        this.username = username;
        this.age = age;
        this.photo = photo;
        this.message = message;
        this.sent = sent;
        this.dateSent = dateSent;
        this.dateRead = dateRead;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getAge() {
        return age;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public String getDateRead() {
        return dateRead;
    }

    /**
     * Giving a read date marks the preview read under the class rule; a preview whose last message
     * was sent by this user counts as read either way.
     */
    public void setDateRead(String dateRead) {
        this.dateRead = dateRead;
    }
}
