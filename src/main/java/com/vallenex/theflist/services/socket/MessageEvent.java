package com.vallenex.theflist.services.socket;

import org.json.JSONObject;

/**
 * An event for the views: its type and, for socket events, the whole frame ("type" and "data").
 */
public class MessageEvent {

    public String type;
    public JSONObject json;

    public MessageEvent(String type, JSONObject json) {
        this.type = type;
        this.json = json;
    }
}
