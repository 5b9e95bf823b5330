/*
 * Hosts the signed-in screens in one activity: a tab bar, an action bar with a VIP button and one
 * optional icon button, and a single FCTabView shown at a time. setActivity is the one way to
 * change screen: it builds a view by name on first use through createView, caches it in views,
 * finishes and removes the old one, then updates the tab highlight, the icon button and the back
 * arrow. Events from FCEvent, the network receiver and onRestart go to every cached view, while a
 * picked photo goes only to the current one. The action bar buttons and the tab bar must exist
 * before the first setActivity call, and onCreate builds them first.
 */
package com.vallenex.theflist.views.tabbar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.socket.FCEvent;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.services.socket.MessageEvent;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.activity.ActivitiesView;
import com.vallenex.theflist.views.activity.GeneralActivityView;
import com.vallenex.theflist.views.activity.NotifyActivityView;
import com.vallenex.theflist.views.chat.ChatDetailView;
import com.vallenex.theflist.views.chat.ChatListView;
import com.vallenex.theflist.views.gallery.GalleryView;
import com.vallenex.theflist.views.game.GameView;
import com.vallenex.theflist.views.loginregister.LoginRegisterActivity;
import com.vallenex.theflist.views.pay.PayPageView;
import com.vallenex.theflist.views.profile.PhotoUploadView;
import com.vallenex.theflist.views.profile.ProfileView;
import com.vallenex.theflist.views.search.SearchView;
import com.vallenex.theflist.views.settings.HelpSettingsView;
import com.vallenex.theflist.views.settings.LanguageSettingsView;
import com.vallenex.theflist.views.settings.LoginSettingsView;
import com.vallenex.theflist.views.settings.SettingsView;
import com.vallenex.theflist.views.settings.SubscriptionSettingsView;
import com.vallenex.theflist.views.settings.TermsView;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in screen: the tab bar, the action bar, and one FCTabView at a time, created on first
 * use by name and kept for later.
 */
public class FCTabBarManager extends FCLinearActivity {

    /**
     * Set before this activity is created; onCreate reads it once and clears it, so only the first
     * tab manager built after that offers notifications.
     */
    public static boolean AFTER_REGISTER_NOTIFICATION_POPUP = false;
    /**
     * True from the moment the offer is shown until it is dismissed, by either button or
     * otherwise.
     */
    public static boolean IS_SHOWING_NOTIFICATION_POPUP = false;

    public boolean notifyReset = false;
    /**
     * Key of the shown view in views, empty until the first setActivity.
     */
    public String actualViewName = "";
    // The view shown before the current one; the pay page goes back there.
    public String previousViewName = "";

    /**
     * Tab bar order: a name's index here is the tab that gets highlighted for it, so names not
     * listed, such as settings or chatdetail, leave the highlight as it was.
     */
    private static final List<String> ICONS = Arrays.asList("search", "game", "gallery", "message", "bell", "profile");
    /**
     * Request codes that route the picker's result and the permission answer back to this
     * activity.
     */
    private static final int PICK_PHOTO = 10;
    private static final int NOTIFICATION_PERMISSION = 11;

    /**
     * Kept in insertion order, so events and shutdown follow the order in which views were first
     * opened. Views are only ever added, never removed, so each one keeps its state between
     * visits.
     */
    private final Map<String, FCTabView> views = new LinkedHashMap<>();
    /**
     * Views that show the top-right icon button, each mapped to the view it opens; only profile
     * has one, and its cog leads to settings.
     */
    private final Map<String, TopBarButtonAction> topBarActions = new HashMap<>();
    private FCTabView actualView;
    private FCTabBar tabBar;

