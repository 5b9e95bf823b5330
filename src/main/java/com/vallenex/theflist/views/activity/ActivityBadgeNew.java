package com.vallenex.theflist.views.activity;

/**
 * Set once a list of that type has been loaded; later loads then show no tile as new.
 */
class ActivityBadgeNew {
    static boolean visits, favorites, friendsreq;
}
