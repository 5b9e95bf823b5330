/*
 * Runs a swipe-style game tab: it asks the server's /game endpoint whether the user may play, and
 * shows either a candidate profile card or a placeholder card under a blocking overlay. Votes go
 * to /game/vote, and the next candidate is fetched from /profiles using the remaining ids. Every
 * screen change goes through loadView, which rebuilds the card and buttons from the shared fields
 * profile, cantPlay and showMatch, then lays the can't-play and match overlays on top. Network
 * callbacks only update those fields and then call loadView, so loadView must run after any state
 * change for it to show.
 */
package com.vallenex.theflist.views.game;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.FCUserProfile;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCCircleImageView;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameView extends FCTabView {

    /**
     * Once the "voted" count from /game/vote equals this value, gameVote switches to the blocked
     * state with reason code 2.
     */
    private int MAX_VOTE = 50;

    private FCUserProfile profile;
    /**
     * True only after /game returns a "canPlay" of 0 or less; cantPlay() sets it back to false.
     */
    private boolean canPlay = false;
    /**
     * Reason code for being blocked, with 0 meaning free to play. loadView shows the overlay when
     * it is above 0, and the codes 1, 2 and 3 pick the title and whether an upload button appears.
     */
    private int cantPlay = 0;
    private String sexPref = "";
    private String myPhoto = "";

    /**
     * Candidate ids from /game. gameVote drops the first entry after each vote and sends the rest
     * to /profiles, so the list shrinks by one per vote.
     */
    private List<String> arrayIds = new ArrayList<>();

    private boolean showMatch = false;
    /**
     * Copy of the profile that produced a mutual vote. It is kept apart because profile is soon
     * replaced by the next candidate while the match overlay is still showing.
     */
    private FCUserProfile matchProfile;
    private FCView matchView;

    private FCView cantPlayView = null;

    /**
     * Guards getGame against overlapping requests; it is cleared at the end of every /game
     * callback, whatever the result.
     */
    private boolean isLoadingGame = false;

    public GameView(Context context, int w, int h) {
        super(context, w, h, FCTranslate.t("translate_game_title"));

        // The 10 dp padding here is why layout widths below subtract 10 + 10.
        table.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10));
    }

    @Override
    protected void initView() {
        // Hidden first so the VIP button never shows before the payer check has answered.
        parentView.hideVipButton();
        FCPayer.check(new FCCallbackListener<Boolean>() {
            @Override
            public void callback(final Boolean result) {
                // The payer check may call back off the main thread, so view work is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadView();

                        // The VIP button appears only when the user is not a payer and
                        // showVipButton() also returns true.
                        if(!result && showVipButton()) {
                            parentView.showVipButton();
                        } else {
                            parentView.hideVipButton();
                        }
                    }
                });
            }
        });
    }

    // OVVERIDE

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_game_title"));

        // With no profile yet, a spinner shows and the first /game request starts.
        if(profile == null) {
            showLoading();
            getGame();
        } else if(!canPlay) {
            // This matches the placeholder profile built by cantPlay() (id 1, username
            // "username"), so a blocked user is checked again on every appearance.
            if (profile != null && profile.getUserid() == 1 && profile.getUsername().equals("username")) {
                getGame();
            }
        } else if(!showMatch) {
            // While playing with no match overlay, each appearance fetches a fresh game; if a
            // match is showing, the current state is kept.
            getGame();
        }

        hideSoftKeyboard();
    }

    // OVVERIDE

    @Override
    protected void loadView() {
        // Only the table is cleared. The overlays are children of this view, so showCantPlayView
        // and showMatchView remove them on their own.
        table.removeAllViews();

        if(profile != null) {
            addProfilePhoto();
            addBottomButtons();
            // The order matters: the can't-play overlay is added before the match overlay, so a
            // match always draws on top.
            showCantPlayView(cantPlay > 0);
            showMatchView(showMatch);
        }

        hideSoftKeyboard();
    }

    // BOTTOM BUTTONS

    private void addBottomButtons() {
        // The row is 80 + 25 + 60 + 25 + 80 = 270 wide and is centred inside the padded width. For
        // example, a width of 360 gives (360 - 20 - 270) / 2 = 35.
        int left = (width - (10 + 10) - (80 + 25 + 60 + 25 + 80)) / 2;
        FCView view = new FCView().frame(left, 10 + 10, 80 + 25 + 60 + 25 + 80, 120);

        FCIconButton noBtn = new FCIconButton(FCColor.flatRed, FontAwesome.Icon.faw_times, 35, Color.WHITE).frame(0, 0, 80, 80).radius(40, 0, 0);
        noBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameVote(false);
            }
        });
        view.addView(noBtn);

        // The x of 80 + 10 + 15 = 105 puts the 60-wide button's centre at 135, the middle of the
        // 270 row. A y of 10 centres it against the 80-high side buttons.
        FCIconButton profileBtn = new FCIconButton(FCColor.flatWhite, FontAwesome.Icon.faw_user, 30, FCColor.flatGray).frame(80 + 10 + 15, 10, 60, 60).radius(30, 0, 0);
        profileBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only payers open the candidate's profile; everyone else is sent to the pay page.
                if(FCPayer.isPayer()) {
                    Map<String,Object> sectionParams = new HashMap<>();
                    sectionParams.put("userid", profile.getUserid());
                    parentView.setActivity("otherprofile", sectionParams);
                } else {
                    parentView.setActivity("paypage", new HashMap<String, Object>(), true);
                }
            }
        });
        view.addView(profileBtn);

        FCIconButton yesBtn = new FCIconButton(FCColor.flatGreen, FontAwesome.Icon.faw_heart, 35, Color.WHITE).frame(80 + 25 + 60 + 25, 0, 80, 80).radius(40, 0, 0);
        yesBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameVote(true);
            }
        });
        view.addView(yesBtn);

        table.addView(view);
    }

    // UTILITES

    private void addProfilePhoto() {
        // Card width is the padded width less one more unit, and the photo is 35 shorter than
        // that. For width 360: margin 339, photo height 304, outer frame 369 high.
        int margin = width - (10 + 10 + 1);
        int profileImageHeight = margin - 35;

        FCView profilePhoto = new FCView().frame(0, 0, margin, profileImageHeight + 65);
        // A white rounded card inset by 10, drawn behind the photo container so it shows as a
        // frame under it.
        profilePhoto.addView(new FCView().frame(10, 10, margin - 20, profileImageHeight + 65 - 10).backgroundColor(Color.WHITE).radius(40, 1, FCColor.flatGray));

        FCView profilePhotoImage = new FCView().frame(0, 0, margin, profileImageHeight + 50).backgroundColor(Color.WHITE).radius(20, 1, FCColor.flatGray);
        profilePhotoImage.setClipChildren(true);
        profilePhotoImage.setClipToPadding(true);
        final FCImageView photoImageView = new FCImageView().frame(0, 0, margin, profileImageHeight).aspect(ImageView.ScaleType.CENTER_CROP);
        photoImageView.setBackgroundColor(FCColor.flatWhite);

        if(profile.isPhotoOnline()) {
            // run() is called directly, so the Picasso request starts right away on the calling
            // thread.
            new Runnable() {
                @Override
                public void run() {
                    picasso.load(profile.getPhoto()).placeholder(FCUtilities.placeholder(250)).resize(FCUtilities.dpToPx(width - (10 + 10)), 0).into(photoImageView);
                }
            }.run();
        } else {
            // Without an online photo, a bundled asset of the opposite sex to the profile's
            // getSex() value is shown.
            photoImageView.image("game/game_fake_" + ((profile.getSex().equals("f")) ? "m" : "f") + ".jpg");
        }
        profilePhotoImage.addView(photoImageView);

        // Inline HTML shows the username in red bold, with age and city in grey, in one text view.
        String profileName = "<font color='#e74c3c'><b>" + profile.getUsername() + "</b></font> <font color='#bdc3c7'>" + profile.getAge() + ", " + profile.getCityName() + "</font>";
        FCTextView profileNameText = new FCTextView().frame(10 + 10, profileImageHeight + 10 + 5, margin - (10 + 10 + 20), 25).html(profileName);
        profilePhotoImage.addView(profileNameText);

        profilePhoto.addView(profilePhotoImage);

        table.addView(profilePhoto);
    }

    private void initCantPlayView() {
        // Covers the whole tab with a translucent white layer sized to the view, not to the table.
        cantPlayView = new FCView().frame(0, 0, width, height).backgroundColor(FCColor.alphaWhite(210));
        cantPlayView.setClickable(false);
        cantPlayView.setOnClickListener(null);

        String cantPlayTitle = getGameTitle();
        FCTextView cantPlayText;
        // The 150-high text block is centred in the height left after subtracting 100 and 65. For
        // height 640: y = (640 - 315) / 2 = 162.
        int h = 150, y = (height - 100 - 65 - h) / 2;
        cantPlayText = new FCTextView().frame(0, y, width, h).text(cantPlayTitle).size(17).align(View.TEXT_ALIGNMENT_CENTER).textColor(Color.BLACK);
        cantPlayText.setPadding(FCUtilities.dpToPx(40), 0, FCUtilities.dpToPx(40), 0);
        cantPlayText.setGravity(Gravity.CENTER_VERTICAL);
        cantPlayView.addView(cantPlayText);

        // Only reason code 1 gets an action button, which opens photo upload; codes 2 and 3 show
        // text only.
        if(cantPlay == 1) {
            String buttonText = FCTranslate.t("translate_uploadphoto").toUpperCase();
            FCButton button = new FCButton().frame(60, y + h + 20, width - 120, 45).backgroundColor(FCColor.appColor).text(buttonText).textColor(Color.WHITE).radius(5);
            button.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentView.setActivity("photoupload");
                }
            });
            cantPlayView.addView(button);
        }
    }

    private void showCantPlayView(boolean show) {
        // Any earlier overlay is removed first, so repeated loadView calls never stack copies.
        if(cantPlayView != null) {
            removeView(cantPlayView);
        }
        if(show) {
            initCantPlayView();
            addView(cantPlayView);
        }
    }

    private void showMatchView(boolean show) {
        if(matchView != null) {
            removeView(matchView);
        }
        // The match overlay is rebuilt each time, so it always uses the current matchProfile and
        // myPhoto.
        if(show) {
            initMatchView();
            addView(matchView);
        }
    }

    // WEB

    private void getGame() {
        if(isLoadingGame) return;
        isLoadingGame = true;

        // On a successful result, the shared fields are updated first and only then is loadView
        // called, so the new state is drawn.
        FCWebService.request("/game", new JsonObject(), true, (obj, err) -> {
            hideLoading();
            if(obj != null) {
                boolean result = FCUtilities.getJsonBool(obj,"result");
                if(result == true) {
                    if(obj.get("sexualPref") != null) {
                        sexPref = obj.get("sexualPref").getAsString();
                    }
                    if(obj.get("myPhoto") != null) {
                        myPhoto = obj.get("myPhoto").getAsString();
                    }
                    if(obj.get("canPlay") != null) {
                        // This local shadows the field, which is why the field is written through
                        // this.cantPlay below. The server's "canPlay" is a reason code: above 0
                        // blocks play and selects the title in getGameTitle.
                        int cantPlay = obj.get("canPlay").getAsInt();
                        if(cantPlay > 0)  {
                            // A positive code goes to cantPlay(), which installs the placeholder
                            // profile and redraws.
                            cantPlay(cantPlay);
                        } else {
                            canPlay = true;
                            this.cantPlay = 0;
                            // A new game clears any pending match overlay.
                            showMatch = false;

                            arrayIds = FCUtilities.getJsonStringArray(obj, "ids");
                            App.print(arrayIds);
                            if (obj.get("infos") != null) {
                                if (obj.get("infos").isJsonArray()) {
                                    JsonArray infos = obj.get("infos").getAsJsonArray();
                                    App.print(infos);
                                    // Only the first entry of "infos" becomes the shown candidate;
                                    // the rest of the game is tracked through arrayIds.
                                    if (infos.size() > 0) {
                                        JsonElement json = infos.get(0);
                                        if (json != null) {
                                            fetchProfile(json.getAsJsonObject());
                                        }
                                    }
                                }
                            }

                            loadView();
                        }
                    }
                }
            }
            isLoadingGame = false;
        });
    }

    private void fetchProfile(JsonObject json) {
        int userid = FCUtilities.getJsonInt(json, "userid");
        String username = FCUtilities.getJsonString(json, "username");
        int age = FCUtilities.getJsonInt(json, "age");
        String cityid = FCUtilities.getJsonString(json, "cityId");
        String city = FCUtilities.getJsonString(json, "cityName");
        boolean isOnline = FCUtilities.getJsonBool(json, "isOnline");

        boolean isFavorite = FCUtilities.getJsonBool(json, "favorite");
        int friendStatus = FCUtilities.getJsonInt(json, "friend");
        boolean isBan = FCUtilities.getJsonBool(json, "banned");

        String photo = FCUtilities.getJsonString(json, "photo");

        // Replaces profile without redrawing; callers decide when to call loadView.
        this.profile = new FCUserProfile(userid, username, age, city, cityid, photo, true, isOnline, isFavorite, friendStatus, isBan, 0);
    }

    private void gameVote(boolean vote) {
        showLoading();
        JsonObject json = new JsonObject();
        json.addProperty("profileid", profile.getUserid());
        json.addProperty("vote", vote);
        FCWebService.request("/game/vote", json, true, (obj, err) -> {
            hideLoading();
            if(obj != null) {
                // Read up front so the /profiles callback below can tell whether the match overlay
                // is showing.
                boolean isMutual = FCUtilities.getJsonBool(obj, "isMutual");
                if(obj.get("isMutual") != null) {
                    if (obj.get("isMutual").getAsBoolean() == true) {
                        showMatch = true;
                        // The matched profile is saved before the fetch below replaces profile
                        // with the next candidate.
                        matchProfile = profile;
                        loadView();
                    }
                }
                if(obj.get("voted") != null) {
                    int voted = obj.get("voted").getAsInt();
                    // Reaching exactly MAX_VOTE blocks play with reason 2, and no next candidate
                    // is fetched.
                    if(voted == MAX_VOTE) {
                        cantPlay(2);
                    } else if(arrayIds.size() > 0) {
                        JsonObject profilesJson = new JsonObject();
                        // The head id is dropped and the remaining ids are sent. If the list is
                        // already empty, nothing is fetched and the current card stays.
                        arrayIds.remove(0);
                        profilesJson.add("users", FCUtilities.listToJsonArray(arrayIds));
                        App.print(profilesJson);
                        FCWebService.request("/profiles", profilesJson, true, (objj, errr) -> {
                            App.print(objj);
                            if(objj != null && objj.get("profiles") != null && objj.get("profiles").isJsonArray()) {
                                JsonArray arr = objj.get("profiles").getAsJsonArray();
                                if(arr.size() > 0) {
                                    fetchProfile(arr.get(0).getAsJsonObject());
                                    // After a mutual vote the redraw is skipped, so the match
                                    // overlay stays; pressing continue later calls loadView, which
                                    // shows the new candidate.
                                    if(!isMutual) {
                                        loadView();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void cantPlay(int cantPlay) {
        this.canPlay = false;
        this.cantPlay = cantPlay;

        // A placeholder profile is installed, which viewWillAppear recognises by its id 1 and
        // username "username".
        this.profile = new FCUserProfile(1, "", false, false);
        this.profile.setUsername("username");
        this.profile.setAge(22);
        this.profile.setCityName("Milan");
        this.profile.setPhotoOnline(false);
        String gr = "m";
        // "f" or "m" from the server's sexual preference is used as given. Any other value,
        // including the empty default, picks one at random from rand.nextInt(10) being even or
        // odd.
        switch (sexPref) {
            case "f":
                gr = "f";
                break;
            case "m":
                gr = "m";
                break;
            default:
                Random rand = new Random();
                gr = (rand.nextInt(10) % 2 == 0) ? "f" : "m";
                break;
        }
        this.profile.setPhoto("game_fake_" + gr + ".jpg");

        loadView();
    }

    // UTILITES

    private String getGameTitle() {
        String key = "";
        // Codes 1, 2 and 3 each map to a translation key; any other code passes an empty key.
        if(cantPlay == 1) {
            key = "translate_game_cantplay_nophoto";
        } else if(cantPlay == 2) {
            key = "translate_game_cantplay_vote";
        } else if(cantPlay == 3) {
            key = "translate_game_cantplay_photoappr";
        }
        return FCTranslate.t(key);
    }

    // MATCH

    private void initMatchView() {
        // matchView is created before the null check, so showMatchView always has a view to add,
        // even if it is empty.
        matchView = new FCView().frame(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if(matchProfile == null) return;

        FCView backgroundView = new FCView().frame(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
        matchView.addView(backgroundView);

        String matchTitle = FCTranslate.t("translate_game_match_title");
        FCTextView matchTitleText = new FCTextView().frame(30, 20, width - 60, 120).text(matchTitle).size(40).align(View.TEXT_ALIGNMENT_CENTER).textColor(Color.WHITE).bold();
        matchView.addView(matchTitleText);

        String username = matchProfile.getUsername();
        Map<String,String> params = new HashMap<>();
        params.put("username", username);
        String matchSubtitle = FCTranslate.t("translate_game_match_subtitle", params);
        FCTextView matchSubtitleText = new FCTextView().frame(40, 20 + 120 + 10, width - (40 + 40), 50).text(matchSubtitle).size(18).align(View.TEXT_ALIGNMENT_CENTER).textColor(Color.WHITE).bold();
        matchView.addView(matchSubtitleText);

        // Photos row at y = 20 + 120 + 10 + 50 + 10 = 210, just below the title and subtitle
        // blocks.
        FCView profilesView = new FCView().frame(40, 20 + 120 + 10 + 50 + 10, width - (40 + 40), 90);

        FCCircleImageView myProfilePhoto = new FCCircleImageView(context).frame(0, 0, 90, 90);
        myProfilePhoto.setBorderWidth(FCUtilities.dpToPx(2));
        myProfilePhoto.setBorderColor(Color.WHITE);
        profilesView.addView(myProfilePhoto);
        // The user's own photo loads only when /game supplied "myPhoto"; otherwise the circle
        // stays empty.
        if(!myPhoto.equals("")) {
            picasso.load(myPhoto).resize(FCUtilities.dpToPx(90), 0).into(myProfilePhoto);
        }

        // The heart is centred in the row. For width 360: ((360 - 80) - 50) / 2 = 115, while the
        // friend photo sits at 280 - 90 = 190.
        int separatorLeft = ((width - (40 + 40)) - 50) / 2;
        FCImageView separator = new FCImageView().frame(separatorLeft, 20, 50, 50);
        separator.image(new FCIcon().icon(FontAwesome.Icon.faw_heart).sizeDp(50).color(Color.WHITE));
        profilesView.addView(separator);

        FCCircleImageView friendProfilePhoto = new FCCircleImageView(context).frame(width - (40 + 40) - 90, 0, 90, 90);
        friendProfilePhoto.setBorderWidth(FCUtilities.dpToPx(2));
        friendProfilePhoto.setBorderColor(Color.WHITE);
        profilesView.addView(friendProfilePhoto);
        if(!matchProfile.getPhoto().equals("")) {
            picasso.load(matchProfile.getPhoto()).resize(FCUtilities.dpToPx(90), 0).into(friendProfilePhoto);
        }

        matchView.addView(profilesView);

        // The buttons start 35 below the photos row, at y 335.
        FCView buttonsView = new FCView().frame(50, 20 + 120 + 10 + 50 + 10 + 90 + 35, width - (50 + 50), 120);

        String continueText = FCTranslate.t("translate_game_match_continue").toUpperCase();
        FCButton continueButton = new FCButton().frame(0, 0, width - (50 + 50), 45).text(continueText).size(16).backgroundColor(FCColor.appColor).textColor(Color.WHITE).radius(5);
        continueButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the match goes back to the game state held in the fields, which may
                // already be the next candidate.
                showMatch = false;
                loadView();
            }
        });
        buttonsView.addView(continueButton);

        String profileText = FCTranslate.t("translate_game_match_gotoprofile");
        FCButton profileButton = new FCButton().frame(0, 45 + 15, width - (50 + 50), 45).text(profileText).size(16).backgroundColor(Color.WHITE).textColor(FCColor.appColor).radius(5);
        profileButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same payer gate as the card's profile button, but it uses the matched user's
                // id.
                if(FCPayer.isPayer()) {
                    Map<String,Object> sectionParams = new HashMap<>();
                    sectionParams.put("userid", matchProfile.getUserid());
                    parentView.setActivity("otherprofile", sectionParams);
                } else {
                    parentView.setActivity("paypage", new HashMap<String,Object>(), true);
                }
            }
        });
        buttonsView.addView(profileButton);

        matchView.addView(buttonsView);
    }

}
