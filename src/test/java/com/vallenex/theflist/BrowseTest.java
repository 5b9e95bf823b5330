/*
 * Drives the app under Robolectric as sample members: each test signs in, taps views and waits
 * with waitFor until the expected text, tag or backend state appears. requestLog, requests and
 * sentSince read what the app sent, and backend, member and act read or change the backend's data
 * directly. Tests that change shared state (stored search criteria, the payers set, a blacklist
 * entry) undo it in a finally block so later tests start from the defaults. The private helpers at
 * the end turn views into text rows, game card names and icons, and dispatch a pull-to-refresh
 * gesture.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.classes.FCPagination;
import com.vallenex.theflist.classes.FCUserProfile;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearch;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearchService;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.profile.FCProfileService;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.views.game.GameView;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Search, the game, the gallery, the pay page, and the rules under them. Each plays as its own sample member. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {

    @Test
    public void searchPagesAndActsFromARowAndSendsNonPayersToThePayPage() throws Exception {
        FCTabBarManager tabs = signIn("luca");
        waitFor("the first page", () -> find(decor(tabs), "Giulia") != null);
        assertShown(tabs, "BECOME VIP");
        ScrollView list = first(decor(tabs), ScrollView.class);
        ViewGroup table = (ViewGroup) list.getChildAt(0);
        // Rows are tagged ROW0 upward, so a missing ROW10 means the first page stopped at ten
        // rows.
        assertNull("one page of 10 first", table.findViewWithTag("ROW10"));

        scrollToBottom(list);
        waitFor("the next page", () -> find(decor(tabs), "Federica") != null);
        // The table grew with the second page, so a second scroll is needed to reach its new
        // bottom.
        scrollToBottom(list);

        // Federica's row, now in view: message, flirt, like, friend (message and flirt sit left of the heart)
        int mark = requestLog().size();
        View like = table.findViewWithTag("LIKE_ICON10");
        ViewGroup bar = (ViewGroup) like.getParent();
        // Relies on the bar's child order: moving its children changes which button these offsets
        // reach.
        tap(bar.getChildAt(bar.indexOfChild(like) - 2));
        AlertDialog dialog = alert();
        first(dialog.getWindow().getDecorView(), EditText.class).setText("Ciao Federica");
        click(dialog.getWindow().getDecorView(), "Send");
        waitFor("the message sent", () -> find(decor(tabs), "Message sent") != null);
        tap(bar.getChildAt(bar.indexOfChild(like) - 1));
        click(tabs, "Shall we chat?");
        waitFor("the flirt sent", () -> find(decor(tabs), "Flirt sent") != null);
        // Both the typed message and the flirt text must appear among the requests sent after the
        // mark.
        assertTrue(sentSince(mark).contains("Ciao Federica") && sentSince(mark).contains("Shall we chat?"));

        tap(like);
        tap(table.findViewWithTag("FRIEND_ICON10"));
        // The icons change at once on tap, before the backend answers: a filled heart, and a clock
        // for the pending friend request.
        assertEquals(Ionicons.Icon.ion_ios_heart, icon(like));
        assertEquals(Ionicons.Icon.ion_ios_time_outline, icon(table.findViewWithTag("FRIEND_ICON10")));
        // The backend is updated asynchronously, so its friend value of 2 and favorite value of 1
        // are polled rather than read once.
        waitFor("the stand-in to know", () -> federicaAsSeenBy("luca").get("friend").getAsInt() == 2);
        assertEquals(1, federicaAsSeenBy("luca").get("favorite").getAsInt());
        // A second tap on each toggles both back, which the backend reports as 0 and 0.
        tap(like);
        tap(table.findViewWithTag("FRIEND_ICON10"));
        waitFor("both undone", () -> federicaAsSeenBy("luca").get("friend").getAsInt() == 0);
        assertEquals(0, federicaAsSeenBy("luca").get("favorite").getAsInt());

        // This member gets the BECOME VIP header, so a row tap leads to the pay page rather than
        // the profile.
        tap(table.findViewWithTag("ROW10"));
        assertEquals("paypage", tabs.actualViewName);
    }

    @Test
    public void storedCriteriaShapeTheFirstPage() throws Exception {
        // the payer state already known, as when the tabs open again: the check answers at once
        storeAccount("marco@sample.example", "marco123");
        // The stored account is not a payer, which the header check below depends on.
        assertFalse(checkPayer());
        // as a saved profile leaves them: Italy, Rome, women, heterosexual
        FCAdvancedSearch criteria = new FCAdvancedSearch();
        criteria.setCountryCode("IT");
        criteria.setIdCity("2");
        JsonArray women = new JsonArray();
        women.add(new JsonPrimitive(2));
        criteria.setSexFromArr(women);
        criteria.setSexualOrientation(1);
        // Stored before sign-in so the first search is built from these criteria; the finally
        // block clears them for the other tests.
        FCStorageService.get().setAdvancedSearch(criteria);
        FCAdvancedSearchService.reset();
        try {
            FCTabBarManager tabs = signIn("marco");
            waitFor("the first page", () -> find(decor(tabs), "Sofia") != null);
            List<String> rows = rows(tabs);
            // Each row reads "name age city", for example "Sofia 29 Roma", so every row must end
            // with the city.
            assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Sofia 29 Roma", "Francesca 38 Roma", "Valentina 28 Roma")));
            for (String row : rows) assertTrue(row, row.endsWith(" Roma"));
        } finally {
            FCStorageService.get().resetAdvancedSearch();
        }
    }

    @Test
    public void aNewSearchOfOnePageLoadsNothingMoreAtItsEnd() throws Exception {
        FCTabBarManager tabs = signIn("luca");
        waitFor("the first page", () -> decor(tabs).findViewWithTag("ROW0") != null);
        FCAdvancedSearch criteria = new FCAdvancedSearch();
        criteria.setCountryCode("IT");
        criteria.setIdCity("2");
        FCStorageService.get().setAdvancedSearch(criteria);
        FCAdvancedSearchService.reset();
        try {
            tapTab(tabs, "game");
            // Leaving the search tab and coming back makes it search again with the criteria
            // stored since sign-in.
            tapTab(tabs, "search");
            // Waits until the last /search request carried idCity 2, the earlier first-page member
            // is gone and new rows are shown.
            waitFor("Rome only", () -> lastParam("/search", "idCity").equals("2") && find(decor(tabs), "Giulia") == null
                    && decor(tabs).findViewWithTag("ROW0") != null);
            int profiles = requests("/profiles").size();
            scrollToBottom(first(decor(tabs), ScrollView.class));
            settle(decor(tabs));
            // The one-page result leaves nothing to load, so scrolling to its end sends no further
            // /profiles request.
            assertEquals(profiles, requests("/profiles").size());
            assertEquals(Arrays.asList("Sofia 29 Roma", "Francesca 38 Roma", "Valentina 28 Roma"), rows(tabs));
        } finally {
            // Both the stored criteria and the service are reset so later tests search without
            // them.
            FCStorageService.get().resetAdvancedSearch();
            FCAdvancedSearchService.reset();
        }
    }

    @Test
    public void aMessageTheMemberRefusesIsNotReportedAsSent() throws Exception {
        FCTabBarManager tabs = signIn("luca");
        waitFor("the first page", () -> decor(tabs).findViewWithTag("ROW0") != null);
        // Member helpers take lowercase names, so the row's first text is lowercased before it is
        // passed to act.
        String name = texts(decor(tabs).findViewWithTag("ROW0")).get(0).toLowerCase();
        // The member in the first row blacklists profile id 112 on the backend; the finally block
        // removes the entry again.
        act(name, "/send/blacklist", "profileid", 112, true);
        try {
            View like = decor(tabs).findViewWithTag("LIKE_ICON0");
            ViewGroup bar = (ViewGroup) like.getParent();
            tap(bar.getChildAt(bar.indexOfChild(like) - 2));
            AlertDialog dialog = alert();
            first(dialog.getWindow().getDecorView(), EditText.class).setText("Ciao");
            click(dialog.getWindow().getDecorView(), "Send");
            // Waits for either outcome, the success text or a new alert other than the message
            // dialog, so the assertions below can tell them apart.
            waitFor("the answer", () -> find(decor(tabs), "Message sent") != null || alert() != null && alert() != dialog);
            assertNull(find(decor(tabs), "Message sent"));
            assertTrue(texts(alert().getWindow().getDecorView()).contains("Something went wrong, please try again"));
        } finally {
            act(name, "/send/blacklist", "profileid", 112, false);
        }
    }

    @Test
    public void failedSearchesAreRetriedThreeTimesThenOfferAReload() throws Exception {
        FCTabBarManager tabs = signIn("marco");
        waitFor("the first page", () -> decor(tabs).findViewWithTag("ROW0") != null);
        int before = requests("/search").size();

        // With the stored password no longer matching, every search request fails.
        FCStorageService.get().userPass("changed elsewhere");
        pullToRefresh(first(decor(tabs), SwipeRefreshLayout.class));
        waitFor("the reload button", () -> iconButton(decor(tabs), Ionicons.Icon.ion_android_refresh) != null);
        // Four requests: the first attempt plus three retries, after which the reload button
        // replaces the results.
        assertEquals(4, requests("/search").size() - before);
        assertNull(decor(tabs).findViewWithTag("ROW0"));

        FCStorageService.get().userPass("marco123");
        tap(iconButton(decor(tabs), Ionicons.Icon.ion_android_refresh));
        waitFor("the results again", () -> decor(tabs).findViewWithTag("ROW0") != null);
        // With the password restored, one tap sends exactly one more search, five since the mark.
        assertEquals(5, requests("/search").size() - before);
    }

    @Test
    public void pagesAreTheNextSlicesUntilNoneAreLeft() {
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < 23; i++) ids.add("" + i);
        // 23 ids in pages of 10 give slices of 10, 10 and 3.
        FCPagination pages = new FCPagination(ids, 10);

        assertEquals(ids.subList(0, 10), pages.next());
        assertEquals(ids.subList(10, 20), pages.next());
        assertEquals(ids.subList(20, 23), pages.next());
        // Once the ids run out, next returns an empty list.
        assertTrue(pages.next().isEmpty());
    }

    @Test
    public void aPayerOpensTheProfileFromARow() throws Exception {
        // Removed again in the finally block so other tests see the sign-in member as a non-payer.
        payers().add("100");
        try {
            FCTabBarManager tabs = signIn("marco");
            waitFor("the results without the VIP header",
                    () -> decor(tabs).findViewWithTag("ROW0") != null && find(decor(tabs), "BECOME VIP") == null);

            int mark = requestLog().size();
            tap(decor(tabs).findViewWithTag("ROW0"));
            assertEquals("otherprofile", tabs.actualViewName);
            // Logged requests read as path, then "|", then the JSON body, so this matches a
            // /profile request carrying a profileid.
            waitFor("the member's profile asked for", () -> sentSince(mark).contains("/profile|{\"profileid\":"));
        } finally {
            payers().remove("100");
        }
    }

    @Test
    public void votingShowsTheNextMemberAndAMutualYesShowsTheMatch() throws Exception {
        // the members the game will show, in turn; the second one already said yes to Alex
        JsonObject alex = member("alex");
        // The game's ids fetched for Alex give the members in the order the game will show them.
        alex.add("users", backend("/game", alex).getAsJsonArray("ids"));
        JsonArray members = backend("/profiles", alex).getAsJsonArray("profiles");
        String first = members.get(0).getAsJsonObject().get("username").getAsString();
        String second = members.get(1).getAsJsonObject().get("username").getAsString();
        String third = members.get(2).getAsJsonObject().get("username").getAsString();
        JsonObject yesToAlex = member(second.toLowerCase());
        yesToAlex.addProperty("profileid", 113);
        yesToAlex.addProperty("vote", true);
        backend("/game/vote", yesToAlex);

        FCTabBarManager tabs = signIn("alex");
        tapTab(tabs, "game");
        GameView game = first(decor(tabs), GameView.class);
        waitFor("the first member", () -> first.equals(card(game)));
        // The cross votes no on the first member; the heart then votes yes on the second, whose
        // earlier yes makes the match.
        tap(iconButton(decor(tabs), FontAwesome.Icon.faw_times));
        waitFor("the next member", () -> second.equals(card(game)));
        tap(iconButton(decor(tabs), FontAwesome.Icon.faw_heart));
        waitFor("the match", () -> find(decor(tabs), "It's a match!") != null);
        assertShown(tabs, "You and " + second + " like each other");
        // a person reads the match first: the next member comes in behind it meanwhile
        waitFor("the next member behind the match", () -> name(game).equals(third));

        click(tabs, "Go to profile");
        // Alex is not a payer, so opening the matched profile leads to the pay page, and back
        // returns to the game.
        assertEquals("paypage", tabs.actualViewName);
        back(tabs);
        assertEquals("game", tabs.actualViewName);
        click(tabs, "KEEP PLAYING");
        assertNull(find(decor(tabs), "It's a match!"));
        // Dismissing the match reveals the card of the third member, already loaded behind it.
        assertEquals(third, card(game));
    }

    @Test
    public void withoutAPhotoTheGameAsksForOne() throws Exception {
        FCTabBarManager tabs = signIn("sara");
        tapTab(tabs, "game");
        waitFor("the can't-play overlay", () -> find(decor(tabs), "Upload a photo to play") != null);
        assertShown(tabs, "UPLOAD A PHOTO");
    }

    @Test
    public void theFiftiethVoteEndsTheGame() throws Exception {
        JsonObject vote = member("laura");
        vote.addProperty("profileid", 112);
        vote.addProperty("vote", false);
        // 49 no votes stored before sign-in, so the next vote in the game is the fiftieth.
        for (int i = 0; i < 49; i++) backend("/game/vote", vote);
        FCTabBarManager tabs = signIn("laura");
        tapTab(tabs, "game");
        waitFor("a member to vote on", () -> card(first(decor(tabs), GameView.class)) != null);

        tap(iconButton(decor(tabs), FontAwesome.Icon.faw_times));
        waitFor("the vote limit", () -> find(decor(tabs), "No more profiles to vote for now") != null);
        // The limit overlay shows on its own, not the photo-upload overlay.
        assertNull(find(decor(tabs), "UPLOAD A PHOTO"));
        tapTab(tabs, "search");
        tapTab(tabs, "game");
        // Leaving the tab and opening it again fetches /game once more, which still reports the
        // limit.
        waitFor("the limit again from /game", () -> find(decor(tabs), "No more profiles to vote for now") != null);
    }

    @Test
    public void galleryInTwoColumnsLikesAndSendsNonPayersToThePayPage() throws Exception {
        FCTabBarManager tabs = signIn("martina");
        tapTab(tabs, "gallery");
        waitFor("the photos", () -> find(decor(tabs), "Valentina") != null);
        Set<Integer> columns = new HashSet<>();
        for (View heart : all(decor(tabs), FCIconButton.class)) {
            // Only outline hearts are counted, grouped by their x position; two distinct positions
            // mean two columns.
            if (icon(heart) == FontAwesome.Icon.faw_heart_o) columns.add(at(heart)[0]);
        }
        assertEquals(2, columns.size());

        ViewGroup overlay = (ViewGroup) find(decor(tabs), "Valentina").getParent();
        View heart = first(overlay, FCIconButton.class);
        tap(heart);
        // The heart fills at once on tap; the backend's isLiked value is polled separately, since
        // it is updated later.
        assertEquals(FontAwesome.Icon.faw_heart, icon(heart));
        waitFor("the like kept", () -> valentinasPhotoLikedBy("martina"));
        tap(heart);
        assertEquals(FontAwesome.Icon.faw_heart_o, icon(heart));
        waitFor("the like taken back", () -> !valentinasPhotoLikedBy("martina"));

        // The overlay's parent is the photo cell, and a tap there leads this non-payer to the pay
        // page.
        tap((View) overlay.getParent());
        assertEquals("paypage", tabs.actualViewName);
    }

    @Test
    public void theGalleryLeftAndOpenedAgainShowsItsPhotos() throws Exception {
        FCTabBarManager tabs = signIn("francesca");
        // left at once: its request goes out, and the answer lands, while another tab is shown
        tabs.setActivity("gallery");
        // Switching away at once means the gallery's request is answered while another tab is
        // shown.
        tabs.setActivity("search");
        View gallery = ReflectionHelpers.<Map<String, View>>getField(tabs, "views").get("gallery");
        // The gallery view and its profiles list are read by reflection to tell when the hidden
        // gallery has its data.
        waitFor("the gallery's answer", () -> !ReflectionHelpers.<List<?>>getField(gallery, "profiles").isEmpty());
        tapTab(tabs, "gallery");
        waitFor("the photos", () -> find(gallery, "Valentina") != null);

        // loaded again (the own profile edited), then left and opened again: each photo shown is loaded again
        View before = first(gallery, FCImageView.class);
        // Set so the next opening rebuilds the gallery, which the changed first image view then
        // shows.
        FCProfileService.profileEditedGallery = true;
        tapTab(tabs, "search");
        tapTab(tabs, "gallery");
        waitFor("the photos again", () -> first(gallery, FCImageView.class) != before);
        tapTab(tabs, "search");
        tapTab(tabs, "gallery");
        // After leaving and opening again, every photo view must have an image loaded.
        for (FCImageView photo : all(gallery, FCImageView.class)) assertNotNull(photo.getDrawable());
    }

    @Test
    public void thePayPageListsThePackagesAndTheBillingDeclines() throws Exception {
        FCTabBarManager tabs = signIn("marco");
        waitFor("the VIP header", () -> find(decor(tabs), "BECOME VIP") != null);

        click(tabs, "BECOME VIP");
        assertEquals("paypage", tabs.actualViewName);
        waitFor("the packages", () -> find(decor(tabs), "1 month") != null);
        assertShown(tabs, "9.99 EUR");
        assertShown(tabs, "12 months");
        // Opening the pay page must leave the clipboard empty.
        assertFalse(((ClipboardManager) App.context().getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        click(tabs, "BUY");
        waitFor("the answer", () -> find(decor(tabs), "The purchase was not completed") != null);

        FCPayer.resetPayerCache();
        // The cache is cleared so this check asks the backend, which still reports no payer after
        // the declined purchase.
        assertFalse(checkPayer());
        // Back from the pay page returns to the search tab it was opened from.
        tabs.onBackPressed();
        assertEquals("search", tabs.actualViewName);
    }

    /** The search rows as "name age city". */
    private static List<String> rows(FCTabBarManager tabs) {
        List<String> rows = new ArrayList<>();
        // Stops at the first missing tag, so a gap in the numbering ends the list there.
        for (int i = 0; decor(tabs).findViewWithTag("ROW" + i) != null; i++) {
            rows.add(String.join(" ", texts(decor(tabs).findViewWithTag("ROW" + i))));
        }
        return rows;
    }

    /** The game's current member. */
    private static String name(GameView game) {
        // Reads the private profile field, which changes even while the match overlay covers the
        // card.
        return ReflectionHelpers.<FCUserProfile>getField(game, "profile").getUsername();
    }

    /** The member the game card shows ("name age, city"), or null. */
    private static String card(GameView game) {
        for (String text : texts(game)) {
            // A card text like "Sofia 29, Roma" gives "Sofia"; null when no text has that shape,
            // for example while the card is loading.
            if (text.matches("\\S+ \\d+, .*")) return text.substring(0, text.indexOf(' '));
        }
        return null;
    }

    /** The pay backend's answer for the stored account. */
    private static boolean checkPayer() {
        // A one-element array so the callback lambda can set the result; null means no answer yet.
        Boolean[] payer = {null};
        FCPayer.check(result -> payer[0] = result);
        waitFor("the payer check", () -> payer[0] != null);
        // Unboxed once waitFor has seen the callback's value.
        return payer[0];
    }

    private static JsonObject federicaAsSeenBy(String name) {
        JsonObject params = member(name);
        JsonArray users = new JsonArray();
        users.add("111");
        params.add("users", users);
        // Asks /profiles, as the given member, for the single user id listed and returns that
        // profile's JSON with its friend and favorite values.
        return backend("/profiles", params).getAsJsonArray("profiles").get(0).getAsJsonObject();
    }

    private static boolean valentinasPhotoLikedBy(String name) {
        for (com.google.gson.JsonElement photo : backend("/gallery", member(name)).getAsJsonArray("infos")) {
            // Scans the member's gallery for the photo with mediaId 15 and returns its isLiked
            // value.
            if (photo.getAsJsonObject().get("mediaId").getAsInt() == 15) return photo.getAsJsonObject().get("isLiked").getAsBoolean();
        }
        // Throws when that photo is absent from the gallery answer.
        throw new AssertionError("no photo 15");
    }

    /** A finger drawn down the list from its top. */
    private static void pullToRefresh(ViewGroup view) {
        int[] at = at(view);
        float x = at[0] + view.getWidth() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        // The touch starts 10 pixels below the view's top, at its horizontal center.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, at[1] + 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 pixels, 20 ms apart, draw the finger 600 pixels down.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, at[1] + 10 + 60 * i, 0));
        }
        // The finger lifts at the last point, 610 pixels below the top.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, at[1] + 610, 0));
        // the spinner's animation ends, as the frames the host does not draw would end it
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getAnimation() != null) ReflectionHelpers.callInstanceMethod(view.getChildAt(i), "onAnimationEnd");
        }
        // Runs the work the refresh queued before the caller checks the result.
        idle();
    }

    private static IIcon icon(View button) {
        // Casts without checks, so any view other than an icon button with an icon drawable
        // throws.
        return ((IconicsDrawable) ((FCIconButton) button).getDrawable()).getIcon();
    }

    private static View iconButton(View root, IIcon icon) {
        for (View button : all(root, FCIconButton.class)) {
            // Icons are compared by identity; the first match in view order is returned, or null
            // when none has that icon.
            if (icon(button) == icon) return button;
        }
        return null;
    }
}