    private LinearLayout topRight;
    private FCButton vipButton;
    private FCView topRightCustomView;
    private FCIconButton topBarButton;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity broadcast becomes a connected or disconnected event for all
            // views, judged by the state when the broadcast is delivered.
            String type = FCUtilities.isOnline(context) ? "network:connected" : "network:disconnected";
            onMessageEvent(new MessageEvent(type, new JSONObject()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled before the first setActivity, which reads it to show or hide the icon button.
        topBarActions.put("profile", new TopBarButtonAction(FontAwesome.Icon.faw_cog, "settings"));
        initActionBar();

        // The tab bar and the buttons from initActionBar must exist before setActivity, which
        // brings the tab bar to the front and toggles the icon button.
        tabBar = new FCTabBar(this, ICONS, getWidth());
        addView(tabBar);

        FCEvent.register(this);
        FCEvent.refreshMessageBadge();
        FCEvent.refreshActivityBadge();
        // Unregistered in onDestroy, which keeps each register paired with its unregister.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        FCSocketManager.shared.connect(false);

        // A tapped push opens its page: messages for type 1, activities for 2 to 5.
        int push = FCPushService.pushOpenPage;
        // Cleared so that a later recreation of this activity does not open the same page again.
        // Examples: 3 opens bell, 1 opens message, 0 or 6 open search.
        FCPushService.pushOpenPage = 0;
        setActivity(push == 1 ? "message" : push >= 2 && push <= 5 ? "bell" : "search");

        if (AFTER_REGISTER_NOTIFICATION_POPUP) {
            AFTER_REGISTER_NOTIFICATION_POPUP = false;
            showNotificationPopup();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the background asks each view that handles this event to refresh the
        // search.
        onMessageEvent(new MessageEvent("background:refreshSearch", new JSONObject()));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        FCEvent.unregister(this);
        // Only views opened at least once are in views, so only their image loaders are shut down.
        for (FCTabView view : views.values()) view.picasso.shutdown();
        super.onDestroy();
    }

    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        // Side in dp of the icon button's square.
        int h = 40;

        topRight = new LinearLayout(this);
        topRight.setGravity(Gravity.CENTER_VERTICAL);

        vipButton = new FCButton().frame(0, 0, 60, 30).text(FCTranslate.t("translate_vip")).bold().size(13)
                .textColor(FCColor.flatBlack).backgroundColor(FCColor.flatYellow).radius(5);
        // Sized in dp through layout params, which is how the LinearLayout row measures it.
        vipButton.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(60), FCUtilities.dpToPx(30)));
        // permanent is true, so the pay page is rebuilt on every show.
        vipButton.click(v -> setActivity("paypage", new HashMap<String, Object>(), true));
        topRight.addView(vipButton);

