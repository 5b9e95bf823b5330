/*
 * Lists the six activity lists of the bell tab as tappable rows, each with a count bubble when
 * that list has new entries. loadView rebuilds every row from FCActivitiesProvider.getBadges(). A
 * badge other than "0" also clears that list's ActivityBadgeNew flag, so its tiles show as new
 * again. Tapping a row asks the parent view to switch to the list named in VIEWS, with "bell" as
 * sender.
 */
package com.vallenex.theflist.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bell tab: one row per activity list, with the count of what arrived since that list was
 * last shown; a row opens its list, which comes back here.
 */
public class ActivitiesView extends FCTabView {

    /**
     * Matched by index with BADGES and with the titles list in loadView, so all three must keep
     * the same order.
     */
    private static final String[] VIEWS = {"visits", "myfavorites", "ourfavorites", "myfriends", "friendsreq", "notify"};
    // Each row's position in FCActivitiesProvider.getBadges(), -1 for a list without a count
    private static final int[] BADGES = {0, -1, 1, -1, 2, 3};

    public ActivitiesView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_activity_title"));
        table.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), 0);
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_activity_title"));
    }

    @Override
    protected void loadView() {
        table.removeAllViews();
        List<String> badges = FCActivitiesProvider.getBadges();
        // A list with something new since it was loaded shows the NEW tags again.
        if (!badges.get(0).equals("0")) ActivityBadgeNew.visits = false;
        if (!badges.get(1).equals("0")) ActivityBadgeNew.favorites = false;
        if (!badges.get(2).equals("0")) ActivityBadgeNew.friendsreq = false;

        List<String> titles = GeneralActivityView.getTitles();
        titles.add("translate_activity_notify_title");
        int w = width - 40;
        for (int i = 0; i < VIEWS.length; i++) {
            // For example, row 2, "ourfavorites", takes badges.get(1). Row 1, "myfavorites", has
            // -1 and gets "0", so it draws no bubble.
            String count = BADGES[i] < 0 ? "0" : badges.get(BADGES[i]);
            FCView cell = new FCView().frame(0, 0, w, 50);
            cell.addView(new FCView().frame(0, 49, w, 1).backgroundColor(FCColor.flatGray));
            // Row i reads the title at i + 1, so the first entry of the titles list is never
            // shown.
            cell.addView(new FCTextView().frame(10, 0, w - 90, 50).text(FCTranslate.t(titles.get(i + 1))).size(15).textColor(FCColor.flatGrayDark).gravity(Gravity.CENTER_VERTICAL));
            if (!count.equals("0")) {
                cell.addView(new FCTextView().frame(w - 70, 14, 30, 22).text(count).size(12).textColor(Color.WHITE).backgroundColor(FCColor.appColor)
                        .radius(11, 0, FCColor.appColor).gravity(Gravity.CENTER));
            }
            cell.addView(new FCImageView().frame(w - 30, 15, 20, 20).image(new FCIcon().icon(Ionicons.Icon.ion_ios_arrow_right).color(FCColor.flatGray)));

            Map<String, Object> params = new HashMap<>();
            params.put("sender", "bell");
            // Copied into a local because the lambda cannot capture the loop counter i, which
            // keeps changing.
            String name = VIEWS[i];
            // Transparent, the size of the cell and added last, so it lies on top and takes a tap
            // anywhere on the row.
            FCButton button = new FCButton().frame(0, 0, w, 50).backgroundColor(Color.TRANSPARENT);
            button.click(v -> parentView.setActivity(name, params));
            cell.addView(button);
            table.addView(cell);
        }
    }
}
