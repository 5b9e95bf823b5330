/*
 * These tests sign in as members of the test backend and drive the profile tab: editing and saving
 * the own profile, username rules, photos and likes, reload after a failed load, and actions on
 * another member's profile. Screens are worked through press and touch, which first wait until a
 * view is wholly in sight, and through choose, which taps rows of the single open dropdown.
 * Results are checked on screen and against the backend's /profile answer, read through answer and
 * profile. Tests that change shared data, such as a profile, the payer set or a blacklist, restore
 * it in finally blocks.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownCityField;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearchService;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The own profile, another member's profile, photo upload, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    @Test
    public void ownProfileEditsEveryFieldAndSaves() throws Exception {
        // The profile is read before editing and written back in finally, so other tests find
        // Chiara as before.
        JsonObject chiara = member("chiara");
        JsonObject before = profile(chiara, 103);
        FCTabBarManager tabs = openOwnProfile("chiara");
        try {
            press(decor(tabs), "More information");
            assertShown(tabs, "Relationship status");
            press(decor(tabs), "Edit profile");

            // Each press opens the dropdown of the field showing its current value; choose picks
            // rows, and multi-choice fields close with Send.
            press(decor(tabs), "Men");
            choose(tabs, "Women", "Send");
            press(decor(tabs), "Dating, Going out");
            choose(tabs, "Travel", "Send");
            press(decor(tabs), "31");
            choose(tabs, "20");
            press(decor(tabs), "Single");
            choose(tabs, "Married");
            press(decor(tabs), "Heterosexual");
            choose(tabs, "Bisexual");
            press(decor(tabs), "Curious");
            choose(tabs, "Curious", "Experienced", "Send");
            press(decor(tabs), "Italy");
            choose(tabs, "Spain");
            // The city input is the second child of the title's parent; touching it opens the city
            // dropdown, where the typed prefix offers Madrid.
            TextView cityTitle = find(decor(tabs), "City or postcode");
            touch(((ViewGroup) cityTitle.getParent()).getChildAt(1));
            ((FCDropdownCityField) dropdown(tabs)).cityField.setText("Mad");
            waitFor("Madrid offered", () -> find(dropdown(tabs), "Madrid") != null);
            choose(tabs, "Madrid");
            find(content(tabs), "Chiara").setText("Chiara7");
            press(decor(tabs), "Save");

            // The saved summary reads age, city and country, "20 years, Madrid, ES", and is
            // matched once the save has returned.
            waitFor("the saved profile", () -> find(decor(tabs), "20 years, Madrid, ES") != null);
            assertShown(tabs, "Changes saved");
            JsonObject saved = profile(chiara, 103);
            assertEquals("Chiara7", saved.get("username").getAsString());
            // Each value chosen above must reach the backend, joined by fields in this key order.
            assertEquals("[\"m\",\"f\"]|[\"3\",\"4\",\"5\"]|20|ES|11|Madrid|3|3|[\"3\"]", fields(saved));
            // Saving the own profile also rewrites the advanced search, which takes its country,
            // city and orientation from the saved values.
            assertEquals("{\"pagination\":10,\"countryCode\":\"ES\",\"idCity\":\"11\",\"cityName\":\"Madrid\",\"sexFrom\":[1,2],\"sexualOrientation\":3}",
                    FCAdvancedSearchService.get().toJSON().toString());
        } finally {
            // The earlier copy holds no credentials, so Chiara's are added before /profile/edit is
            // sent.
            before.add("userid", chiara.get("userid"));
            before.add("password", chiara.get("password"));
            backend("/profile/edit", before);
            // The advanced search changed by the save is reset as well.
            FCStorageService.get().resetAdvancedSearch();
        }
    }

    @Test
    public void usernameRulesKeepTheFormOpenAndCancelDiscards() throws Exception {
        FCTabBarManager tabs = openOwnProfile("sofia");
        press(decor(tabs), "Edit profile");
        // Three refusals: "Sofi" is too short, "Sofia_99" has an underscore, and "Giulia" belongs
        // to another member.
        String[][] cases = {{"Sofi", "The username is too short or too long"},
                {"Sofia_99", "The username may contain only letters and numbers"},
                {"Giulia", "This username is already taken"}};
        for (String[] c : cases) {
            find(content(tabs), "Sofia").setText(c[0]);
            press(decor(tabs), "Save");
            waitFor(c[1], () -> alert() != null
                    && c[1].equals(shadowOf(alert()).getMessage().toString()));
            // Dismissing and resetting the shadow dialogs leaves no old alert, so the next case
            // waits for its own message.
            alert().dismiss();
            ShadowAlertDialog.reset();
            // The field is set back to "Sofia" for the next case, found by the rejected text it
            // now shows.
            find(content(tabs), c[0]).setText("Sofia");
        }
        find(content(tabs), "Sofia").setText("Sofia2");
        // Cancel after typing "Sofia2" must discard the change, so the backend still holds
        // "Sofia".
        press(decor(tabs), "Cancel");
        waitFor("the stored profile", () -> find(decor(tabs), "Edit profile") != null);
        assertShown(tabs, "Changes discarded");
        assertEquals("Sofia", profile(member("sofia"), 102).get("username").getAsString());
    }

    @Test
    public void ownPhotosPublicAndPrivateAndLike() throws Exception {
        FCTabBarManager tabs = openOwnProfile("chiara");
        waitFor("the public photo", () -> likes(tabs) != null);
        String before = likes(tabs).getText().toString();
        touch(likes(tabs));
        // A like adds one to the count shown; for "4 likes" the text becomes "5 likes", and the
        // second touch brings back the earlier text.
        assertEquals((Integer.parseInt(before.split(" ")[0]) + 1) + " likes", likes(tabs).getText().toString());
        // The like must be stored for media 5 with action true.
        waitFor("the like stored", () -> lastRequest("/photo/like").toString().contains("\"mediaId\":5,\"shard\":\"1\",\"action\":true"));
        touch(likes(tabs));
        assertEquals(before, likes(tabs).getText().toString());

        TextView publicLikes = likes(tabs);
        // Icon 1 switches to the private photos, whose like count is a view other than the public
        // one.
        touch(icons(tabs).get(1));
        waitFor("the private photo", () -> lastRequest("/profile/privatephotos").toString().contains("\"profileid\":103")
                && likes(tabs) != null && likes(tabs) != publicLikes);
        touch(likes(tabs));
        waitFor("its like stored", () -> lastRequest("/photo/like").toString().contains("\"mediaId\":6,\"shard\":\"1\",\"action\":true"));
        touch(likes(tabs));
        JsonObject luca = member("luca");
        luca.addProperty("profileid", 103);
        // After Chiara's like is taken back, Luca must be shown none of her private photos.
        assertEquals(0, backend("/profile/privatephotos", luca).getAsJsonArray("photos").size());
    }

    @Test
    public void theSettingsGearOpensSettings() throws Exception {
        FCTabBarManager tabs = openOwnProfile("elena");
        // Child 1 of the action bar's custom view is the settings gear.
        tap(((ViewGroup) tabs.getSupportActionBar().getCustomView()).getChildAt(1));
        assertEquals("settings", tabs.actualViewName);
        assertShown(tabs, "Help");
    }

    @Test
    public void aFailedProfileOffersReload() throws Exception {
        FCTabBarManager tabs = openOwnProfile("martina");
        // A wrong stored password makes the profile load fail, leaving a single icon button, the
        // reload button.
        FCStorageService.get().userPass("wrong");
        tapTab(tabs, "profile");
        waitFor("the reload button", () -> find(decor(tabs), "Edit profile") == null && icons(tabs).size() == 1);
        FCStorageService.get().userPass("martina123");
        // The right password is stored before reloading, so the reload succeeds.
        tap(icons(tabs).get(0));
        waitFor("the profile again", () -> find(decor(tabs), "Edit profile") != null);
    }

    @Test
    public void otherProfileMessageFlirtLikeFriendReport() throws Exception {
        JsonObject luca = member("luca");
        FCTabBarManager tabs = openOtherProfile("Sara");
        // The other profile's title is the member's username.
        assertEquals("Sara", tabs.getTitle().toString());

        press(decor(tabs), "Message");
        AlertDialog dialog = alert();
        ((EditText) shadowOf(dialog).getView()).setText("Ciao Sara");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("Message sent", () -> find(decor(tabs), "Message sent") != null);
        // The message goes to Sara's profile id, 109, with the typed text.
        assertTrue(lastRequest("/messages/send").toString().contains("\"profileid\":109,\"message\":\"Ciao Sara\""));

        press(decor(tabs), "Flirt");
        choose(tabs, "Shall we chat?");
        waitFor("the flirt", () -> lastRequest("/messages/send").toString().contains("Shall we chat?"));
        assertShown(tabs, "Flirt sent");

        press(decor(tabs), "Favourite");
        // Favourite turns favorite true and Friends sets friend to 2; pressing both again brings
        // them back to false and 0.
        waitFor("Added to favourites", () -> profile(luca, 109).get("favorite").getAsBoolean());
        press(decor(tabs), "Friends");
        waitFor("the friend request", () -> profile(luca, 109).get("friend").getAsInt() == 2);
        assertShown(tabs, "Friend request sent");
        press(decor(tabs), "Favourite");
        press(decor(tabs), "Friends");
        waitFor("both withdrawn", () -> !profile(luca, 109).get("favorite").getAsBoolean()
                && profile(luca, 109).get("friend").getAsInt() == 0);

        press(decor(tabs), "Report user");
        // The report dialog asks with the member's name; choosing Spam sends that reason to
        // /reportuser.
        assertShown(tabs, "Why are you reporting Sara?");
        choose(tabs, "Spam");
        waitFor("the report", () -> lastRequest("/reportuser").toString().contains("\"profileid\":109,\"report\":\"Spam\""));
        assertShown(tabs, "Report sent");
    }

    @Test
    public void aMessageTheMemberRefusesIsNotReportedAsSent() throws Exception {
        // Sara blacklists Luca (112) for this test only; the finally call lifts it again.
        act("sara", "/send/blacklist", "profileid", 112, true);
        try {
            FCTabBarManager tabs = openOtherProfile("Sara");
            press(decor(tabs), "Message");
            AlertDialog dialog = alert();
            ((EditText) shadowOf(dialog).getView()).setText("Ciao Sara");
            tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            // The wait ends on either outcome, success text or a new alert, so the following
            // asserts can tell which came.
            waitFor("the answer", () -> find(decor(tabs), "Message sent") != null || alert() != null && alert() != dialog);
            assertNull(find(decor(tabs), "Message sent"));
            assertEquals("Something went wrong, please try again", shadowOf(alert()).getMessage().toString());
        } finally {
            act("sara", "/send/blacklist", "profileid", 112, false);
        }
    }

    @Test
    public void blockingHidesTheActionsUntilUnblocked() throws Exception {
        FCTabBarManager tabs = openOtherProfile("Valentina");
        press(decor(tabs), "Block user");
        // The first Block confirmation is cancelled, so the loop starts from an unblocked profile.
        tap(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
        for (String action : new String[]{"Block user", "Unblock user"}) {
            press(decor(tabs), action);
            AlertDialog confirm = alert();
            // The confirmation uses the action's first word in lowercase: "Do you want to block
            // Valentina?".
            assertEquals("Do you want to " + action.split(" ")[0].toLowerCase() + " Valentina?",
                    shadowOf(confirm).getMessage().toString());
            tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
            boolean blocked = action.startsWith("Block");
            waitFor("the profile after " + action, () -> find(decor(tabs), blocked ? "Unblock user" : "Block user") != null);
            // While blocked, Message and More information are hidden, and the backend reports
            // isBacklist true to Luca; unblocking restores all three.
            assertEquals(blocked, find(decor(tabs), "Message") == null);
            assertEquals(blocked, find(decor(tabs), "More information") == null);
            assertEquals(blocked, answer(member("luca"), 110).get("isBacklist").getAsBoolean());
        }
    }

    @Test
    public void aVisitReachesTheVisitedMemberAtOnce() throws Exception {
        FCTabBarManager tabs = signIn("sara");
        // The socket must be up before Laura views Sara's profile, so the visit can arrive live as
        // Laura's id, "105".
        waitFor("the socket", () -> FCSocketManager.status == 1);
        profile(member("laura"), 109);
        waitFor("Laura's visit", () -> FCActivitiesProvider.visits.contains("105"));
    }

    @Test
    public void anUploadedPhotoJoinsTheOwnPhotosAndCanBeDeleted() throws Exception {
        JsonObject luca = member("luca");
        FCTabBarManager tabs = openOwnProfile("luca");
        // Luca starts with no public photo, so the game tab shows its upload overlay.
        assertNull(likes(tabs));
        tapTab(tabs, "game");
        waitFor("the no-photo overlay", () -> find(decor(tabs), "UPLOAD A PHOTO") != null);
        press(decor(tabs), "UPLOAD A PHOTO");
        assertEquals("photoupload", tabs.actualViewName);
        press(decor(tabs), "Choose a photo");

        // The photo picker is answered with a JPEG copied into the cache; idle lets the app handle
        // the result before Upload is pressed.
        Intent pick = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File jpeg = new File(tabs.getCacheDir(), "picked.jpg");
        Files.copy(new File("stubs/server/data/photos/luca1.jpg").toPath(), jpeg.toPath());
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        idle();
        press(decor(tabs), "Upload");
        waitFor("Photo uploaded", () -> find(decor(tabs), "Photo uploaded") != null);
        // Counting /game requests first makes the wait require a new one after the upload, with
        // the game now playable.
        int games = requests("/game").size();
        waitFor("the game, now open to play", () -> tabs.actualViewName.equals("game") && requests("/game").size() > games
                && find(decor(tabs), "Upload a photo to play") == null);
        tapTab(tabs, "profile");
        waitFor("the own photos", () -> find(decor(tabs), "0 likes") != null);

        // The backend stores the upload under /photos/upload, and the file must be readable over
        // HTTP.
        String photo = profile(luca, 112).get("photo").getAsString();
        assertTrue(photo, photo.startsWith("/photos/upload"));
        try (InputStream in = new URL("http://www.appdomain.example" + photo).openStream()) {
            assertTrue(in.read() >= 0);
        }

        press(decor(tabs), "Edit profile");
        // In edit mode, the icon whose background is alphaBlack(120) is the photo's delete
        // control.
        for (FCIconButton icon : icons(tabs)) {
            if (((ColorDrawable) icon.getBackground()).getColor() == FCColor.alphaBlack(120)) touch(icon);
        }
        waitFor("Photo deleted", () -> find(decor(tabs), "Photo deleted") != null);
        waitFor("no public photo", () -> likes(tabs) == null);
        // After deletion, the backend's photo for Luca must be empty and no like count may be
        // shown.
        assertEquals("", profile(luca, 112).get("photo").getAsString());
    }

    private FCTabBarManager openOwnProfile(String name) throws Exception {
        FCTabBarManager tabs = signIn(name);
        tapTab(tabs, "profile");
        // The own profile counts as shown once Edit profile appears.
        waitFor("the own profile", () -> find(decor(tabs), "Edit profile") != null);
        return tabs;
    }

    /** As Luca, a payer, from a row of the search results. */
    private FCTabBarManager openOtherProfile(String username) throws Exception {
        // Luca is marked as a payer only while the profile opens; finally removes the mark even
        // when a wait fails.
        payers().add("112");
        try {
            FCTabBarManager tabs = signIn("luca");
            waitFor(username + " in the search", () -> find(decor(tabs), username) != null);
            // The first child of the result row, two levels above the username text, opens the
            // profile.
            touch(((ViewGroup) find(decor(tabs), username).getParent().getParent()).getChildAt(0));
            waitFor(username + "'s profile", () -> find(decor(tabs), "Report user") != null);
            return tabs;
        } finally {
            payers().remove("112");
        }
    }

    /** The /profile answer about that member as `who` gets it. */
    private static JsonObject answer(JsonObject who, int profileid) {
        // The member object is copied so that adding profileid leaves the caller's JSON unchanged
        // between calls.
        JsonObject p = who.deepCopy();
        p.addProperty("profileid", profileid);
        return backend("/profile", p);
    }

    private static JsonObject profile(JsonObject who, int profileid) {
        return answer(who, profileid).getAsJsonObject("profile");
    }

    private static String fields(JsonObject p) {
        String s = "";
        for (String key : new String[]{"sexPreferences", "interests", "age", "countryCode", "cityId", "cityName",
                "sentimentalStatus", "sexualOrientation", "playLevel"}) {
            // Primitives join as their plain text and arrays as JSON, for example ["m","f"];
            // values are separated by "|".
            s += (s.isEmpty() ? "" : "|") + (p.get(key).isJsonPrimitive() ? p.get(key).getAsString() : p.get(key).toString());
        }
        return s;
    }

    /** Taps the shown view with that text under root, scrolled into sight first. */
    private static void press(View root, String text) {
        // Settling first lets the layout finish, so find sees the current screen; the failure
        // message lists the texts shown.
        settle(root);
        TextView view = find(root, text);
        assertNotNull(text + " not shown in " + texts(root), view);
        touch(view);
    }

    /** Taps the view once it is wholly in sight (scrolled to; photos that load may move it meanwhile). */
    private static void touch(View view) {
        // Each try scrolls the view into sight again and ends only when its visible height equals
        // its full height.
        Rect shown = new Rect();
        waitFor("the view in sight", () -> {
            bringIntoSight(view);
            return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
        });
        tap(view);
    }

    /** Taps these rows (and buttons) of the open dropdown. */
    private static void choose(Activity activity, String... rows) {
        // Rows are pressed in order inside the dropdown, so a final Send row closes a
        // multi-choice.
        for (String row : rows) press(dropdown(activity), row);
    }

    private static View dropdown(Activity activity) {
        List<View> found = new ArrayList<>();
        // Exactly one shown view tagged fc_dropdown may exist; none or two fail the test.
        collect(decor(activity), v -> "fc_dropdown".equals(v.getTag()), found);
        assertEquals("open dropdowns", 1, found.size());
        return found.get(0);
    }

    /** The shown icon buttons of the screen (the action bar left out), in layout order. */
    private static List<FCIconButton> icons(Activity activity) {
        return all(content(activity), FCIconButton.class);
    }

    /** The like count of the first shown photo, or null. */
    private static TextView likes(Activity activity) {
        List<View> found = new ArrayList<>();
        // The search walks the content view, so the first match in layout order is returned.
        collect(content(activity), v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith(" likes"), found);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static void collect(View view, java.util.function.Predicate<View> match, List<View> found) {
        // A hidden view is skipped with its whole subtree; the walk is depth first, so found keeps
        // layout order.
        if (!view.isShown()) return;
        if (match.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), match, found);
        }
    }
}
