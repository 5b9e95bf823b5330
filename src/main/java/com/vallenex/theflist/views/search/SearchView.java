/*
 * Shows a tab of search results as a scrolling table of user profiles, each with a photo and a bar
 * of message, flirt, favorite and friend buttons. initSearch builds the request parameters from
 * the advanced search service, or from a default holding only the page size, and calls getProfiles
 * when they change. getProfiles posts them to /search, rebuilds the table from the first batch of
 * profiles and keeps the returned user ids for paging. getMore then fetches later pages from
 * /profiles and appends them through fetchUsers. The profiles list is shared state: a profile's
 * position in it is also the suffix of its row and button tags, so the action handlers can find
 * their views again.
 */
package com.vallenex.theflist.views.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.vallenex.theflist.classes.FCPagination;
import com.vallenex.theflist.classes.FCUserProfile;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearchService;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.profile.FCProfileAction;
import com.vallenex.theflist.services.profile.FCProfileService;
import com.vallenex.theflist.services.socket.MessageEvent;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab view whose table is cleared and rebuilt on every search. A VIP header is added first for
 * non-payers, and profile rows are appended after it in arrival order.
 */
public class SearchView extends FCTabView {
    /**
     * Page size used both as the "pagination" request value and as the batch size of FCPagination.
     */
    private int PAGINATION_MAX = 10;

    /**
     * Body of the /search request. It is replaced, not edited, by initSearch, so the old and new
     * objects can be compared.
     */
    private JsonObject searchParams = new JsonObject();
    /**
     * A profile's index here is the suffix used in the ROW, LIKE_ICON and FRIEND_ICON tags, so
     * entries are only appended, or cleared together with the table.
     */
    private List<FCUserProfile> profiles = new ArrayList<>();
    /**
     * Ids returned under "users" by /search; the pagination is built from them.
     */
    private List<String> userIds = new ArrayList<>();

    private FCView vipHeader;
    private Drawable placeholder = FCUtilities.placeholder(200);
    /**
     * Last payer state seen by viewWillAppear; addVipHeader reads it to decide whether to add the
     * upgrade header.
     */
    private boolean isPayer = false;
    /**
     * Count of /search responses in a row that were not successful; a success resets it to 0.
     */
    private int loadResultsError = 0;
    /**
     * Set while a /search request is in flight, so overlapping calls to getProfiles become no-ops.
     */
    private boolean isSearching = false;

    public SearchView(Context context, int left, int top) {
        super(context, left, top, FCTranslate.t("translate_search_title"), false, true);

        // Puts the page size into the request if it has no pagination value yet.
        if (searchParams.get("pagination") == null) {
            searchParams.addProperty("pagination", PAGINATION_MAX);
        }
        addLoadMore();
    }

    public void onMessageEvent(final MessageEvent event) {
        super.onMessageEvent(event);
        // A background refresh event reruns the current search without rebuilding the parameters.
        if (event.type.equals("background:refreshSearch")) {
            getProfiles();
        }
    }

    @Override
    protected void initView() {
        // initSearch may already start a request; the second call below is then skipped by the
        // isSearching guard.
        initSearch();
        getProfiles();
    }

