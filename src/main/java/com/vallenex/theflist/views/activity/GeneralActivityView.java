/*
 * Shows one of five activity lists (visits, my favorites, our favorites, my friends, friend
 * requests) as a grid of profile tiles, three per row, chosen by the type passed to the
 * constructor. Each time the view appears, getProfiles asks /activities for the first page and the
 * full ID list. It fills profiles and ids, builds a pagination over the IDs and calls loadView to
 * redraw the table. When the load-more hook fires, getMore takes the next batch of IDs and appends
 * their profiles through /activities/infos and fetchUsers. Friend-request tiles and
 * friends/favorites tiles carry action buttons, and each of their requests ends by reloading the
 * list through getProfiles.
 */
package com.vallenex.theflist.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.FCPagination;
import com.vallenex.theflist.classes.FCUserProfile;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralActivityView extends FCTabView {

    // CONSTRUCTOR
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public GeneralActivityView(Context context, int width, int height, int type) {
        // The title is looked up by type in getTitles, so type must be 0 to 5 or the list lookup
        // throws. viewWillAppear uses the same key again.
        super(context, width, height, FCTranslate.t(GeneralActivityView.getTitles().get(type)));
        this.type = type;
        // The 10dp padding on each side is why tile widths and the empty message subtract 20 or
        // more from width.
        table.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10));

        addLoadMore();
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // PRIVATE VARS
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Activity types, matching the indexes of getTitles()
    private static final int TYPE_VISITS = 1;
    private static final int TYPE_MY_FAVORITES = 2;
    private static final int TYPE_OUR_FAVORITES = 3;
    private static final int TYPE_MY_FRIENDS = 4;
    private static final int TYPE_FRIENDS_REQS = 5;

    /**
     * Defaults to visits, but the constructor always overwrites it with its argument.
     */
    private int type = TYPE_VISITS;
    /**
     * Page size sent to the server as pagination and used to slice ids into batches; 21 fills
     * seven rows of three tiles.
     */
    private int PAGINATION_MAX = 21;
    /**
     * Profiles currently in the table. A full fetch replaces them, and each getMore page appends
     * to them through fetchUsers.
     */
    private List<FCUserProfile> profiles = new ArrayList<>();
    /**
     * IDs still to be paged in; getMore removes one from the head for each ID it requests.
     */
    private List<String> ids = new ArrayList<>();
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // HELPERS
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public static List<String> getTitles() {
        // Index 0 is an empty entry so the TYPE_ constants, which start at 1, index their titles
        // directly. A new list is built on every call.
        List<String> titles = new ArrayList<>();
        titles.add("");
        titles.add("translate_activity_visits_title");
        titles.add("translate_activity_myfavorites_title");
        titles.add("translate_activity_ourfavorites_title");
        titles.add("translate_activity_myfriends_title");
        titles.add("translate_activity_friendsreq_title");
        return titles;
    }
    @Override
    protected void initView() {
        String sender = getSender();
        // An empty sender leaves the parent unchanged.
        if (!sender.equals("")) { setParent(sender); }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // OVERRIDE for LOAD VIEW
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle(FCTranslate.t(GeneralActivityView.getTitles().get(type)));
        // Each appearance refetches from the first page, which replaces any rows that getMore had
        // appended.
        getProfiles();
    }
    @Override
    protected void loadView() {
        table.removeAllViews();

        // Visits, our favorites and friend requests clear their counters in FCActivitiesProvider
        // when shown with content; my friends and my favorites have no reset here. Friend requests
        // get accept/deny buttons, friends and favorites get a delete button, and the other two
        // get plain tiles.
        if (profiles.size() > 0) {
            if (type == TYPE_VISITS) {
                FCActivitiesProvider.resetVisits();
                addStandardView();
            } else if (type == TYPE_OUR_FAVORITES) {
                FCActivitiesProvider.resetFavorites();
                addStandardView();
            } else if (type == TYPE_FRIENDS_REQS) {
                FCActivitiesProvider.resetFriendReqs();
                addFriendReqView();
            } else if (type == TYPE_MY_FRIENDS) {
                addFriendsFavoritesView();
            } else if (type == TYPE_MY_FAVORITES) {
                addFriendsFavoritesView();
            }

        } else { addEmptyMessage(); }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // EMPTY MESSAGE
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void addEmptyMessage() {
        String title = "translate_activity_empty";
        // My friends and my favorites reuse their own title key as the empty text. Every other
        // type shows the generic empty message.
        if (type == TYPE_MY_FRIENDS) {
            title = "translate_activity_myfriends_title";
        } else if (type == TYPE_MY_FAVORITES) {
            title = "translate_activity_myfavorites_title";
        }
        // width - 20 matches the 10dp table padding on each side.
        table.addView(FCUtilities.getEmptyMessageView(width - 20, height, FCTranslate.t(title)));
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // FETCH PROFILES
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void getProfiles() {
        // Resets the load-more state, since this fetch starts again from the first page.
        isLoadingMore = false;
        showLoading();
        JsonObject param = new JsonObject();
        param.addProperty("type", type);
        param.addProperty("pagination", PAGINATION_MAX);

        // The callback clears both lists before parsing. A null response, a false result or
        // missing arrays therefore all end in the empty message rather than stale rows.
        FCWebService.request("/activities", param, true, (data, error) -> {
            App.print("---> ACTIVITIES");
            App.print(data);
            profiles.clear();
            ids.clear();
            if (data != null) {
                if (FCUtilities.getJsonBool(data, "result")) {
                    if (data.get("infos") != null && data.get("infos").isJsonArray()) {
                        JsonArray array = data.get("infos").getAsJsonArray();
                        if (array.size() > 0) {
                            // Fills profiles with the first page of infos.
                            fetchUsers(array);
                        }
                    }

                    // IDs
                    if (data.get("ids") != null && data.get("ids").isJsonArray()) {
                        JsonArray array = data.get("ids").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement element : array) {
                                ids.add(element.getAsString());
                            }
                            // The pagination is rebuilt only when ids is non-empty; an empty or
                            // missing ids array leaves the previous pagination in place.
                            pagination = new FCPagination(FCUtilities.listObject(ids), PAGINATION_MAX);
                        }
                    }
                }
            }
            // Redraw and hiding the spinner run after both arrays are parsed, whether or not the
            // request succeeded.
            loadView();
            hideLoading();
        });
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void fetchUsers(JsonArray array) {
        // Turns each info object into an FCUserProfile and appends it to profiles. The first fetch
        // and each load-more page both use it, so the type-specific badge logic below applies to
        // both.
        for (JsonElement element : array) {
            JsonObject obj = element.getAsJsonObject();
            if (obj != null) {
                int userid = FCUtilities.getJsonInt(obj, "userid");
                String photo                  = FCUtilities.getJsonString(obj, "photo");
                boolean isOnline              = FCUtilities.getJsonBool(obj, "isOnline");
                boolean isNew                 = FCUtilities.getJsonBool(obj, "isNew");
                boolean isBanned              = FCUtilities.getJsonBool(obj, "banned");
                // The server's isNew flag counts only until the matching ActivityBadgeNew flag is
                // set, which happens at the end of the first batch of visits, our favorites or
                // friend requests. After that, every later tile of that type, including load-more
                // pages and reopened lists, is built with isNew false, so no NEW label is drawn.
                if ((type == TYPE_VISITS && ActivityBadgeNew.visits
                        )     ||
                        (type == TYPE_OUR_FAVORITES && ActivityBadgeNew.favorites) ||
                        (type == TYPE_FRIENDS_REQS && ActivityBadgeNew.friendsreq)) {
                    isNew = false;
                }

                FCUserProfile profile = new FCUserProfile(userid, photo, isOnline, isNew);
                profile.setBanned(isBanned);
                // IS USERNAME
                if (obj.get("username") != null) {
                    String username = FCUtilities.getJsonString(obj, "username");
                    if (!username.equals("")) {
                        profile.setUsername(username);
                    }
                }
                profiles.add(profile);
            }
        }
        // The flags are set after the loop, so the check inside it sees their value from before
        // this batch. This keeps NEW labels on the whole first batch.
        if (type == TYPE_VISITS) {
            ActivityBadgeNew.visits = true;
        } else if (type == TYPE_OUR_FAVORITES) {
            ActivityBadgeNew.favorites = true;
        } else if (type == TYPE_FRIENDS_REQS) {
            ActivityBadgeNew.friendsreq = true;
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // DEFAULT PROFILE VIEW
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private FCView getDefaultView(FCUserProfile profile, int index) {
        // Three tiles share the width minus 40, which covers 20 of table padding and two gaps of
        // 10. Example: width 340 gives size 100, and indexes 0, 1 and 2 sit at x 0, 110 and 220.
        int size = (width - 40) / 3;
        int nameHeight = 0;
        // nameHeight is 30 only when a name strip is drawn. The online dot uses it to stay above
        // the strip.
        if (!profile.getUsername().equals("")) { nameHeight = 30; }

        // CONTAINER
        FCView container = new FCView().frame(index * size + 10 * index, 0, size, size);
        // Payers open the tapped profile with its userid. Everyone else is sent to the pay page
        // with an empty parameter map.
        container.setClickable(true); container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FCPayer.isPayer()) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("userid", profile.getUserid());
                    parentView.setActivity("otherprofile", param);
                } else {
                    parentView.setActivity("paypage", new HashMap<String, Object>(), true);
                }
            }
        });

        // IMAGEVIEW
        FCImageView imageview = new FCImageView().frame(0, 0, size, size).aspect(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageview);
        new Runnable() {
            @Override
            public void run() {
                // A height of 0 lets Picasso keep the photo's aspect ratio at the given width;
                // CENTER_CROP then fills the square frame.
                picasso.load(profile.getPhoto()).placeholder(FCUtilities.placeholder(100)).resize(FCUtilities.dpToPx(size), 0).into(imageview);
            }
        }.run();

        // USERNAME
        if (!profile.getUsername().equals("")) {
            // The name strip covers the bottom nameHeight of the square photo on a translucent
            // black background.
            FCTextView name = new FCTextView().frame(0, size - nameHeight, size, nameHeight).text(profile.getUsername()).size(14).align(View.TEXT_ALIGNMENT_CENTER).textColor(Color.WHITE).backgroundColor(FCColor.alphaBlack(110));
            name.setPadding(FCUtilities.dpToPx(4), FCUtilities.dpToPx(3), FCUtilities.dpToPx(4), 0);
            // Long names are cut to a single line with a trailing ellipsis.
            name.setEllipsize(TextUtils.TruncateAt.END); name.setSingleLine();
            container.addView(name);
        }

        // IS ONLINE
        if (profile.isOnline()) {
            // The 13-square green dot sits 20 from the right edge and 15 above the bottom or the
            // name strip.
            container.addView(new FCImageView().frame(size - 20, size - 15 - nameHeight, 13, 13).image(new FCIcon().icon(FontAwesome.Icon.faw_circle).color(FCColor.flatGreen)));
        }

        // IS NEW
        if (profile.isNew()) {
            // The NEW label is fixed at the top-left corner, 6 in from each edge.
            container.addView(new FCTextView().frame(6, 6, 40, 18).text("NEW").textColor(Color.WHITE).size(10.5F).backgroundColor(FCColor.appColor).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL));
        }

        // IS BANNED
        if (profile.isBanned()) {
            // Banned tiles get a red ban icon on a white circle at the bottom-right corner.
            FCImageView view = new FCImageView().frame(size - 30, size - 30, 24, 24).image(new FCIcon().icon(FontAwesome.Icon.faw_ban).sizeDp(24).color(FCColor.flatRed));
            view.backgroundColor(Color.WHITE);
            view.radius(12);
            view.setPadding(FCUtilities.dpToPx(1), FCUtilities.dpToPx(1), FCUtilities.dpToPx(1), FCUtilities.dpToPx(1));

            container.addView(view);
            // Clearing the listener set above means a banned tile does nothing when tapped,
            // including for payers.
            container.setClickable(false);
            container.setOnClickListener(null);
        }

        return container;
    }
    private void addStandardView() {
        // Walks profiles three at a time, one row per step, so the last row may hold one or two
        // tiles. Example: 7 profiles give rows of 3, 3 and 1.
        for (int i = 0; i < profiles.size(); i+=3) {
            FCView row = new FCView();
            row.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT));
            // Bottom padding gives the 10dp vertical gap between rows.
            row.setPadding(0,0,0, FCUtilities.dpToPx(10));

            FCView container1 = getDefaultView(profiles.get(i),0);
            row.addView(container1);
            if (profiles.size() > (i + 1)) {
                FCView container2 = getDefaultView(profiles.get(i + 1),1);
                row.addView(container2);
            }
            if (profiles.size() > (i + 2)) {
                FCView container3 = getDefaultView(profiles.get(i + 2),2);
                row.addView(container3);
            }
            table.addView(row);
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // FRIEND REQ VIEW
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private FCView getFriendReqProfileView(final FCUserProfile profile, int index) {
        // Builds the standard tile, then grows its layout height by 28 to fit a button row of 25
        // placed 3 below the photo.
        FCView container = getDefaultView(profile, index);
        container.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(container.width), FCUtilities.dpToPx(container.height + 28)));

        // BUTTONS
        int wdt = (container.width - 5) / 2;

        // DENY BUTTON
        FCIconButton denyBtn = new FCIconButton(Color.WHITE, FontAwesome.Icon.faw_times, 15, FCColor.appColor).frame(0, container.height + 3, wdt, 25).radius(0, 1, FCColor.appColor);
        denyBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFriendRequest(profile.getUserid());
            }
        });
        container.addView(denyBtn);

        // ACCEPT BUTTON
        FCIconButton acceptBtn = new FCIconButton(Color.WHITE, FontAwesome.Icon.faw_check, 15, FCColor.flatGreen).frame(wdt + 5, container.height + 3, wdt, 25).radius(0, 1, FCColor.flatGreen);
        acceptBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptFriendRequest(profile.getUserid());
            }
        });
        container.addView(acceptBtn);

        return container;
    }
    private void addFriendReqView() {
        // Same three-per-row layout as addStandardView, using tiles that carry accept and deny
        // buttons.
        for (int i = 0; i < profiles.size(); i+=3) {
            FCView row = new FCView();
            row.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(0,0,0, FCUtilities.dpToPx(10));

            FCView container1 = getFriendReqProfileView(profiles.get(i),0);
            row.addView(container1);
            if (profiles.size() > (i + 1)) {
                FCView container2 = getFriendReqProfileView(profiles.get(i + 1),1);
                row.addView(container2);
            }
            if (profiles.size() > (i + 2)) {
                FCView container3 = getFriendReqProfileView(profiles.get(i + 2),2);
                row.addView(container3);
            }
            table.addView(row);
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // FRIEND REQ ACTION
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void cancelFriendRequest(final int userid) {
        sendFriendPost(userid, false);
    }
    private void acceptFriendRequest(final int userid) {
        sendFriendPost(userid, true);
    }
    private void sendFriendPost(final int userid, final boolean action) {
        // Sends the requester as sender and the decision as action, true to accept and false to
        // deny. The callback refetches the list from the first page whatever the outcome.
        JsonObject param = new JsonObject();
        param.addProperty("sender", userid);
        param.addProperty("action", action);
        FCWebService.request("/send/requestedtome", param, true, (data, error) -> getProfiles());
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // FRIENDS AND FAVORITES VIEW
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private FCView getFriendsFavoritesView(final FCUserProfile profile, int index) {
        // Used for my friends and my favorites. It adds a 45-square delete button at the top-right
        // corner of the standard tile.
        FCView container = getDefaultView(profile, index);

        // DELETE BUTTON
        FCIconButton deleteBtn = new FCIconButton(FCColor.alphaBlack(120), Ionicons.Icon.ion_ios_close_empty, 15, Color.WHITE).frame(container.width - 45, 0, 45, 45);
        deleteBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tile type serves both lists, so type picks which removal request is sent.
                if (type == TYPE_MY_FAVORITES) {
                    removeFavorite(profile.getUserid());
                } else {
                    removeFriend(profile.getUserid());
                }
            }
        });
        container.addView(deleteBtn);

        return container;
    }
    private void addFriendsFavoritesView() {
        // Same three-per-row layout as addStandardView, with a delete button on each tile.
        for (int i = 0; i < profiles.size(); i+=3) {
            FCView row = new FCView();
            row.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(0,0,0, FCUtilities.dpToPx(10));

            FCView container1 = getFriendsFavoritesView(profiles.get(i),0);
            row.addView(container1);
            if (profiles.size() > (i + 1)) {
                FCView container2 = getFriendsFavoritesView(profiles.get(i + 1),1);
                row.addView(container2);
            }
            if (profiles.size() > (i + 2)) {
                FCView container3 = getFriendsFavoritesView(profiles.get(i + 2),2);
                row.addView(container3);
            }
            table.addView(row);
        }
    }


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void removeFriend(final int userid) {
        // Friends are removed by profile id, and the list reloads from the first page once the
        // server answers, even on error.
        JsonObject param = new JsonObject();
        param.addProperty("profileid", userid);
        FCWebService.request("/remove/friend", param, true, (data, error) -> getProfiles());
    }

    private void removeFavorite(final int userid) {
        JsonObject param = new JsonObject();
        // Favorites are removed by sending the user as receiver to /send/favorite with action
        // false, followed by the same full reload.
        param.addProperty("receiver", userid);
        param.addProperty("action", false);
        FCWebService.request("/send/favorite", param, true, (data, error) -> getProfiles());
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // LOAD MORE
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    protected void getMore() {
        // Takes the next batch of IDs from the pagination built in getProfiles. Further load-more
        // is turned off once a batch comes back empty.
        super.getMore();

        List<String> array = FCUtilities.listString(pagination.next());
        enableLoadingMore = array.size() > 0;

        if (array.size() > 0) {
            addLoadingMore();
            // Drops as many entries from the head of ids as were taken in this batch.
            for (int i = 0; i < array.size(); i++) {
                ids.remove(0);
            }

            // GET PROFILES
            JsonObject param = new JsonObject();
            param.addProperty("type", type);
            // Only the batch of IDs is sent, together with the type, so the server returns infos
            // for those profiles alone.
            param.add("ids", FCUtilities.listToJsonArray(array));

            // fetchUsers appends the new profiles to profiles, and stopGetMore runs whether or not
            // the request succeeded.
            FCWebService.request("/activities/infos", param, true, (data, error) -> {
                if (data != null) {
                    if (FCUtilities.getJsonBool(data, "result")) {
                        if (data.get("infos") != null && data.get("infos").isJsonArray()) {
                            JsonArray array1 = data.get("infos").getAsJsonArray();
                            if (array1.size() > 0) {
                                fetchUsers(array1);
                            }
                        }
                    }
                }
                stopGetMore();
            });

        }

    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
}
