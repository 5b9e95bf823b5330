/*
 * Tracks unread message ids and their count for the message badge, plus static flags about the
 * current conversation and deleted messages that other code reads and sets.
 */
package com.vallenex.theflist.services.providers;

import com.vallenex.theflist.services.socket.FCEvent;

import java.util.ArrayList;
import java.util.List;

public class FCMessagesProvider {

    public static int messagesNum = 0;
    public static List<String> messages = new ArrayList<String>();
    public static String currentConversation = "";
    public static boolean loadNewMessages = false;
    public static boolean MESSAGE_DELETED = false;
    public static int MESSAGE_DELETED_USERID = 0;

    /**
     * Only push messages raise the count and refresh the badge; addMessage on its own stores the
     * id without either.
     */
    public static void addPushMessage(String id) {
        messagesNum += 1;
        addMessage(id);
        FCEvent.refreshMessageBadge();
    }

    public static void addMessage(String id) {
        messages.add(id);
    }

    public static void removeMessage(String id) {
        if(messages.contains(id)) {
            // remove(Object) drops only the first equal id, and the count falls by one only when
            // the id was present, so an unknown id leaves the badge unchanged.
            messages.remove(id);
            messagesNum -= 1;
            FCEvent.refreshMessageBadge();
        }
    }

    public static void resetMessages() {
        messagesNum = 0;
        messages.clear();
        FCEvent.refreshMessageBadge();
    }



}
