/*
 * Builds a bottom tab bar of six equal-width tabs from a list of icon names, highlights the first
 * tab and wires each tab to switch the host screen. addButtons computes tabWidth before getItem
 * uses it for the image and badge frames. initTabs then collects the built tabs by their icon tag
 * into the tabs list, which tabClickPush recolours. Tabs named "message" and "bell" also carry
 * count badges, updated through setBadgeChat and setBadgeActivity. The icons list must hold at
 * least six distinct names, and the Context must be an FCTabBarManager for clicks to work.
 */
package com.vallenex.theflist.views.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;

import java.util.ArrayList;
import java.util.List;

public class FCTabBar extends RelativeLayout {

    private int tabHeight = 55;
    /**
     * A fixed count: addButtons and initTabs each read exactly this many entries from icons.
     */
    private int tabsCount = 6;

    private int width;
    private List<String> icons = new ArrayList<>();
    private List<FCView> tabs = new ArrayList<>();
    private LinearLayout tabView;

    private int tabWidth = 0;

    FCTextView badgeChat;
    FCTextView badgeActivity;


    public FCTabBar(Context context, List<String> icons, int width)
    {
        super(context);

        this.icons = icons;
        this.width = width;

        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(this.tabHeight)
        );

        // Pins the bar to the bottom of its RelativeLayout parent.
        r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.setLayoutParams(r);
        // The tag lets other code find the bar as "fctabbar".
        this.setTag("fctabbar");