    @Override
    protected void viewWillAppear() {
        setTopTitle(FCTranslate.t("translate_search_title"));
        parentView.hideVipButton();
        loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));

        // The payer check answers through a callback, so the UI work is moved onto the UI thread.
        FCPayer.check(new FCCallbackListener<Boolean>() {
            @Override
            public void callback(final Boolean isPayer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a change to payer status removes the header; a user who is still
                        // not a payer keeps it.
                        if (isPayer != SearchView.this.isPayer) {
                            SearchView.this.isPayer = isPayer;

                            if (SearchView.this.isPayer) {
                                if (vipHeader != null) {
                                    table.removeView(vipHeader);
                                }
                            }
                        }

                        // Runs on every appearance, so edits made in advanced search are picked up
                        // when the tab is shown again.
                        initSearch();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getProfiles();
    }

    private void initSearch() {
        // Keeps the previous parameters so that a search is sent only when something actually
        // changed.
        JsonObject oldSearch = searchParams;
        if (FCAdvancedSearchService.get().getSearch()) {
            searchParams = FCAdvancedSearchService.get().toJSON();
        }
        else {
            searchParams = new JsonObject();
            searchParams.addProperty("pagination", PAGINATION_MAX);
        }

        // JsonObject equality compares members, so a rebuilt but identical search does not trigger
        // a reload. The static flag is cleared before the request, so a profile edit causes only
        // one refresh.
        if (!oldSearch.equals(searchParams) || FCProfileService.profileEditedSearch) {
            FCProfileService.profileEditedSearch = false;
            getProfiles();
        }
    }

    private void scrollToTop() {
        // Scroll is reset on each nested container; resetting the outer view alone would leave an
        // inner scroll offset in place.
        scrollTo(0, 0);
        scrollView.scrollTo(0, 0);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        table.scrollTo(0, 0);
        swipeRefreshLayout.scrollTo(0, 0);
    }

    /**
     * Builds the row for profiles[index] and appends it to the table, so it must be called right
     * after that profile is added to the list.
     */
    private void addProfileView(final int index) {
        final FCUserProfile profile = profiles.get(index);

        TableRow rowView = new TableRow(context);
        rowView.setClickable(true);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FCPayer.isPayer()) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("userid", profile.getUserid());
                    parentView.setActivity("otherprofile", data);
                }
                else {
                    parentView.setActivity("paypage", new HashMap<String, Object>(), true);
                }
            }
        });
        rowView.setId(View.generateViewId());
        rowView.setTag("ROW" + index);
        rowView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        FCView view = new FCView();
        view.setTag("ROWVIEW" + index);
        view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        final FCImageView image = new FCImageView();
        image.aspect(ImageView.ScaleType.CENTER_CROP);
        image.setId(View.generateViewId());
        // The image starts as a square of the view width, so the placeholder takes space before
        // the photo has loaded.
        image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(width)));
        view.addView(image);

        FCView bottomView = getBottomView(profile, index);
        view.addView(bottomView);

        rowView.addView(view);
        table.addView(rowView);

        System.out.println("--> [PROFILE_PHOTO] = " + profile.getPhoto());

        Runnable runner = new Runnable() {
            public void run(){
                // With a target height of 0, Picasso scales to the view width and keeps the aspect
                // ratio. On success the height becomes WRAP_CONTENT so the whole photo shows.
                picasso.load(profile.getPhoto())
                        .placeholder(placeholder)
                        .resize(FCUtilities.dpToPx(width), 0)
                        .into(image, new Callback() {
                            @Override
                            public void onSuccess() {
                                image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            }

                            @Override
                            public void onError() {
                                // A failed load is retried once with the same settings. If the
                                // retry also fails, the placeholder stays and nothing else is
                                // done.
                                picasso.load(profile.getPhoto())
                                        .placeholder(placeholder)
                                        .resize(FCUtilities.dpToPx(width), 0)
                                        .into(image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                            }
                                            @Override
                                            public void onError() {
                                            }
                                        });
                            }
                        });
            }
        };
        // Called directly, so the load is started on the current thread and not posted to a
        // handler.
        runner.run();
    }

    /**
     * Adds a reload screen in place of results once the retries are used up; its button simply
     * calls getProfiles again.
     */
    private void addResultsError() {
        final int viewWidth = width;
        final int viewHeight = height - 110;
        FCView view =
                new FCView()
                        .frame(0, 0, viewWidth, viewHeight);

        int iconSize = 50;
        // The icon is centered in the area. For example, width 360 and height 640 give a 360x530
        // area, so top = (530-50)/2 = 240 and left = (360-50)/2 = 155.
        int top = (viewHeight - iconSize) / 2;
        int left = (viewWidth - iconSize) / 2;

        FCIconButton btnReload =
                new FCIconButton(0, Ionicons.Icon.ion_android_refresh, iconSize, FCColor.appColor)
                        .frame(left, top, iconSize, iconSize);
        btnReload.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProfiles();
            }
        });
        view.addView(btnReload);

        table.addView(view);
    }

    /**
     * Builds the translucent 70dp bar pinned to the bottom of a row, with name, age, city and
     * online dot on the left and four action buttons on the right. The handlers capture the index,
     * not the profile, so they read the current state from the profiles list.
     */
    private FCView getBottomView(final FCUserProfile profile, final int index) {
        FCView bottomView =
                new FCView()
                        .backgroundColor(FCColor.alphaBlack(100));
        // Clears the bar's click listener so a tap on it does not reach the row's click handler.
        bottomView.setOnClickListener(null);

        FCView whiteView =
                new FCView()
                        .frame(0, 60, width, 10)
                        .backgroundColor(Color.WHITE);
        bottomView.addView(whiteView);

        RelativeLayout.LayoutParams bottomViewParams = new RelativeLayout.LayoutParams(FCUtilities.dpToPx(width), FCUtilities.dpToPx(70));
        bottomViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomView.setLayoutParams(bottomViewParams);

        int btnWidth;
        // Narrow screens get 45-wide buttons, others 50, so the four buttons fit.
        if (width < 400) {
            btnWidth = 45;
        }
        else {
            btnWidth = 50;
        }
        int space = 5;
        // The buttons fill the right end and the text gets what is left. For example, width 360
        // gives btnWidth 45 and left = 360 - 4*50 = 160, so the text is 130 wide and the buttons
        // start at x 160, 210, 260 and 310.
        int left = (width - (space + btnWidth) * 4);

        FCTextView txtUsername =
                new FCTextView()
                        .frame(25, 9, left - 30, 26)
                        .text(profile.getUsername())
                        .textColor(Color.WHITE)
                        .size(16)
                        .bold();
        bottomView.addView(txtUsername);

        FCTextView txtAgeCity =
                new FCTextView()
                        .frame(25, 33, left - 30, 22)
                        .text(profile.getAge() + " " + profile.getCityName())
                        .textColor(Color.WHITE)
                        .size(15);
        bottomView.addView(txtAgeCity);
        // Yellow dot for offline users, green for online ones.
        int color = FCColor.flatYellow;
        if (profile.isOnline()) {
            color = FCColor.flatGreen;
        }

        IconicsDrawable onlineIcon = new FCIcon()
                .icon(FontAwesome.Icon.faw_circle)
                .color(color)
                .sizeDp(12);

        FCImageView imgOnline =
                new FCImageView()
                        .frame(7, 16, 11, 11)
                        .image(onlineIcon);

        bottomView.addView(imgOnline);
        Ionicons.Icon iconComm = Ionicons.Icon.ion_ios_chatbubble_outline;

        FCIconButton btnComm =
                new FCIconButton(Color.WHITE, iconComm, 24, FCColor.appColor)
                        .frame(width - (space + btnWidth) * 4 + 0 * (space + btnWidth), space, btnWidth, 50);
        btnComm.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMsg(index);
            }
        });
        bottomView.addView(btnComm);

        Ionicons.Icon iconFlirt = Ionicons.Icon.ion_ios_wineglass_outline;

        FCIconButton btnFlirt =
                new FCIconButton(Color.WHITE, iconFlirt, 22, FCColor.appColor)
                        .frame(width - (space + btnWidth) * 4 + 1 * (space + btnWidth), space, btnWidth, 50);
        btnFlirt.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionFlirt(index);
            }
        });
        bottomView.addView(btnFlirt);

        Ionicons.Icon iconLike =
                profile.isFavorite() ?
                        Ionicons.Icon.ion_ios_heart :
                        Ionicons.Icon.ion_ios_heart_outline;

        FCIconButton btnLike =
                new FCIconButton(Color.WHITE, iconLike, 24, FCColor.appColor)
                        .frame(width - (space + btnWidth) * 4 + 2 * (space + btnWidth), space, btnWidth, 50);
        // actionLike looks up this button by its tag to swap the heart icon after a toggle.
        btnLike.setTag("LIKE_ICON" + index);
        btnLike.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionLike(index);
            }
        });
        bottomView.addView(btnLike);

        Ionicons.Icon iconFriend;
        // Friend state 0 shows add-person, 1 shows person, and any other value shows a clock.
        // actionFriend uses the same mapping.
        if (profile.getFriend() == 0) {
            iconFriend = Ionicons.Icon.ion_ios_personadd_outline;
        } else if (profile.getFriend() == 1) {
            iconFriend = Ionicons.Icon.ion_ios_person;
        } else {
            iconFriend = Ionicons.Icon.ion_ios_time_outline;
        }

        FCIconButton btnFriend =
                new FCIconButton(Color.WHITE, iconFriend, 22, FCColor.appColor)
                        .frame(width - (space + btnWidth) * 4 + 3 * (space + btnWidth), space, btnWidth, 50);
        // actionFriend looks up this button by its tag to change its icon.
        btnFriend.setTag("FRIEND_ICON" + index);
        btnFriend.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionFriend(index);
            }
        });
        bottomView.addView(btnFriend);

        return bottomView;
    }

    /**
     * Adds the upgrade button as the first table child for non-payers. It is kept in vipHeader so
     * viewWillAppear can remove it if the user becomes a payer.
     */
    private void addVipHeader() {
        if (!isPayer) {
            vipHeader =
                    new FCView()
                            .frame(0, 0, width, 80)
                            .backgroundColor(Color.WHITE);

            FCButton btnVip =
                    new FCButton()
                            .frame(10, 10, width - 20, 60)
                            .text(FCTranslate.t("translate_pay_btn_01").toUpperCase())
                            .textColor(Color.WHITE)
                            .backgroundColor(FCColor.flatYellow)
                            .size(20)
                            .bold();
            btnVip.click(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentView.setActivity("paypage");
                }
            });
            vipHeader.addView(btnVip);

            table.addView(vipHeader);
        }
    }

    /**
     * Runs a fresh search and rebuilds the whole table. A failed response is retried through a
     * recursive call, so a first failure plus three retries make four requests. After that the
     * reload screen is shown.
     */
    private void getProfiles() {
        // A new search replaces the list, so any load-more state left over from earlier pages is
        // dropped.
        isLoadingMore = false;
        final SearchView view = this;

        if (!isSearching) {
            isSearching = true;

            // The pull-to-refresh spinner is stopped because the loading view takes over.
            swipeRefreshLayout.setRefreshing(false);

            scrollToTop();

            // The loading view is not shown while a notification popup is visible, so the two do
            // not overlap.
            if (!FCTabBarManager.IS_SHOWING_NOTIFICATION_POPUP) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
            }

            FCWebService.request("/search", searchParams, true, (resp, e) -> {
                // The table is emptied before the check for success, so a failed response also
                // clears the old results.
                view.table.removeAllViews();
                addVipHeader();

                // The flag is cleared before any retry below; otherwise the recursive getProfiles
                // would be skipped by its own guard.
                view.isSearching = false;
                // The counter goes up on every response and is reset only on success. This lets
                // the checks below tell failures apart from successes without a separate flag.
                view.loadResultsError += 1;
                view.profiles.clear();
                view.userIds.clear();
                // The pagination is reset to empty first, so a response without "users" leaves
                // nothing to page through.
                view.pagination = new FCPagination(new ArrayList<>(), view.PAGINATION_MAX);
                if (resp != null && FCUtilities.getJsonBool(resp, "result")) {
                    view.loadResultsError = 0;
                    view.profiles = new ArrayList<>();

                    // SEARCH BASIC PROFILES
                    if (resp.get("profiles") != null && resp.get("profiles").isJsonArray()) {
                        JsonArray list = resp.get("profiles").getAsJsonArray();
                        if (list.size() > 0) {
                            view.fetchUsers(list);
                        }
                    }

                    // SEARCH PROFILE INDEXES FOR PAGINATION
                    if (resp.get("users") != null && resp.get("users").isJsonArray()) {
                        JsonArray list = resp.get("users").getAsJsonArray();
                        if (list.size() > 0) {

                            for (JsonElement item : list) {
                                String userid = item.getAsString();
                                view.userIds.add(userid);
                            }

                            // The page size is the same PAGINATION_MAX sent in the request, so
                            // getMore asks for ids in batches of that size.
                            view.pagination = new FCPagination(FCUtilities.listObject(userIds), view.PAGINATION_MAX);
                        }
                    }
                }
                // Counts 1 to 3 trigger an immediate retry, and a count of 4 shows the reload
                // screen. Once past 3, a later failure, such as after pressing reload, shows the
                // screen again at once with no retries, until a success resets the count.
                if (view.loadResultsError > 0 && view.loadResultsError <= 3) {
                    getProfiles();
                }
                else if (view.loadResultsError > 3) {
                    addResultsError();
                }
                view.hideLoading();
                view.scrollToTop();
            });
        }
    }

    private void fetchUsers(JsonArray list) {
        // The load-more marker is removed before new rows are added, so it does not stay in the
        // middle of the table.
        if (table.findViewWithTag("LOADING_MORE") != null) {
            table.removeView(table.findViewWithTag("LOADING_MORE"));
        }

        for (JsonElement item : list) {
            JsonObject user = item.getAsJsonObject();
            if (user != null) {
                int userid = FCUtilities.getJsonInt(user, "userid");
                String username = FCUtilities.getJsonString(user, "username");
                int age = FCUtilities.getJsonInt(user, "age");
                String cityName = FCUtilities.getJsonString(user, "cityName");
                String cityId = FCUtilities.getJsonString(user, "cityId");
                String photo = FCUtilities.getJsonString(user, "photo");
                boolean isOnline = FCUtilities.getJsonBool(user, "isOnline");
                // Favorite comes as an integer and only 1 counts as true.
                boolean favorite = FCUtilities.getJsonInt(user, "favorite") == 1;
                int friend = FCUtilities.getJsonInt(user, "friend");
                boolean banned = FCUtilities.getJsonBool(user, "banned");
                FCUserProfile profile = new FCUserProfile(userid, username, age, cityName, cityId, photo, true, isOnline, favorite, friend, banned, 0);
                profiles.add(profile);
                // The index passed is the profile's position in the full list. Rows from later
                // pages continue the numbering, and their tags do not repeat earlier ones.
                addProfileView(profiles.size() - 1);
            }
        }
    }

    /**
     * Opens a dialog to send a text message to the profile at index. Only the user id is captured,
     * so the message goes to the profile that was clicked.
     */
    private void actionMsg(int index) {
        final int userid = profiles.get(index).getUserid();

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(FCTranslate.t("translate_messages_newmex"));

// Set up the input
        final EditText text = new EditText(context);
        text.setHint(FCTranslate.t("translate_messages_writemex"));
        text.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(text);

// Set up the buttons
        alert.setPositiveButton(FCTranslate.t("translate_send"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                String message = text.getText().toString().trim();
                // A message that is empty after trimming sends no request.
                if (!message.equals("")) {
                    JsonObject params = new JsonObject();
                    params.addProperty("profileid", userid);
                    params.addProperty("message", message);

                    FCWebService.request("/messages/send", params, true, (resp, e) -> {
                        // The dialog is cancelled only when the server answers, whatever the
                        // result.
                        dialog.cancel();
                        if (FCUtilities.getJsonBool(resp, "result")) {
                            showFeed(FCTranslate.t("translate_message_sent"));
                        }
                        else {
                            FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_generic"));
                        }
                    });
                }
            }
        });
        alert.setNegativeButton(FCTranslate.t("translate_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Asks FCProfileAction to build the flirt picker for this profile, adds it over this view and
     * preselects its first option. The success callback only shows a confirmation.
     */
    private void actionFlirt(int index) {
        final FCUserProfile profile = profiles.get(index);

        final FCDropdownSingleCheck dropdown =
                FCProfileAction.actionFlirt(width, height - 100, profile, new FCCallbackListener<String>() {
            @Override
            public void callback(String resp) {
                showFeed(FCTranslate.t("translate_feed_flirt_sent"));
            }
        });
        addView(dropdown);
        // With no options there is nothing to preselect, and the picker is shown empty.
        if (dropdown.getButtons().size() > 0) {
            dropdown.setSelectedValue(dropdown.getButtons().get(0).getButtonValue().getValue());
        }
        dropdown.show();
        hideSoftKeyboard();
    }

    /**
     * Toggles the favorite through FCProfileAction and stores the state it returns. The message
     * and heart icon follow that returned state, not the value before the call.
     */
    private void actionLike(int index) {
        profiles.get(index).setFavorite(FCProfileAction.actionLike(profiles.get(index)));
        if (profiles.get(index).isFavorite()) {
            showFeed(FCTranslate.t("translate_feed_favorite_added"));
        }
        else {
            showFeed(FCTranslate.t("translate_feed_favorite_deleted"));
        }
        Ionicons.Icon iconLike =
                profiles.get(index).isFavorite() ?
                        Ionicons.Icon.ion_ios_heart :
                        Ionicons.Icon.ion_ios_heart_outline;

        FCIconButton btn = table.findViewWithTag("LIKE_ICON" + index);
        btn.setIcon(iconLike);
    }

    /**
     * The message is chosen from the friend state before the action: 0 means a request was sent, 1
     * means a friend was removed, 2 means a request was withdrawn. Any other value shows no
     * message.
     */
    private void actionFriend(int index) {
        if (profiles.get(index).getFriend() == 0) {
            showFeed(FCTranslate.t("translate_feed_friend_request_sent"));
        }
        else if (profiles.get(index).getFriend() == 1) {
            showFeed(FCTranslate.t("translate_feed_friend_deleted"));
        }
        else if (profiles.get(index).getFriend() == 2) {
            showFeed(FCTranslate.t("translate_feed_friend_request_deleted"));
        }
        // The new state comes from FCProfileAction and is stored before the icon is picked, so the
        // icon shows the result of the action.
        profiles.get(index).setFriend(FCProfileAction.actionFriend(profiles.get(index)));

        FCIconButton btn = table.findViewWithTag("FRIEND_ICON" + index);
        Ionicons.Icon iconFriend;
        if (profiles.get(index).getFriend() == 0) {
            iconFriend = Ionicons.Icon.ion_ios_personadd_outline;
        } else if (profiles.get(index).getFriend() == 1) {
            iconFriend = Ionicons.Icon.ion_ios_person;
        } else {
            iconFriend = Ionicons.Icon.ion_ios_time_outline;
        }
        btn.setIcon(iconFriend);
    }

    /**
     * Loads the next batch of ids from the pagination. When none are left it disables further
     * load-more calls and sends no request.
     */
    protected void getMore() {
        super.getMore();
        final SearchView view = this;
        final List<String> userids = FCUtilities.listString(pagination.next());
        enableLoadingMore = userids.size() > 0;

        if (userids.size() > 0) {
            addLoadingMore();

            for (int i = 0; i < userids.size(); i++) {
                if (this.userIds.size() > i) {
                    this.userIds.remove(i);
                }
            }

            JsonObject params = new JsonObject();
            // The /profiles request carries only this batch of ids, and the returned profiles are
            // appended after the existing rows.
            params.add("users", FCUtilities.listToJsonArray(userids));

            FCWebService.request("/profiles", params, true,(resp, e) -> {
                if (resp != null && FCUtilities.getJsonBool(resp, "result")) {
                    if (resp.get("profiles") != null && resp.get("profiles").isJsonArray()) {
                        JsonArray list = resp.get("profiles").getAsJsonArray();
                        view.fetchUsers(list);
                    }
                }
                // The load-more indicator is hidden and the load-more cycle is ended whether the
                // request succeeded or not.
                hideLoadingMore();
                stopGetMore();
            });
        }
    }
}