        topBarButton = new FCIconButton(0, FontAwesome.Icon.faw_cog, 22, Color.WHITE);
        topBarButton.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(h), FCUtilities.dpToPx(h)));
        // The button is visible only for names in topBarActions, so the lookup finds an entry
        // whenever the button can be tapped.
        topBarButton.click(v -> setActivity(topBarActions.get(actualViewName).getViewName()));
        topRight.addView(topBarButton);

        // Hidden from the start; views that want it call showVipButton.
        hideVipButton();
        // Without a support action bar the buttons are still built but never attached, so
        // setActivity can use them either way.
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(topRight, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }

    /**
     * Returns null for an unknown name, and setActivity then leaves the screen unchanged. The
     * number given to GeneralActivityView picks its list, from 1 for visits to 5 for friendsreq.
     */
    private FCTabView createView(String name) {
        int w = getWidth();
        int h = getHeight();
        switch (name) {
            case "search":
                return new SearchView(this, w, h);
            case "game":
                return new GameView(this, w, h);
            case "gallery":
                return new GalleryView(this, w, h);
            case "message":
                return new ChatListView(this, w, h);

            case "chatdetail":
                return new ChatDetailView(this, w, h);

            case "bell":
                return new ActivitiesView(this, w, h);
            case "visits":
                return new GeneralActivityView(this, w, h, 1);
            case "myfavorites":
                return new GeneralActivityView(this, w, h, 2);
            case "ourfavorites":
                return new GeneralActivityView(this, w, h, 3);
            case "myfriends":
                return new GeneralActivityView(this, w, h, 4);
            case "friendsreq":
                return new GeneralActivityView(this, w, h, 5);
            case "notify":
                return new NotifyActivityView(this, w, h);

            case "profile":
                // The flag is false for the member's own profile and true for the otherprofile
                // screen.
                return new ProfileView(this, w, h, false);
            case "otherprofile":
                return new ProfileView(this, w, h, true);
            case "photoupload":
                return new PhotoUploadView(this, w, h);

            case "settings":
                return new SettingsView(this, w, h);
            case "settings_login":
                return new LoginSettingsView(this, w, h);
            case "settings_lang":
                return new LanguageSettingsView(this, w, h);
            case "settings_subscription":
                return new SubscriptionSettingsView(this, w, h);
            case "settings_help":
                return new HelpSettingsView(this, w, h);
            case "settings_tc":
                return new TermsView(this, w, h);

            case "paypage":
                return new PayPageView(this, w, h);

            default:
                return null;
        }
    }

    /**
     * Shortcuts that pass no params and permanent false.
     */
    public void setActivity(String name) {
        setActivity(name, new HashMap<String, Object>());
    }

    public void setActivity(String name, Map<String, Object> params) {
        setActivity(name, params, false);
    }

    /**
     * Finishes the current view and shows the named one. A permanent view is rebuilt on every
     * show.
     */
    public void setActivity(String name, Map<String, Object> params, boolean permanent) {
        // A cached view is reused with its state; a new one is made and cached only when the name
        // is known.
        FCTabView view = views.get(name);
        if (view == null) {
            view = createView(name);
            if (view == null) return;
            views.put(name, view);
        }

        // The old view is finished before it leaves the layout; on the first call there is none.
        if (actualView != null) {
            actualView.finishView();
            removeView(actualView);
        }
        actualView = view;
        // Set before actualViewName changes, so it names the view being left. Showing the same
        // name again makes both names equal.
        previousViewName = actualViewName;
        actualViewName = name;
        addView(view);
        // The new view is added on top of the layout, so the tab bar is brought to the front to
        // stay drawn over it.
        tabBar.bringToFront();

        topBarButton.setVisibility(topBarActions.containsKey(name) ? View.VISIBLE : View.GONE);

        int tab = ICONS.indexOf(name);
        // Example: game is index 1 and highlights the second tab; paypage gives -1, so no tab is
        // highlighted for it.
        if (tab >= 0) tabBar.tabClickPush(tab);

        // The chat screen records its conversation again when it appears.
        FCMessagesProvider.currentConversation = "";
        view.setActivity(this);
        view.startView(params, permanent);
        // After startView: a view may take its parent from the sender when it starts.
        if (view.getParentView().equals("")) hideBackButton(); else showBackButton();
    }

    @Override
    public void onBackPressed() {
        // The back key and the action bar's home arrow both go to the shown view, which decides
        // where to go; with no view shown, nothing happens.
        if (actualView != null) actualView.backPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow, enabled by showBackButton, takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    public void showBackButton() {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void hideBackButton() {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void showVipButton() {
        vipButton.setVisibility(View.VISIBLE);
    }

    public void hideVipButton() {
        vipButton.setVisibility(View.GONE);
    }

    public void setTopRightCustomView(FCView view) {
        // Only one custom view is kept, so an earlier one is removed first; the new view's width
        // and height are taken as dp.
        hideTopRightCustomView();
        topRightCustomView = view;
        view.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(view.width), FCUtilities.dpToPx(view.height)));
        topRight.addView(view);
    }

    public void hideTopRightCustomView() {
        if (topRightCustomView != null) topRight.removeView(topRightCustomView);
        topRightCustomView = null;
    }

    public void setBadgeChat(String n) {
        tabBar.setBadgeChat(n);
    }

    public void setBadgeActivity(String n) {
        tabBar.setBadgeActivity(n);
    }

    // Every view made so far gets the event; each one acts only on the types it handles.
    public void onMessageEvent(MessageEvent event) {
        for (FCTabView view : views.values()) view.onMessageEvent(event);
    }

    /**
     * After logout: back to the landing screen.
     */
    @Override
    public void showLogin() {
        Intent intent = new Intent(this, LoginRegisterActivity.class);
        // These flags clear the task, so going back from the login screen does not return to the
        // tabs.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the system for an image; the current view gets it in photoPickerListener.
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick and a result without a URI are ignored.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // A file that cannot be decoded gives a null bitmap and is dropped. The picture goes
            // to whichever view is current when the result arrives.
            if (image != null && actualView != null) actualView.photoPickerListener(image);
        } catch (Exception e) {
            // A failure to open or read the content is only logged.
            App.print(e.getLocalizedMessage());
        }
    }

    // After registration: offers notifications once, then saves the push token with the answer.
    private void showNotificationPopup() {
        IS_SHOWING_NOTIFICATION_POPUP = true;
        new AlertDialog.Builder(this)
                .setTitle(FCTranslate.t("translate_notification_popup_title"))
                .setMessage(FCTranslate.t("translate_notification_popup_body"))
                .setPositiveButton(FCTranslate.t("translate_notification_popup_enable"), (d, w) -> {
                    // From Android 13 on, notifications need a runtime permission, and the token
                    // is saved in onRequestPermissionsResult once the answer comes; older versions
                    // save it at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION);
                    } else {
                        FCPushService.saveTokenAfterSettings();
                    }
                })
                .setNegativeButton(FCTranslate.t("translate_notification_popup_later"), (d, w) -> FCPushService.saveTokenAfterSettings())
                .setOnDismissListener(d -> IS_SHOWING_NOTIFICATION_POPUP = false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The token is saved whatever the answer, granted or denied.
        if (requestCode == NOTIFICATION_PERMISSION) FCPushService.saveTokenAfterSettings();
    }
}