        this.tabView = new LinearLayout(this.getContext());
        this.tabView.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(this.tabHeight)
        );

        this.tabView.setLayoutParams(l);

        this.tabView.setBackgroundColor(FCColor.appColor);

        this.addButtons();

        this.addView(this.tabView);

        this.initTabs();

    }

    private void addButtons()
    {

        // Uses integer division, so a width of 360 gives a tabWidth of 60. This value sizes only
        // child frames; the layout itself splits the space by weight.
        this.tabWidth = this.width / this.tabsCount;

        for(int i = 0; i < this.tabsCount; i++) {
            this.tabView.addView(
                this.getItem(this.icons.get(i), i, i == 0)
            );
        }

    }

    private FCView getItem(String icon, final int i, boolean isFocused)
    {
        int viewColor = FCColor.appColor;

        // Only the first tab starts highlighted, matching what tabClickPush does for index 0.
        if(isFocused) viewColor = FCColor.flatBlack;

        FCView view = new FCView()
            .frame(0, 0, 0, this.tabHeight)
            .backgroundColor(viewColor);

        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
            0, FCUtilities.dpToPx(this.tabHeight)
        );
        // A zero width with weight 1 makes the LinearLayout split the bar evenly among the six
        // tabs.
        l.weight = 1;

        view.setLayoutParams(l);
        view.setY(FCUtilities.dpToPx(0));

        // initTabs finds this tab again by this tag, so two equal icon names would resolve to the
        // same view.
        view.setTag(icon);

        int inset = 13;

        // With a tabWidth of 60 and an inset of 13, the icon frame is 34 by 29 (55 minus 26) and
        // is inset equally on every side.
        view.addView(
            new FCImageView()
            .image("tabbar/tab_" + icon + ".png")
            .frame(inset, inset, this.tabWidth - (inset * 2), this.tabHeight - (inset * 2))
            .aspect(ImageView.ScaleType.FIT_CENTER)
        );

        int b = 16;

        // chat badge
        if(icon.equals("message")) {

            // Placed at x = tabWidth - 32 (28 for a 60-wide tab) and 10 down, as a 16 square with
            // a radius of half its size so it draws as a circle.
            this.badgeChat = new FCTextView()
                .frame(this.tabWidth - 32, 10, b, b)
                .backgroundColor(FCColor.flatBlack)
                .text("")
                .textColor(Color.WHITE)
                .radius(b / 2, 1, Color.WHITE)
                .align(View.TEXT_ALIGNMENT_CENTER)
                .size(10);

            view.addView(this.badgeChat);
            // The badge starts hidden with empty text.
            setBadgeChat("");

        // activity badge
        } else if(icon.equals("bell")) {

            this.badgeActivity = new FCTextView()
                .frame(this.tabWidth - 32, 10, b, b)
                .backgroundColor(FCColor.flatBlack)
                .text("")
                .textColor(Color.WHITE)
                .radius(b / 2, 1, Color.WHITE)
                .align(View.TEXT_ALIGNMENT_CENTER)
                .size(10);

            view.addView(this.badgeActivity);
            setBadgeActivity("");

        }

        // A transparent button covering the whole tab. It is added last, so it sits above the icon
        // and badge and catches every tap.
        FCButton button = new FCButton()
            .frame(0, 0, this.tabWidth, this.tabHeight)
            .backgroundColor(Color.TRANSPARENT);
        // i is final, so each lambda keeps its own tab index.
        button.click(v -> tabClick(i));

        view.addView(button);

        return view;
    }

    /**
     * Requires a "message" tab, because badgeChat is only created for it. Empty or "0" hides the
     * badge. One character keeps it 16dp square, two characters widen it to 24dp, and three or
     * more show "99+" at 24dp; for example "7", "42" and "150".
     */
    public void setBadgeChat(String n)
    {

        int w = 16;

        if(!n.equals("") && !n.equals("0")) {
            badgeChat.setVisibility(VISIBLE);
            if(n.length() > 1) {
                if(n.length() > 2) {
                    n = "99+";
                }
                badgeChat.setLayoutParams(new LayoutParams(
                    FCUtilities.dpToPx(w + 8), FCUtilities.dpToPx(w)
                ));
            } else {
                badgeChat.setLayoutParams(new LayoutParams(
                    FCUtilities.dpToPx(w), FCUtilities.dpToPx(w)
                ));
            }
        } else {
            // INVISIBLE keeps the badge's space; the given text is still set below.
            badgeChat.setVisibility(INVISIBLE);
        }

        badgeChat.text(n);
        badgeChat.refreshDrawableState();
    }

    /**
     * Follows the same rules as setBadgeChat, for the badge on the "bell" tab, which must exist.
     */
    public void setBadgeActivity(String n)
    {

        int w = 16;

        if(!n.equals("") && !n.equals("0")) {
            badgeActivity.setVisibility(VISIBLE);
            if(n.length() > 1) {
                if(n.length() > 2) {
                    n = "99+";
                }
                badgeActivity.setLayoutParams(new LayoutParams(
                    FCUtilities.dpToPx(w + 8), FCUtilities.dpToPx(w)
                ));
            } else {
                badgeActivity.setLayoutParams(new LayoutParams(
                    FCUtilities.dpToPx(w), FCUtilities.dpToPx(w)
                ));
            }
        } else {
            badgeActivity.setVisibility(INVISIBLE);
        }

        badgeActivity.text(n);
        badgeActivity.refreshDrawableState();
    }

    private void initTabs()
    {

        this.tabs = new ArrayList<>();

        for(int i = 0; i < this.tabsCount; i++) {
            FCView view = tabView.findViewWithTag(this.icons.get(i));
            this.tabs.add(view);
        }

    }

    /**
     * Recolours the tabs first, then asks the host to switch to the screen named by the tab's
     * icon. The cast fails unless the Context is an FCTabBarManager.
     */
    public void tabClick(final int i)
    {
        tabClickPush(i);

        FCTabBarManager view = (FCTabBarManager) this.getContext();
        view.setActivity(this.icons.get(i));
    }

    /**
     * Highlights tab i and resets all other tabs to the app colour without changing screens.
     */
    public void tabClickPush(int i)
    {
        for(int j = 0; j < this.tabs.size(); j++) {
            if(j == i) {
                this.tabs.get(j).backgroundColor(FCColor.flatBlack);
            } else {
                this.tabs.get(j).backgroundColor(FCColor.appColor);
            }
        }
    }

}
