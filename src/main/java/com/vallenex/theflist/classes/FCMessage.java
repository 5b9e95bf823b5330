/*
 * A chat message with value equality over all ten fields, so two messages built from the same data
 * compare equal and hash alike.
 */
package com.vallenex.theflist.classes;

import java.util.Objects;

/**
 * A chat message. Equal by value, so a fetched list equal to the one shown causes no redraw.
 */
public class FCMessage {

    private int id;
    private int userFrom;
    private int userTo;
    private String message;
    private boolean sent;
    private String dateSent = "";
    private String dateRead = "";
    private int auto;
    private int deleteFrom;
    private int deleteTo;

    /**
     * Leaves id, both user ids, auto and both delete fields at 0 and both dates as empty strings,
     * so such a message equals another only if those fields match as well.
     */
    public FCMessage(boolean sent, String message) {
        this.sent = sent;
        this.message = message;
    }

    public FCMessage(int id, int userFrom, int userTo, String message, boolean sent, String dateSent, String dateRead, int auto, int deleteFrom, int deleteTo) {
        this(sent, message);
        this.id = id;
        this.userFrom = userFrom;
        this.userTo = userTo;
        this.dateSent = dateSent;
        this.dateRead = dateRead;
        this.auto = auto;
        this.deleteFrom = deleteFrom;
        this.deleteTo = deleteTo;
    }

    public boolean isSent() {
        return sent;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FCMessage)) return false;
        FCMessage m = (FCMessage) o;
        // Compares each of the ten fields; Objects.equals lets message and the dates be null, and
        // two nulls count as equal.
        return id == m.id && userFrom == m.userFrom && userTo == m.userTo && sent == m.sent && auto == m.auto
                && deleteFrom == m.deleteFrom && deleteTo == m.deleteTo && Objects.equals(message, m.message)
                && Objects.equals(dateSent, m.dateSent) && Objects.equals(dateRead, m.dateRead);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal messages get equal hash codes, as
        // HashMap and HashSet require.
        return Objects.hash(id, userFrom, userTo, message, sent, dateSent, dateRead, auto, deleteFrom, deleteTo);
    }
}
