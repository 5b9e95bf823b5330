/*
 * Keeps app-wide counts and id lists for four kinds of activity: favorites, friend requests,
 * visits and notifications. Each add method increments a count, stores the id and calls
 * FCEvent.refreshActivityBadge. Each reset method zeroes the count, clears the list and refreshes
 * the badge as well. Counts are kept apart from list sizes, so the two agree only while every
 * change goes through these methods.
 */
package com.vallenex.theflist.services.providers;

import com.vallenex.theflist.services.socket.FCEvent;

import java.util.ArrayList;
import java.util.List;

public class FCActivitiesProvider {

    public static List<String> favorites = new ArrayList<String>();
    /**
     * Starts at 0 like the other counters, as a static int without an initializer.
     */
    public static int favoritesNum;
    public static int friendReqsNum = 0;
    public static List<String> friendReqs = new ArrayList<String>();
    public static int visitsNum = 0;
    public static List<String> visits = new ArrayList<String>();
    public static int notificationsNum = 0;
    public static List<String> notifications = new ArrayList<String>();

    /**
     * Strings come in a fixed order: visits, favorites, friend requests, notifications. This
     * differs from the field order, so any caller matching by index must follow it.
     */
    public static List<String> getBadges() {
        List<String> list = new ArrayList<>();
        list.add(visitsNum + "");
        list.add(favoritesNum + "");
        list.add(friendReqsNum + "");
        list.add(notificationsNum + "");
        return list;
    }

    /**
     * The sum of the four counts, e.g. 2 visits and 3 notifications with no others give 5.
     */
    public static int getTotNum() {
        return (favoritesNum + friendReqsNum + visitsNum + notificationsNum);
    }

    //FAVORITES
    public static void addFavorite(String id) {
        // The same id added twice is counted and stored twice; no duplicate check is made.
        favoritesNum += 1;
        favorites.add(id);
        FCEvent.refreshActivityBadge();
    }

    public static void resetFavorites() {
        favoritesNum = 0;
        favorites.clear();
        FCEvent.refreshActivityBadge();
    }


    //FRIEND REQUESTS
    public static void addFriendReq(String id) {
        friendReqsNum += 1;
        friendReqs.add(id);
        FCEvent.refreshActivityBadge();
    }

    public static void resetFriendReqs() {
        friendReqsNum = 0;
        friendReqs.clear();
        FCEvent.refreshActivityBadge();
    }


    //VISITS
    public static void addVisit(String id) {
        visitsNum += 1;
        visits.add(id);
        FCEvent.refreshActivityBadge();
    }

    public static void resetVisits() {
        visitsNum = 0;
        visits.clear();
        FCEvent.refreshActivityBadge();
    }


    //NOTIFICATIONS
    public static void addNotification(String id) {
        notificationsNum += 1;
        notifications.add(id);
        FCEvent.refreshActivityBadge();
    }

    public static void resetNotifications() {
        notificationsNum = 0;
        notifications.clear();
        FCEvent.refreshActivityBadge();
    }

}
