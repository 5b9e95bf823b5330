/*
 * Shows the notification activity list as full-width rows, each with a photo, username, translated
 * text and date. On each appearance it clears the notification counter in FCActivitiesProvider. It
 * then asks /activities with type 6 for the first page and the full ID list, fills activities and
 * ids, builds a pagination over the IDs and redraws through loadView. When load-more fires,
 * getMore takes the next batch of IDs, requests /activities/infos and appends the results through
 * fetchActivities.
 */
package com.vallenex.theflist.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.FCConfig;
import com.vallenex.theflist.classes.FCActivityNotify;
import com.vallenex.theflist.classes.FCPagination;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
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

public class NotifyActivityView extends FCTabView {

    // CONSTRUCTOR
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public NotifyActivityView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_activity_notify_title"));
        // Only top padding is used, since rows span the full width and carry their own side
        // padding.
        table.setPadding(0, FCUtilities.dpToPx(10), 0, 0);

        addLoadMore();
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // PRIVATE VARS
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private int PAGINATION_MAX = 10;
    /**
     * Type sent to the server for notifications, separate from the 1 to 5 used by the general
     * activity lists.
     */
    private int TYPE_NOTIFY = 6;
    private List<FCActivityNotify> activities = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // HELPERS
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    protected void initView() {
        String sender = getSender();
        if (!sender.equals("")) { setParent(sender); }
        parentView.notifyReset = true;
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // OVERRIDE
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_activity_notify_title"));
        // The counter is cleared as soon as the view appears, before the fetch finishes.
        FCActivitiesProvider.resetNotifications();
        getActivities();
    }
    @Override
    protected void loadView() {
        table.removeAllViews();

        if (activities.size() > 0) {
            addActivities();
        } else {
            addEmptyMessage();
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // EMPTY MESSAGE
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void addEmptyMessage() {
        table.addView(FCUtilities.getEmptyMessageView(width, height, FCTranslate.t("translate_activity_empty")));
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // FETCH ACTIVITIES
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void getActivities() {
        // Resets the load-more state, since this fetch starts again from the first page.
        isLoadingMore = false;
        showLoading();
        JsonObject param = new JsonObject();
        param.addProperty("pagination", PAGINATION_MAX);
        param.addProperty("type", TYPE_NOTIFY);

        // Both lists are cleared before parsing, so a null or failed response ends in the empty
        // message instead of stale rows.
        FCWebService.request("/activities", param, true, (data, error) -> {
            App.print("- ACTIVITIES -");
            App.print(data);
            activities.clear();
            ids.clear();
            if (data != null) {
                if (FCUtilities.getJsonBool(data, "result")) {
                    if (data.get("infos") != null && data.get("infos").isJsonArray()) {
                        JsonArray array = data.get("infos").getAsJsonArray();
                        if (array.size() > 0) {
                            fetchActivities(array);
                        }
                    }

                    // IDs
                    if (data.get("ids") != null && data.get("ids").isJsonArray()) {
                        JsonArray array = data.get("ids").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement element : array) {
                                ids.add(element.getAsString());
                            }
                            // Rebuilt only when ids is non-empty; an empty or missing ids array
                            // leaves the previous pagination in place.
                            pagination = new FCPagination(FCUtilities.listObject(ids), PAGINATION_MAX);
                        }
                    }
                }
            }
            // Redraw and hiding the spinner run whether or not the request succeeded.
            loadView();
            hideLoading();
        });
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void fetchActivities(JsonArray array) {
        // Each info object becomes an FCActivityNotify appended to activities. The first page and
        // every load-more page both use it.
        for (JsonElement element : array) {
            JsonObject obj = element.getAsJsonObject();
            if (obj != null) {
                int     userid      = FCUtilities.getJsonInt    (obj, "userid");
                int     id          = FCUtilities.getJsonInt    (obj, "id"      );
                int     objid       = FCUtilities.getJsonInt    (obj, "objectId");
                String  username    = FCUtilities.getJsonString (obj, "username" );
                String  photo       = FCUtilities.getJsonString (obj, "photo"    );
                boolean isOnline    = FCUtilities.getJsonBool   (obj, "isOnline" );
                boolean isNew       = FCUtilities.getJsonBool   (obj, "isNew"    );
                boolean isBanned    = FCUtilities.getJsonBool   (obj, "banned"   );
                String  date        = FCUtilities.getJsonString (obj, "creationDate");

                // FIX DOMAIN
                if (photo.contains("legacy-host.example")) {
                    String domain = FCConfig.APP_DOMAIN + FCConfig.DOMAIN;
                    photo = photo.replace("legacy-host.example", domain);
                }

                // The username fills a parameter of the translated notification text. The finished
                // sentence is stored on the activity, so it is not rebuilt when rows are redrawn.
                Map<String, String> params = new HashMap<>(); params.put("username", username);
                String text = FCTranslate.t("translate_activity_notify_text", params);

                FCActivityNotify activity = new FCActivityNotify(userid, id, objid, username, photo, text, isOnline, isNew, isBanned, date);
                activities.add(activity);
            }
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void addActivities() {
        // Each row is 150dp high, with the 130-square photo on the left and text columns starting
        // at x 150.
        for (int i = 0; i < activities.size(); i++) {
            FCActivityNotify activity = activities.get(i);

            // Text columns are width - 20 minus the 150 offset. Example: a width of 360 gives
            // columns 190 wide.
            int size = width - 20;
            FCView container = new FCView().backgroundColor(Color.WHITE);
            container.setPadding(FCUtilities.dpToPx(10),FCUtilities.dpToPx(0),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10));
            container.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(150)));

            // IMG PROFILE
            final FCImageView imageView = new FCImageView().frame(0,0,130,130).aspect(ImageView.ScaleType.CENTER_CROP);
            new Runnable() {
                @Override
                public void run() {
                    // A height of 0 lets Picasso keep the aspect ratio at a width of 130dp; unlike
                    // the profile tiles, no placeholder is set.
                    picasso.load(activity.getPhoto()).resize(FCUtilities.dpToPx(130), 0).into(imageView);
                }
            }.run();
            container.addView(imageView);

            // USERNAME
            FCTextView username = new FCTextView().frame(150, 30, size - 150, 25).text(activity.getUsername()).size(14).bold().textColor(FCColor.appColor);
            container.addView(username);

            // TEXT
            FCTextView text = new FCTextView().frame(150, 60, size - 150, 50).text(activity.getText()).size(14);
            container.addView(text);

            // DATE
            String date = activity.getCreationDate();
            FCTextView dateLbl = new FCTextView().frame(150, 100, size - 150, 25).text(date).size(12);
            container.addView(dateLbl);

            // SEPARATOR
            if (i < (activities.size() - 1)) {
                // The 1-high separator at y 139 is skipped for the last row.
                container.addView(new FCView().frame(0, 139, size, 1).backgroundColor(FCColor.flatGray));
            }

            table.addView(container);
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    // LOAD MORE
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    protected void getMore() {
        super.getMore();

        // Next batch of IDs from the pagination; an empty batch turns off further load-more.
        List<String> array = FCUtilities.listString(pagination.next());
        enableLoadingMore = array.size() > 0;

        if (array.size() > 0) {
            addLoadingMore();
            // Removes as many entries from the head of ids as were taken in this batch.
            for (int i = 0; i < array.size(); i++) {
                ids.remove(0);
            }

            // GET ACTIVITIES
            JsonObject param = new JsonObject();
            param.addProperty("type", TYPE_NOTIFY);
            param.add("ids", FCUtilities.listToJsonArray(array));

            // fetchActivities appends the results, and stopGetMore runs even when the request
            // fails.
            FCWebService.request("/activities/infos", param, true, (data, error) -> {
                if (data != null) {
                    if (FCUtilities.getJsonBool(data, "result")) {
                        if (data.get("infos") != null && data.get("infos").isJsonArray()) {
                            JsonArray array1 = data.get("infos").getAsJsonArray();
                            if (array1.size() > 0) {
                                fetchActivities(array1);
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
