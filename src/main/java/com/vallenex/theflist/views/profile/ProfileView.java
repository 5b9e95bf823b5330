/*
 * Shows one user's profile inside a tab and lets its owner edit it; the profile is either the
 * signed-in user's own or another user's. initView starts three requests together: the profile,
 * the country list and the public photos. Each completion calls loadView, which clears the table
 * and rebuilds every section from the fields: the loaded profile, the edit and details flags, the
 * chosen photo tab and the cached photo lists. User actions change those fields or the profile
 * object and then call loadView again, so any new state must be read there to appear. Edits stay
 * in the local profile object until saveEditProfile sends it and refetches.
 */
package com.vallenex.theflist.views.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.vallenex.theflist.App;
import com.vallenex.theflist.FCConfig;
import com.vallenex.theflist.classes.FCProfileInfo;
import com.vallenex.theflist.classes.FCProfilePhoto;
import com.vallenex.theflist.classes.FCUserProfile;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCCustomButton;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextField;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.dropdown.FCButtonValue;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownCityField;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownMultiCheck;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearch;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearchService;
import com.vallenex.theflist.services.profile.FCProfileAction;
import com.vallenex.theflist.services.profile.FCProfileService;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAge;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCCountriesManager;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on FCTabView, whose table, scrollView, parentView, context, picasso, width and height
 * fields are used throughout; width and height are the sizes passed to the constructor, and every
 * layout sum below is in those units.
 */
public class ProfileView extends FCTabView {

	/**
	 * Null until the first successful profile response. fetchProfile, or the banned branch of
	 * getProfile, replaces it as a whole object rather than updating it, so any edit not yet saved
	 * is lost on every refetch.
	 */
	FCUserProfile profile;

	/**
	 * Sent as profileid to the profile and photo endpoints; it comes from storage for the own
	 * profile and is overridden by the "userid" view parameter.
	 */
	private int userid;
	/**
	 * Fixed by the constructor. When true, the view shows the back button, the block and report
	 * links and the action bar; when false, it shows the edit and upload buttons instead.
	 */
	private boolean isOther = false;
	/**
	 * While true, loadView adds the username field, turns the info rows into edit buttons and puts
	 * delete buttons on photos. The edit button sets it; cancel and a finished save clear it.
	 */
	private boolean editingProfile = false;
	/**
	 * Whether the info rows under the collapsible header are drawn; entering edit mode forces it
	 * on so the editable rows appear.
	 */
	private boolean showingInfoDetails = false;
	/**
	 * Built only by addProfileEditUsername in edit mode; saveEditProfile reads it, and the save
	 * button that calls saveEditProfile exists only in that same mode.
	 */
	private FCTextField usernameField;

	/**
	 * Options for the country dropdown, filled by getCountries; until that call returns the list
	 * is empty and country names show as "...".
	 */
	private List<FCButtonValue> countries = new ArrayList<>();

	/**
	 * Selects which photo tab is drawn and which list the positions used by likePhoto and
	 * removePhoto refer to.
	 */
	private boolean showPrivatePhotos = false;
	/**
	 * Refilled by loadPublicPhotos on each response; the position passed from getPhotosView
	 * indexes into this list.
	 */
	private List<FCProfilePhoto> publicPhotos = new ArrayList<>();
	/**
	 * Refilled by loadPrivatePhotos, in the same way as the public list.
	 */
	private List<FCProfilePhoto> privatePhotos = new ArrayList<>();

	/**
	 * Set by each getProfile response: it is true unless the reply carries a true "result", and
	 * while true loadView draws only the reload button.
	 */
	private boolean loadProfileError = false;

	public ProfileView(Context ctx, int screenWidth, int screenHeight, boolean isOther) {

		super(ctx, screenWidth, screenHeight, "");

		// Stored before initViewOnShow so that anything it runs already sees the right mode.
		this.isOther = isOther;

		initViewOnShow();

		// 10 dp of padding on all four sides of the table; taps on the table or the scroll view
		// dismiss the keyboard.
		table.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10));
		setKeyboardHideOn(table);
		setKeyboardHideOn(scrollView);
	}

	@Override
	protected void initView() {

		super.initView();

		// An empty stored id leaves userid at 0; any stored id that is not numeric makes
		// Integer.parseInt throw.
		if (!FCStorageService.get().userId().equals("")) {

			userid = Integer.parseInt(FCStorageService.get().userId());
		}

		// A "userid" view parameter wins over the stored id, which is how another user's profile
		// is opened; the cast expects a boxed Integer.
		if (getParameters() != null && getParameters().get("userid") != null) {

			userid = (int) getParameters().get("userid");
		}

		if (isOther) {

			// The sending view becomes this view's parent so that the back button returns to it;
			// an empty sender leaves the current parent.
			String sender = getSender();
			if (!sender.equals("")) {

				setParent(sender);
			}

			parentView.showBackButton();
		}
		else {

			parentView.hideBackButton();
		}

		// The three requests run at the same time. The first to answer triggers loadView while the
		// other data is still missing, so each add method must cope with a null or empty state.
		getProfile();
		getCountries();
		loadPublicPhotos();
	}

	@Override
	protected void viewWillAppear() {

		super.viewWillAppear();

		// The title is cleared here and filled with the username once getProfile succeeds.
		setTopTitle("");
		parentView.hideVipButton();
	}

	@Override
	protected void loadView() {

		// A full rebuild: every section is appended in order to an empty table.
		table.removeAllViews();

        // The city dropdown is a child of this view, not of the table, so clearing the table does
        // not remove it. It is removed here and added again by addProfileInfoDetails, which keeps
        // cityDropdownAdded in step with the real child.
        if (cityDropdownAdded) {

            removeView(cityDropdown);
            cityDropdownAdded = false;
        }

		// A failed fetch takes priority over an older profile still held. A banned profile shows
		// only its placeholder photo. A blacklisted profile keeps the photo, the intro with its
		// unblock link and the owner buttons, but hides the action bar, the info and the photos.
		if (loadProfileError) {

			addProfileError();
		}
		else if (profile != null) {

			if (!profile.isBanned()) {

				if (editingProfile) {

					addProfileEditUsername();
				}

				addProfilePhoto();
				addProfileIntro();

				if (isOther && !profile.isBlacklisted()) {

					addProfileButtons();
				}

				if (!isOther) {

					addEditProfileButtons();
				}

				if (!profile.isBlacklisted()) {

					addProfileInfo();
					if (showingInfoDetails) {

						addProfileInfoDetails();
					}

					addProfilePhotos();
					addProfilePhotosList();
				}
			}
			else {

				addProfilePhoto();
			}
		}
	}

	private void addProfileError() {

		// The box fills the view less its margins. For width 360 and height 640 it is 320 by 540,
		// and the 80-square reload button sits at (120, 230), centred.
		final int rl_width = width - 40;
		final int rl_height = height - 100;

		FCView rl = new FCView().frame(0, 0, rl_width, rl_height);

		int btn_top = (rl_height - 80)/2;
		int btn_left = (rl_width - 80)/2;

		FCIconButton reloadButton = new FCIconButton(0, Ionicons.Icon.ion_android_refresh, 50, FCColor.appColor).frame(btn_left, btn_top, 80, 80);
		reloadButton.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retries the fetch; the response calls loadView, which replaces this box when the
				// fetch succeeds.
				getProfile();
			}
		});
		rl.addView(reloadButton);

		//Set rl into table
		table.addView(rl);
	}

	/* ====== USERNAME ====== */

	private void addProfileEditUsername() {

		FCView rl = new FCView().frame(0,0,width,65);
		// The field is 60 high inside a 65-high container and starts with the current username.
		usernameField = new FCTextField("").frame(0,0,width,60).dark();
		usernameField.text(profile.getUsername());
		usernameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		usernameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Returning false lets the default editor action still run after the keyboard is
				// hidden.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyboard();
				}
				return false;
			}
		});
		setFieldFocus(usernameField);
		rl.addView(usernameField);

		table.addView(rl);
	}

	/* ====== PHOTO ====== */

	private void addProfilePhoto() {

		//View Container
		final FCView rl = new FCView();
		// The container width goes through dpToPx and its height wraps the image below it.
		rl.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(width), RelativeLayout.LayoutParams.WRAP_CONTENT));

		//ImageView
		final FCImageView imageView = new FCImageView();
		imageView.aspect(ImageView.ScaleType.CENTER_CROP);

		// A square of the full width gives the row a height before any image arrives.
		imageView.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(width), FCUtilities.dpToPx(width)));
		rl.addView(imageView);

		//Set rl into table
		table.addView(rl);

		//Set imageView
		if (profile.isPhotoOnline()) {

			// The Runnable is created and run at once on the calling thread, so it adds no
			// deferral; Picasso does its own asynchronous loading.
			new Runnable() {
				public void run() {
					// A target height of 0 makes Picasso scale the height in proportion to the
					// width-20 dp width. On success the square layout params give way to
					// match-parent width and wrap-content height, so the view takes the loaded
					// image's aspect ratio.
					picasso.load(profile.getPhoto())
							.placeholder(FCUtilities.placeholder(250))
							.resize(
									FCUtilities.dpToPx(width - 20),
									0
							)
							.into(imageView,
									new Callback() {
										@Override
										public void onSuccess() {

											RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
											imageView.setLayoutParams(lp);
										}

										@Override
										public void onError() {

										}
									}
							);
				}
			}.run();
		}
		else {

			// Here the photo is a local asset name: fetchProfile and the banned branch set it to
			// "noPhoto_" plus the sex, so this loads "common/noPhoto_<sex>.jpg" in a fixed square
			// of width-20 dp.
			imageView.image("common/" + profile.getPhoto() + ".jpg");
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(width - 20), FCUtilities.dpToPx(width - 20)));
		}
	}

	/* ====== PROFILE INTRO ====== */

	private void addProfileIntro() {

		int textWidth = 0;
		// For another user, 110 units on the right are kept for the block and report links: a
		// width of 360 gives 230 for text, and the links start at x 230.
		if (isOther) {

			textWidth = width - 20 - 110;
		}
		else {

			textWidth = width - 20;
		}

		//View Container
		FCView rl = new FCView().frame(0,10,width,65);

		//Age, Country, City
		Map<String, String>  replace = new HashMap<>();
		// The age fills the "age" placeholder of the translated text; the first row then joins it
		// with the city name and country code using commas.
		replace.put("age", "" + profile.getAge());
		String intro_row1 = FCTranslate.t("translate_profile_age", replace) + ", " + profile.getCityName() + ", " + profile.getCountryCode();
		FCTextView introRow1 = new FCTextView().frame(0,0,textWidth,22).text(intro_row1);
		rl.addView(introRow1);

		//Search Preferences
		String intro_row2 = FCTranslate.t("translate_reg_search") + " <b>" + FCProfileService.getSexPrefString(profile.getSexPreferences()) + "</b>";
		// Rendered as HTML so that the <b> tags make the preference text bold.
		FCTextView introRow2 = new FCTextView().frame(0,22,textWidth,40).line(1f, 1.1f).html(intro_row2);
		rl.addView(introRow2);

		if (isOther) {

			//Block/Unblock
			String btn_lock_text = FCTranslate.t("translate_profile_blockuser");
			// The label shows the action that applies now: unblock when the profile is already
			// blacklisted.
			if (profile.isBlacklisted()) {
				btn_lock_text = FCTranslate.t("translate_profile_unblockuser");
			}

			//Block button
			FCButton btn_block = new FCButton().frame(textWidth,0,110,22).text(btn_lock_text).textColor(FCColor.appColor).size(14).align(View.TEXT_ALIGNMENT_VIEW_END).bold();
			btn_block.click(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					blockUser();
				}
			});
			rl.addView(btn_block);

			//Report
			String btn_report_text = FCTranslate.t("translate_profile_user_reports");
			FCButton btn_report = new FCButton().frame(textWidth,22,110,35).text(btn_report_text).textColor(FCColor.appColor).size(14).align(View.TEXT_ALIGNMENT_VIEW_END).bold();
			btn_report.click(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					reportUser();
				}
			});
			rl.addView(btn_report);
		}

		//Set rl into table
		table.addView(rl);
	}

	private void blockUser() {

		// The flag is flipped before asking, so the alert body and, on confirm, the "action" sent
		// both describe the target state.
		profile.setBlacklisted(!profile.isBlacklisted());

		//Prepare alert
		String alert_title = FCTranslate.t("translate_profile_blockuser_titlealert");
		Map<String, String> replace = new HashMap<>();
		replace.put("username", profile.getUsername());
		String alert_body = FCTranslate.t("translate_profile_blockuser_bodyalert_block", replace);
		if (!profile.isBlacklisted()) {

			alert_body = FCTranslate.t("translate_profile_blockuser_bodyalert_unblock", replace);
		}

		//Show Alert
		FCAlert.showConfirmAlert(context, alert_title, alert_body, new FCCallbackListener<Boolean>() {
			@Override
			public void callback(Boolean response) {

				if (response) {

					// The feed text is picked from the flipped flag: blocked or unblocked.
					showFeed(FCTranslate.t(profile.isBlacklisted() ? "translate_feed_user_blocked" : "translate_feed_user_unlocked"));

					//API CALL
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("profileid", profile.getUserid());
					// true asks the server to block and false to unblock, matching the flipped
					// flag.
					jsonObject.addProperty("action", profile.isBlacklisted());

					// The response is used only to trigger a refetch; loadView then hides or
					// restores the action bar, the info and the photos from the server's blacklist
					// value.
					FCWebService.request("/send/blacklist", jsonObject, true, (result, error) -> {

						//Get profile again
						getProfile();
					});
				}
				else {

					// Nothing was sent: the flag goes back to the state shown.
					profile.setBlacklisted(!profile.isBlacklisted());
				}
			}
		});
	}

	private void reportUser() {

		List<FCButtonValue> buttons = new ArrayList<>();
		// The loop bounds fix exactly five reasons, read from translation keys ending in 1 to 5.
		for (int i=1;i<6;i++) {

			buttons.add(new FCButtonValue(FCTranslate.t("translate_profile_user_reports_choose" + i)));
		}

		Map<String, String> replace = new HashMap<>();
		replace.put("username", profile.getUsername());
		String dropdown_title = FCTranslate.t("translate_profile_user_reports_title", replace);
		// The callback gets the chosen reason as a string, which is sent as "report" before the
		// profile is fetched again.
		FCDropdownSingleCheck checkDropdown = new FCDropdownSingleCheck(dropdown_title, width, height - 100, 150, buttons, new FCCallbackListener<String>() {
			@Override
			public void callback(String response) {

				//Show Sending...
				showFeed(FCTranslate.t("translate_feed_report_sent"));

				//API CALL
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("profileid", profile.getUserid());
				jsonObject.addProperty("report", response);

				FCWebService.request("/reportuser", jsonObject, true, (result, error) -> {

					//Get profile again
					getProfile();
				});
			}
		});
		// Preselects the first reason when the dropdown opens.
		checkDropdown.setSelectedValue(buttons.get(0).getValue());
		addView(checkDropdown);
		checkDropdown.show();
	}

	/* ====== Profile action ====== */

	private void addProfileButtons() {

		//View Container
		FCView rl = new FCView().frame(0,0,width-20,80);

		//Action Box
		FCView actionBox = new FCView().frame(0,10,width-20,60).backgroundColor(FCColor.appColor).radius(4f);
		rl.addView(actionBox);

		// Four equal buttons across width-20: for width 360 each is 85 wide, starting at x 0, 85,
		// 170 and 255. The like icon is tagged "LIKE_ICON" and the friend icon "FRIEND_ICON" so
		// that actionLike and actionFriend can find and update them in place. The friend icon
		// shows an add icon for state 0, a person for state 1, and a clock otherwise.
		int boxWidth = ((width-20)/4);

		//Message
		actionBox.addView(getButton(0, boxWidth, Ionicons.Icon.ion_ios_chatbubble_outline, 25, "", "translate_message", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionMsg();
			}
		}));

		//Flirt
		actionBox.addView(getButton(boxWidth, boxWidth, Ionicons.Icon.ion_android_bar, 20, "", "translate_flirt", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionFlirt();
			}
		}));

		//Like
		actionBox.addView(getButton(boxWidth*2, boxWidth, profile.isFavorite() ? Ionicons.Icon.ion_ios_heart : Ionicons.Icon.ion_ios_heart_outline, 25, "LIKE_ICON", "translate_favorites", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionLike();
			}
		}));

		//Friend
		actionBox.addView(getButton(boxWidth*3, boxWidth, profile.getFriend() == 0 ? Ionicons.Icon.ion_ios_personadd_outline : profile.getFriend() == 1 ? Ionicons.Icon.ion_ios_person : Ionicons.Icon.ion_ios_time_outline, 20, "FRIEND_ICON", "translate_friends", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionFriend();
			}
		}));

		//Set rl into table
		table.addView(rl);
	}

	/**
	 * The width parameter hides the field of the same name. The result is a 60-high column: an
	 * 8-high transparent strip, the icon from 8 to 38 and the label from 37 to 60. All three share
	 * one listener, so a tap anywhere in the column fires it.
	 */
	private FCView getButton(int left_margin, int width, IIcon icon, int icon_size, String icon_tag, String translate_key, View.OnClickListener click) {
		//Button container
		FCView box = new FCView().frame(left_margin,0,width,60);

		//Click area above the icon
		FCButton icon_click = new FCButton().frame(0,0,width,8).backgroundColor(Color.TRANSPARENT);
		icon_click.click(click);
		box.addView(icon_click);

		//Icon
		FCIconButton icon_button = new FCIconButton(0, icon, icon_size, Color.WHITE).frame(0,8,width,30);
		icon_button.click(click);
		// An empty tag is passed for buttons that are never looked up again.
		icon_button.setTag(icon_tag);
		box.addView(icon_button);

		//Label
		FCButton label = new FCButton().frame(0,37,width,23).text(FCTranslate.t(translate_key)).align(View.TEXT_ALIGNMENT_CENTER).size(12).textColor(Color.WHITE);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.click(click);
		box.addView(label);

		return box;
	}

	private void actionMsg() {

		// The id is captured when the dialog opens, so the message goes to the profile shown at
		// that moment.
		final int userid 	= profile.getUserid();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(FCTranslate.t("translate_messages_newmex"));
		final EditText input = new EditText(context);
		input.setHint(FCTranslate.t("translate_messages_writemex"));
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		builder.setPositiveButton(FCTranslate.t("translate_send"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {

				// Trimmed first, so a blank or whitespace-only message sends nothing.
				String txt_msg = input.getText().toString().trim();
				if (!txt_msg.equals("")) {

					//API CALL
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("profileid", userid);
					jsonObject.addProperty("message", txt_msg);

					// The dialog is closed only after the response arrives; the "result" flag then
					// picks either the sent feed or a generic error alert.
					FCWebService.request("/messages/send", jsonObject, true, (result, error) -> {

						dialog.cancel();
						if (FCUtilities.getJsonBool(result, "result")) showFeed(FCTranslate.t("translate_message_sent"));
						else FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_generic"));
					});
				}
			}
		});
		builder.setNegativeButton(FCTranslate.t("translate_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	private void actionFlirt() {

		//Create dropdown for select flirt
		FCDropdownSingleCheck dropdownFlirt = FCProfileAction.actionFlirt(width, height - 100, profile, new FCCallbackListener<String>() {
			@Override
			public void callback(String flirt) {

				//Show Sent flirt
				showFeed(FCTranslate.t("translate_feed_flirt_sent"));
			}
		});
		addView(dropdownFlirt);
		// The first option is preselected only when options exist, so get(0) never runs on an
		// empty list.
		if (dropdownFlirt.getButtons().size() > 0) dropdownFlirt.setSelectedValue(dropdownFlirt.getButtons().get(0).getButtonValue().getValue());
		dropdownFlirt.show();
	}

	private void actionLike() {

		// FCProfileAction.actionLike returns the new favourite state, which is stored before the
		// feed text and icon are picked from it.
		profile.setFavorite(FCProfileAction.actionLike(profile));
		//Show like
		if (profile.isFavorite()) {

			showFeed(FCTranslate.t("translate_feed_favorite_added"));
		}
		else {

			showFeed(FCTranslate.t("translate_feed_favorite_deleted"));
		}
		//Refresh LikeIcon
		FCIconButton likeIcon = (FCIconButton) table.findViewWithTag("LIKE_ICON");
		likeIcon.setIcon(profile.isFavorite() ? Ionicons.Icon.ion_ios_heart : Ionicons.Icon.ion_ios_heart_outline);
	}

	private void actionFriend() {

		// The message is chosen from the state before the change: 0 means a request was sent, 1
		// means a friend was removed, and 2 means a pending invite was cancelled.
		if (profile.getFriend() == 0) {

			//Show Friendship invite
			showFeed(FCTranslate.t("translate_feed_friend_request_sent"));
		}
		else if (profile.getFriend() == 1) {

			//Show friendship removed
			showFeed(FCTranslate.t("translate_feed_friend_deleted"));
		}
		else if (profile.getFriend() == 2) {

			//Show canceled invitation to Friend
			showFeed(FCTranslate.t("translate_feed_friend_request_deleted"));
		}
		// The new friend state comes from FCProfileAction and then drives the icon: 0 shows the
		// add icon, 1 the person icon, and any other value the clock.
		profile.setFriend(FCProfileAction.actionFriend(profile));

		//Refresh FriendIcon
		FCIconButton friendIcon = (FCIconButton) table.findViewWithTag("FRIEND_ICON");
		friendIcon.setIcon((profile.getFriend() == 0 ? Ionicons.Icon.ion_ios_personadd_outline : profile.getFriend() == 1 ? Ionicons.Icon.ion_ios_person : Ionicons.Icon.ion_ios_time_outline));
	}

	/* ====== Edit profile buttons ====== */

	private void addEditProfileButtons() {

		// Two buttons with a gap: for width 360, btn_width is 165 and the second button starts at
		// 165+5+3 = 173, so it ends at 338, within the 340 row.
		int space = 5;
		//Calc button width (calc space width)
		int btn_width = ((width - 20) / 2) - space;

		//View Container
		FCView rl = new FCView().frame(0,10,width-20,75);

		if (!editingProfile) {

			//Edit Profile Button
			FCCustomButton btn_edit_profile = new FCCustomButton(Ionicons.Icon.ion_ios_compose, 5, FCColor.appColor, Color.WHITE, 5f)
					.frame(0,0,btn_width,45)
					.initText(FCTranslate.t("translate_profile_mod_profile"), View.TEXT_ALIGNMENT_CENTER);
			btn_edit_profile.click(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Entering edit mode also opens the details so that the editable rows are
					// visible straight away.
					editingProfile = true;
					showingInfoDetails = true;
					loadView();
				}
			});
			rl.addView(btn_edit_profile);

			//Upload Photo Button
			FCCustomButton btn_upload_new_photo = new FCCustomButton(Ionicons.Icon.ion_ios_plus, 5, Color.WHITE, FCColor.appColor, 5f, 2, FCColor.appColor)
					.frame(btn_width+space+3,0,btn_width,45)
					.initText(FCTranslate.t("translate_uploadphoto"), View.TEXT_ALIGNMENT_CENTER);
			btn_upload_new_photo.click(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hands the tab over to the photo upload activity.
					parentView.setActivity("photoupload");
				}
			});
			rl.addView(btn_upload_new_photo);
		}
		else {

			//Cancel Button
			FCCustomButton btn_cancel = new FCCustomButton(Ionicons.Icon.ion_android_cancel, 5, Color.WHITE, FCColor.appColor, 5f, 2, FCColor.appColor)
					.frame(0,0,btn_width,45)
					.initText(FCTranslate.t("translate_cancel"), View.TEXT_ALIGNMENT_CENTER);
			btn_cancel.click(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Cancel drops local edits by fetching the profile again; the response then
					// rebuilds the view in view mode.
					editingProfile = false;
					hideSoftKeyboard();
					getProfile();
					showFeed(FCTranslate.t("translate_feed_changes_canceled"));
				}
			});
			rl.addView(btn_cancel);

			//Save Button
			FCCustomButton btn_save_edit_profile = new FCCustomButton(Ionicons.Icon.ion_checkmark_circled, 5, FCColor.appColor, Color.WHITE, 5f)
					.frame(btn_width+space+3,0,btn_width,45)
					.initText(FCTranslate.t("translate_save"), View.TEXT_ALIGNMENT_CENTER);
			btn_save_edit_profile.click(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					saveEditProfile();
				}
			});
			rl.addView(btn_save_edit_profile);
		}

		//Set rl into table
		table.addView(rl);
	}

	/* ====== PROFILE INFO ====== */

	private void addProfileInfo() {

		int textWidth = width-20;

		//View Container
		FCView rl_profile_info = new FCView().frame(0,0,width,40);

		//More info button
		IIcon imgIcon = Ionicons.Icon.ion_ios_arrow_down;
		// The arrow points up while the details are open and down while they are closed.
		if (showingInfoDetails) {

			imgIcon = Ionicons.Icon.ion_ios_arrow_up;
		}

		FCCustomButton btn_more_info = new FCCustomButton(imgIcon, 6, Color.WHITE, FCColor.flatGray, 0f).frame(0,0,textWidth,40).initText(FCTranslate.t("translate_profile_infotext"), View.TEXT_ALIGNMENT_VIEW_START);
		btn_more_info.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleProfileInfoDetails();
			}
		});
		rl_profile_info.addView(btn_more_info);

		//Set rl into table
		table.addView(rl_profile_info);
	}

	private void addProfileInfoDetails() {

		FCView profile_info = new FCView().frame(0,0,width,RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Both lists have nine entries in the same order, so index i ties a title, its value and
		// its edit handling together.
		List<String> titles = getTitles();
		List<String> infos = getInfos();

		//Checking integrity...
		if (titles.size() > 0 && titles.size() == infos.size()) {

			for (int i=0;i<titles.size();i++) {

				// The country row (index 4) appears only while editing; in view mode the city row
				// already carries the country code.
				if (editingProfile || (!editingProfile && i != 4)) {

					TableRow mTrItemRow = addLeftRightView(titles.get(i), infos.get(i), i);
					table.addView(mTrItemRow);
				}
			}
		}

		//Set rl into table
		table.addView(profile_info);

        // cityDropdown is non-null only after an editing pass has built row 5. It is added to this
        // view once per rebuild and removed again at the start of loadView.
        if (!cityDropdownAdded && cityDropdown != null) {

            addView(cityDropdown);
            cityDropdownAdded = true;
        }
	}

	private TableRow addLeftRightView(String info_title, String info_value, final int i) {

		TableRow mTrItemRow = new TableRow(context);
		// Every info row carries the same tag.
		mTrItemRow.setTag("TR_PROFILE_INFO");
		mTrItemRow.setBackgroundColor(Color.WHITE);

		if (showingInfoDetails) {

			mTrItemRow.setVisibility(View.VISIBLE);
		}
		else {

			mTrItemRow.setVisibility(View.INVISIBLE);
		}

		mTrItemRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

		FCView profileInfo = new FCView();
		profileInfo.setLayoutParams(new TableRow.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		FCView rl_container = new FCView().frame(0,0,width,RelativeLayout.LayoutParams.WRAP_CONTENT);

		//View container
		int middleContainerWidth = (width-20)/2;

		//Title
		FCTextView infoTitle = new FCTextView().frame(0,0,middleContainerWidth,RelativeLayout.LayoutParams.WRAP_CONTENT).text(info_title);
		rl_container.addView(infoTitle);

		// Row 0, the user's own sex, never gets an edit button and falls through to plain text, as
		// in view mode.
		if (editingProfile && i != 0) {

			rl_container.setPadding(0,0,0,FCUtilities.dpToPx(5));

			if (i == 5) {

				// Each editing pass builds a new city button and dropdown; loadView has already
				// removed the previous dropdown. The dropdown's callback receives a list of the
				// form [id, name], stores it as actualCity and shows the name on the button.
				cityButton = new FCButton().frame(middleContainerWidth,0,middleContainerWidth,RelativeLayout.LayoutParams.WRAP_CONTENT).text(profile.getCityName()).backgroundColor(FCColor.appColor).textColor(Color.WHITE).radius(5f);
				cityButton.setPadding(FCUtilities.dpToPx(5),FCUtilities.dpToPx(5),FCUtilities.dpToPx(5),FCUtilities.dpToPx(5));

                cityDropdown = new FCDropdownCityField(context, width, height, 150, new ArrayList<>(), new FCCallbackListener<List<String>>() {
                    @Override
                    public void callback(List<String> actualCity) {

                        cityButton.text(actualCity.get(1));
                        ProfileView.this.actualCity = actualCity;
                        hideSoftKeyboard();
                    }
                }, new FCCallbackListener<Object>() {
                    @Override
                    public void callback(Object back) {

                        hideSoftKeyboard();
                    }
                });
                setFieldFocus(cityDropdown.cityField);

				cityButton.click(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The profile's current country code, which may have changed during this
						// edit, is handed to FCCountriesManager before the dropdown opens.
						FCCountriesManager.setMyCountry(profile.getCountryCode());
						cityDropdown.show();
                        // Preselects the city chosen or loaded earlier; after a country change
                        // actualCity is empty, so nothing is preselected.
                        if (actualCity.size() > 0) {

                            cityDropdown.setSelectedTitle(actualCity.get(1));
                        }
                        // The keyboard is hidden and then shown again, focused on the dropdown's
                        // city field.
                        hideSoftKeyboard();
						showSoftKeyboard(cityDropdown.cityField);
					}
				});
				rl_container.addView(cityButton);
			}
			else if (i == 4) {

				// Shows the country name looked up from countries, or "..." until that list
				// arrives.
				FCButton buttonCountry = new FCButton().frame(middleContainerWidth,0,middleContainerWidth,RelativeLayout.LayoutParams.WRAP_CONTENT).text(getCountryNameByCode(profile.getCountryCode())).backgroundColor(FCColor.appColor).textColor(Color.WHITE).radius(5f);
				buttonCountry.setPadding(FCUtilities.dpToPx(5),FCUtilities.dpToPx(5),FCUtilities.dpToPx(5),FCUtilities.dpToPx(5));
				buttonCountry.click(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						editProfileField(i);
					}
				});
				rl_container.addView(buttonCountry);
			}
			else {

				FCButton button = new FCButton().frame(middleContainerWidth,0,middleContainerWidth,RelativeLayout.LayoutParams.WRAP_CONTENT).text(info_value).backgroundColor(FCColor.appColor).textColor(Color.WHITE).radius(5f);
				button.setPadding(FCUtilities.dpToPx(5),FCUtilities.dpToPx(5),FCUtilities.dpToPx(5),FCUtilities.dpToPx(5));
				button.click(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						editProfileField(i);
					}
				});
				rl_container.addView(button);
			}
		}
		else {

			rl_container.setPadding(0,0,0,FCUtilities.dpToPx(4));
			rl_container.addView(new FCTextView().frame(middleContainerWidth,0,middleContainerWidth,RelativeLayout.LayoutParams.WRAP_CONTENT).text(info_value));
		}

		//Add container
		profileInfo.addView(rl_container);

		//Put on Row
		mTrItemRow.addView(profileInfo);
		return mTrItemRow;
	}

	private void editProfileField(int i) {

		// Same indexes as getTitles. Index 0 has no branch, and index 5 is handled by the city
		// dropdown, so neither does anything here.
		String title = getTitles().get(i);

		if (i == 1) {

			//Looking for...
			addMultipleDropdown(title, FCProfileInfo.getLookingFor(), profile.getSexPreferences(), new FCCallbackListener<List<String>>() {
				@Override
				public void callback(List<String> selectedLookingFor) {

					profile.setSexPreferences(selectedLookingFor);
					loadView();
				}
			});
		}
		else if (i == 2) {

			//Interests
			addMultipleDropdown(title, FCProfileInfo.getInterests(), profile.getInterests(), new FCCallbackListener<List<String>>() {
				@Override
				public void callback(List<String> selectedInterests) {

					profile.setInterests(selectedInterests);
					loadView();
				}
			});
		}
		else if (i == 3) {

			//Age
			addDropdown(title, FCAge.getAges(), "" + profile.getAge(), new FCCallbackListener<String>() {
				@Override
				public void callback(String selectedAge) {

					// The chosen value is parsed as an int, so the values returned by
					// FCAge.getAges must be numeric.
					profile.setAge(Integer.parseInt(selectedAge));
					loadView();
				}
			});
		}
		else if (i == 6) {

			//Sentimental Status
			addDropdown(title, FCProfileInfo.getStatus(), profile.getSentimentalStatus(), new FCCallbackListener<String>() {
				@Override
				public void callback(String selectedStatus) {

					profile.setSentimentalStatus(selectedStatus);
					loadView();
				}
			});
		}
		else if (i == 7) {

			//Orientation
			addDropdown(title, FCProfileInfo.getSexualOrientation(), "" + profile.getSexualOrientation(), new FCCallbackListener<String>() {
				@Override
				public void callback(String selectedOrientation) {

					// Orientation is kept as an int on the profile but passes through the dropdown
					// as a string, both in and out.
					profile.setSexualOrientation(Integer.parseInt(selectedOrientation));
					loadView();
				}
			});
		}
		else if (i == 8) {

			//Play level
			addMultipleDropdown(title, FCProfileInfo.getPlayLevel(), profile.getPlayLevel(), new FCCallbackListener<List<String>>() {
				@Override
				public void callback(List<String> selectedPlayLevel) {

					profile.setPlayLevel(selectedPlayLevel);
					loadView();
				}
			});
		}
		else if (i == 4) {

			//Country Code
			addDropdown(title, countries, profile.getCountryCode(), new FCCallbackListener<String>() {
				@Override
				public void callback(String selectedCountryCode) {

					// Changing the country clears the city id, the name and actualCity so that a
					// city from the old country is not saved with the new one. resetCity relies on
					// the cityDropdown and cityButton built for row 5 in this same editing pass.
					profile.setCountryCode(selectedCountryCode);
					profile.setCityName("");
					profile.setCityId("");
                    actualCity.clear();
                    resetCity();
					loadView();
				}
			});
		}
	}

	private void resetCity() {

        // Clears the dropdown's selection and puts the now-empty city name on the button.
        cityDropdown.resetSelection(true);
        cityButton.text(profile.getCityName());
        actualCity.clear();
    }

	/**
	 * A single-choice dropdown laid over the table as a child of this view, opened on the current
	 * value; the callback gets the chosen value as a string.
	 */
	private void addDropdown(String title, List<FCButtonValue> buttons, String selectedValue, final FCCallbackListener<String> callback) {

		//Prepare buttons
		FCDropdownSingleCheck checkDropdown = new FCDropdownSingleCheck(title, width, height - 100, 150, buttons, callback, true);
		addView(checkDropdown);
		checkDropdown.setSelectedValue(selectedValue);
		checkDropdown.show();
	}

	/**
	 * Like addDropdown, but it starts with every current value checked and returns the full list
	 * of chosen values.
	 */
	private void addMultipleDropdown(String title, List<FCButtonValue> buttons, List<String> selectedValues, final FCCallbackListener<List<String>> callback) {

		//Prepare buttons
		FCDropdownMultiCheck multiCheckDropdown = new FCDropdownMultiCheck(title, width, height - 100, 150, buttons, callback);
		addView(multiCheckDropdown);
		multiCheckDropdown.setSelectedValues(selectedValues);
		multiCheckDropdown.show();
	}

	/**
	 * Flips the details flag; the rebuild adds or drops the rows and turns the arrow.
	 */
	private void toggleProfileInfoDetails() {

		showingInfoDetails = !showingInfoDetails;

		loadView();
	}

	/**
	 * The order is fixed, because addProfileInfoDetails, addLeftRightView and editProfileField all
	 * refer to rows by index.
	 */
	private List<String> getTitles() {

		List<String> titles = new ArrayList<>();
		titles.add(FCTranslate.t("translate_iam"));
		titles.add(FCTranslate.t("translate_reg_search"));
		titles.add(FCTranslate.t("translate_profile_interests"));
		titles.add(FCTranslate.t("translate_age"));
		titles.add(FCTranslate.t("translate_country"));
		titles.add(FCTranslate.t("translate_cityzip"));
		titles.add(FCTranslate.t("translate_sentimentalStatus"));
		titles.add(FCTranslate.t("translate_sexualOrientation"));
		titles.add(FCTranslate.t("translate_playLevel"));

		return titles;
	}

	private List<String> getInfos() {

		List<String> infos = new ArrayList<>();
		// Single values are wrapped in one-element lists because these helpers take lists; the
		// double-brace form creates an anonymous subclass for each call.
		infos.add(FCProfileService.getSexString(new ArrayList<String>() {{add(profile.getSex());}}));
		infos.add(FCProfileService.getSexPrefString(profile.getSexPreferences()));
		infos.add(FCProfileService.getInterestsString(profile.getInterests()));
		infos.add("" + profile.getAge());
		infos.add(profile.getCountryCode());
		// While editing, the city row shows only the name because the country has its own row; in
		// view mode the country code is added after a comma.
		if (editingProfile) {

			infos.add(profile.getCityName());
		}
		else {

			infos.add(profile.getCityName() + ", " + profile.getCountryCode());
		}
		infos.add(FCProfileService.getSentimentalStatusString(new ArrayList<String>() {{add(profile.getSentimentalStatus());}}));
		infos.add(FCProfileService.getSexualOrientationString(new ArrayList<Object>() {{add("" +profile.getSexualOrientation());}}));
		infos.add(FCProfileService.getPlayLevelString(profile.getPlayLevel()));

		return infos;
	}

	/* ====== GET PROFILE ====== */

	final void getProfile() {

		// The loading indicator stays until the response arrives, whatever it contains.
		showLoading();

		//API CALL
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("profileid", userid);

		//Webcall
		FCWebService.request("/profile", jsonObject, true, (result, error) -> {

			hideLoading();

			// The fetch counts as an error until a true "result" proves otherwise.
			loadProfileError = true;

			//Get Result
			if (result != null && FCUtilities.getJsonBool(result, "result")) {

				loadProfileError = false;
				if (!FCUtilities.getJsonBool(result, "banned")) {

					// A missing or JSON-null "isBacklist" counts as not blacklisted.
					fetchProfile(result.get("profile").getAsJsonObject(), result.get("isBacklist") != null && !result.get("isBacklist").isJsonNull() ? result.get("isBacklist").getAsBoolean() : false);
				}
				else {

					JsonObject profile = result.get("profile").getAsJsonObject();

					String username = FCUtilities.getJsonString(profile, "username");
					String sex = FCUtilities.getJsonString(profile, "sex");

					// A banned profile keeps only its username, sex, banned flag and local
					// placeholder photo; loadView then draws just the photo.
					this.profile = new FCUserProfile(0, "", false, false);
					this.profile.setUsername(username);
					this.profile.setSex(sex);
					this.profile.setBanned(true);
					this.profile.setPhoto("noPhoto_" + sex);
					this.profile.setPhotoOnline(false);
				}

				// The title is set only while one of the profile views is current, so a late
				// response does not retitle another tab. This reads the profile field, not the
				// local JSON object of the branch above.
				if (parentView.actualViewName.equals("profile") || parentView.actualViewName.equals("otherprofile")) {

					setTopTitle(profile.getUsername());
				}
			}

			// Runs for every response, failures included, so that either the error box or the
			// refreshed profile appears.
			loadView();
		});
	}

	private void fetchProfile(JsonObject mProfile, boolean isBlacklisted) {

		int mUserid 						= FCUtilities.getJsonInt(mProfile, "userid");
		String mUsername 					= FCUtilities.getJsonString(mProfile, "username");
		int mAge 							= FCUtilities.getJsonInt(mProfile, "age");
		String mSex 						= FCUtilities.getJsonString(mProfile, "sex");
		String mCityId 						= FCUtilities.getJsonString(mProfile, "cityId");
		String mCityName 					= FCUtilities.getJsonString(mProfile, "cityName");
		boolean mIsOnline 					= FCUtilities.getJsonBool(mProfile, "isOnline");
		boolean mFavorite 					= FCUtilities.getJsonBool(mProfile, "favorite");
		int mFriend 						= FCUtilities.getJsonInt(mProfile, "friend");
		// Defaults to the local placeholder. A non-empty "photo" replaces it with a remote address
		// built from FCConfig.APP_DOMAIN, FCConfig.DOMAIN and the relative path the server sends.
		String mPhoto						= "noPhoto_" + mSex;
		boolean mIsPhotoOnline 				= false;
		if (!FCUtilities.getJsonString(mProfile, "photo").equals("")) {

			mPhoto = "http://www." + FCConfig.APP_DOMAIN +  FCConfig.DOMAIN + FCUtilities.getJsonString(mProfile, "photo");
			mIsPhotoOnline = true;
		}
		String mShard 						= FCUtilities.getJsonString(mProfile, "shard");
		String mBirthday 					= FCUtilities.getJsonString(mProfile, "birthday");
		String mLocale 						= FCUtilities.getJsonString(mProfile, "locale");

		profile = new FCUserProfile(mUserid, mUsername, mAge, mSex, mShard, mCityName, mCityId, mPhoto, mIsPhotoOnline, mIsOnline, mFavorite, mFriend, false, 0, mBirthday, mLocale);
		profile.setBlacklisted(isBlacklisted);
		profile.setCountryCode(FCUtilities.getJsonString(mProfile, "countryCode"));
		profile.setSexualOrientation(FCUtilities.getJsonInt(mProfile, "sexualOrientation"));
		profile.setSexPreferences(FCUtilities.getJsonStringArray(mProfile, "sexPreferences"));
		profile.setSentimentalStatus(FCUtilities.getJsonString(mProfile, "sentimentalStatus"));
		profile.setInterests(FCUtilities.getJsonStringArray(mProfile, "interests"));
		profile.setPlayLevel(FCUtilities.getJsonStringArray(mProfile, "playLevel"));

		//Reset actual city
        actualCity = new ArrayList<>();
        // actualCity is reset to [cityId, cityName] on every fetch. Discarded edits therefore do
        // not linger, and the size check in saveEditProfile passes with the loaded city.
        actualCity.add(mCityId);
        actualCity.add(mCityName);
	}

	private void saveEditProfile() {

		// An empty username does nothing at all: no error and no request.
		String username = usernameField.getText().toString();
		if (!username.equals("")) {

			// 1 means valid, 2 a bad length and 3 bad characters; any other code falls through
			// without any response on screen.
			int isValidUsername = FCUtilities.isValidUsername(username);

			if (isValidUsername == 2) {

				usernameField.error();
				FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_username_length"));
			}
			else if (isValidUsername == 3) {

				usernameField.error();
				FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_username_chars"));
			}
			else if (isValidUsername == 1) {

				usernameField.dark();
				hideSoftKeyboard();

				// The current advanced search is copied into a new object, replacing the city with
				// the chosen one and the country, sex filter and orientation with the profile's
				// new values. It is stored before the request, so it holds even if the server then
				// rejects the edit.
				FCAdvancedSearch savedAdvancedSearch = new FCAdvancedSearch();
				FCAdvancedSearch actualAdvancedSearch = FCAdvancedSearchService.get();
				savedAdvancedSearch.setId(actualAdvancedSearch.getId());
				savedAdvancedSearch.setAgeFrom(actualAdvancedSearch.getAgeFrom());
				savedAdvancedSearch.setAgeTo(actualAdvancedSearch.getAgeTo());
				savedAdvancedSearch.setCityName(actualAdvancedSearch.getCityName());
				savedAdvancedSearch.setIdCity(actualAdvancedSearch.getIdCity());
				//actualCity
                if (actualCity.size() > 1) {

                    savedAdvancedSearch.setIdCity(actualCity.get(0));
                    savedAdvancedSearch.setCityName(actualCity.get(1));
                }
				savedAdvancedSearch.setCountryCode(profile.getCountryCode());
				savedAdvancedSearch.setOnline(actualAdvancedSearch.getOnline());
				savedAdvancedSearch.setHasPhoto(actualAdvancedSearch.getHasPhoto());
				savedAdvancedSearch.setPagination(actualAdvancedSearch.getPagination());
				JsonArray sexFrom = new JsonArray();
				// sexToNumber turns the preference strings into numbers, which are stored as a
				// JSON array.
				for (Integer number : FCProfileService.sexToNumber(profile.getSexPreferences())) {

					sexFrom.add(new JsonPrimitive(number));
				}
				savedAdvancedSearch.setSexFromArr(sexFrom);
				savedAdvancedSearch.setSexualOrientation(profile.getSexualOrientation());

				//Set to storage service
				FCStorageService.get().setAdvancedSearch(savedAdvancedSearch);
				FCAdvancedSearchService.reset();

                //Check city
                if (actualCity.size() > 1) {

                    // The chosen city reaches the profile only here, just before it is serialised.
                    profile.setCityId(actualCity.get(0));
                    profile.setCityName(actualCity.get(1));
                }

                //Set Username
                profile.setUsername(username);

				//API CALL
				JsonObject jsonObject = profile.toJson();

                // Tells the server whether this edit is of the signed-in user's own profile.
                jsonObject.addProperty("isMyProfile", !isOther);

				showLoading();
				FCWebService.request("/profile/edit", jsonObject, true, (result, error) -> {

					App.print(result);

					// A null result only hides the loading indicator and leaves edit mode open.
					hideLoading();

					if (result != null) {

						if (FCUtilities.getJsonBool(result, "result")) {

							showFeed(FCTranslate.t("translate_feed_changes_saved"));

							//Reload profile edit views
							FCProfileService.profileEditedSearch = true;
							// These flags tell the search, advanced search and gallery views to
							// reload with the saved profile.
							FCProfileService.profileEditedAdvancedSearch = true;
							FCProfileService.profileEditedGallery = true;

							editingProfile = false;
							getProfile();
						}
						else {

							// A rejected "username" marks the field and keeps edit mode open. Any
							// other named field gets no response. A rejection with no field leaves
							// edit mode and refetches, which drops the local edits.
							String field = FCUtilities.getJsonString(result, "field");
							if (!field.equals("")) {

								if (field.equals("username")) {

									usernameField.error();
									FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_username_used"));
								}
							}
							else {

								editingProfile = false;
								getProfile();
							}
						}
					}
				});
			}
		}
	}

	/* === COUNTRIES === */

	private void getCountries() {

		FCCountriesManager.getCountries(new FCCallbackListener<List<FCButtonValue>>() {
			@Override
			public void callback(List<FCButtonValue> countries) {

				// Replaces the list and rebuilds so that the country button shows a real name
				// instead of "...".
				ProfileView.this.countries = countries;

				loadView();
			}
		});
	}

	private String getCountryNameByCode(String countryCode) {

		// A linear search by code; an unknown code, or a list that has not loaded yet, gives
		// "...".
		for (FCButtonValue countryButton : countries) {

			if (countryButton.getValue().equals(countryCode)) {

				return countryButton.getTitle();
			}
		}

		return "...";
	}

	/* PROFILE PHOTOS */

	private void addProfilePhotos() {

		//Prepare photos feed fields
		int contenitorWidth 		= width - 20;
		// The two tabs split the row in half: for width 360 the row is 340, and each half is 170,
		// with the private tab at x 170.
		int switchContenitorWidth 	= contenitorWidth / 2;
		int switchContenitorLeft 	= contenitorWidth / 2;

		FCView row = new FCView().frame(0, 20, contenitorWidth, 70);

		//Public photos
		FCIconButton photos = new FCIconButton(Color.WHITE, Ionicons.Icon.ion_ios_camera, 25, (showPrivatePhotos == false ? FCColor.appColor : FCColor.flatGray)).frame(0, 0, switchContenitorWidth, 40);
		photos.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPublicPhotos();
			}
		});
		row.addView(photos);
		if (!showPrivatePhotos) {

			// A 4-high underline from y 40 to 44 marks the active tab.
			FCView pubLine = new FCView().frame(0, 40, (width - 20)/2, 4);
			pubLine.backgroundColor(FCColor.appColor);
			row.addView(pubLine);
		}

		//Private photos
		FCIconButton locked = new FCIconButton(Color.WHITE, Ionicons.Icon.ion_ios_locked, 25, (showPrivatePhotos == true ? FCColor.appColor : FCColor.flatGray)).frame(switchContenitorLeft, 0, switchContenitorWidth, 40);
		locked.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPrivatePhotos();
			}
		});
		row.addView(locked);
		if (showPrivatePhotos) {

			FCView privateLine = new FCView().frame(switchContenitorLeft, 40, (width - 20)/2, 4);
			privateLine.backgroundColor(FCColor.appColor);
			row.addView(privateLine);
		}

		// A 1-high separator at y 44 spans both tabs, just below the active underline.
		FCView line = new FCView().frame(0, 44, contenitorWidth, 1);
		line.backgroundColor(FCColor.flatWhite);
		row.addView(line);

		//Set row into table
		table.addView(row);
	}

	private void showPublicPhotos() {

		showPrivatePhotos = false;

		// Draws the cached list at once; the refetch then calls loadView again with fresh data.
		loadView();
		loadPublicPhotos();
	}

	private void showPrivatePhotos() {

		showPrivatePhotos = true;

		loadView();
		loadPrivatePhotos();
	}

	/* PROFILE PHOTOS LIST */

	private void addProfilePhotosList() {

		// Nothing is added when the active list is empty.
		if (!showPrivatePhotos) {

			if (publicPhotos.size() > 0) {

				FCView publicPhotosView = getPhotosView(publicPhotos);
				table.addView(publicPhotosView);
			}
		}
		else {

			if (privatePhotos.size() > 0) {

				FCView privatePhotosView = getPhotosView(privatePhotos);
				table.addView(privatePhotosView);
			}
		}
	}

	private FCView getPhotosView(List<FCProfilePhoto> photosList) {

		int imageViewWidth = width - 20; //set to imageView width

		FCView photosView = new FCView().frame(0,0,imageViewWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Bottom padding of 55 dp on the whole list.
		photosView.setPadding(0,FCUtilities.dpToPx(10),0, FCUtilities.dpToPx(55));

		if (photosList.size() > 0) {

			for (int i=0;i<photosList.size();i++) {

				final FCProfilePhoto profilePhoto = photosList.get(i);

				FCView viewPadding = new FCView();
				// A half-transparent spacer with no content, placed after each image.
				viewPadding.setAlpha(0.5f);
				viewPadding.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(imageViewWidth), RelativeLayout.LayoutParams.WRAP_CONTENT));

				//ImageView
				final FCImageView photoImage = new FCImageView().frame(0,0,imageViewWidth,imageViewWidth).aspect(ImageView.ScaleType.CENTER_CROP);
				// The image's bottom padding matches footerHeight (55 dp).
				photoImage.setPadding(0,0,0, FCUtilities.dpToPx(55));

				photosView.addView(photoImage);

				if (!profilePhoto.getUrl().equals("")) {

					// Same loading pattern as the profile photo: the height scales with the width,
					// then the view wraps the loaded image.
					new Runnable() {
						public void run() {
							picasso.load(profilePhoto.getUrl())
									.placeholder(FCUtilities.placeholder(250))
									.resize(
											FCUtilities.dpToPx(imageViewWidth),
											0
									)
									.into(photoImage,
											new Callback() {
												@Override
												public void onSuccess() {

													photoImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
												}

												@Override
												public void onError() {

												}
											}
									);
						}
					}.run();
				}

				photosView.addView(viewPadding);

				if (editingProfile) {

					//Close
					FCIconButton IV_close = new FCIconButton(FCColor.alphaBlack(120), Ionicons.Icon.ion_ios_close_empty, 20, Color.WHITE).frame(imageViewWidth-50, 0, 50, 50);
					// The index is captured per loop pass. Because removePhoto works from the
					// index and not the photo, it checks bounds again against the current list.
					final int photoPosition = i;
					IV_close.click(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							removePhoto(photoPosition);
						}
					});
					photosView.addView(IV_close);
				}

				int footerHeight = FCUtilities.dpToPx(55);

				//Footer
				final RelativeLayout footer = new RelativeLayout(context);
				// A null listener still makes the footer clickable, so a tap on it is taken and does
				// nothing; only the like icon and count respond.
				footer.setOnClickListener(null);
				RelativeLayout.LayoutParams layoutFooter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
				layoutFooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				footer.setLayoutParams(layoutFooter);

				FCView footerBack = new FCView().frame(0, 0, imageViewWidth, footerHeight).backgroundColor(Color.WHITE);
				footer.addView(footerBack);

				//Footer Title
				FCTextView footerTitle = new FCTextView();
				footer.addView(footerTitle
						.frame(10,5,imageViewWidth-100,25)
						.text(profilePhoto.getTitle())
						.size(13)
						.gravity(Gravity.CENTER_VERTICAL)
				);

				//Like Text
				final int photoPosition = i;
				View.OnClickListener likeClick = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						likePhoto(photoPosition);
					}
				};

				// Read from the active list by i; this is the same list the caller passed in as
				// photosList.
				FontAwesome.Icon likeIcon = ((!showPrivatePhotos ? publicPhotos : privatePhotos).get(i).isLiked() ? FontAwesome.Icon.faw_heart : FontAwesome.Icon.faw_heart_o);
				FCIconButton likeIconBtn = new FCIconButton(Color.WHITE, likeIcon, 25, FCColor.appColor).frame(imageViewWidth-100,5, 35, 35);
				likeIconBtn.click(likeClick);
				footer.addView(likeIconBtn);

				int likesNumber = (!showPrivatePhotos ? publicPhotos : privatePhotos).get(i).getLikes();
				// Shows the count followed by the translated word, for example "4 " plus the like
				// text.
				FCButton footerLikes = new FCButton().frame(imageViewWidth-65,5,55,35)
						.text(likesNumber + " " + FCTranslate.t("translate_like"))
						.textColor(FCColor.appColor)
						.size(13);
				footerLikes.setGravity(Gravity.CENTER_VERTICAL);
				footerLikes.click(likeClick);
				footer.addView(footerLikes);

				//Add footer
				photosView.addView(footer);
			}
		}

		return photosView;
	}

	private void removePhoto(int idx) {

		// The list may have been refilled between drawing and the tap, so the index is checked
		// first.
		if ((!showPrivatePhotos ? publicPhotos : privatePhotos).size() > idx) {

			final FCProfilePhoto photo = (!showPrivatePhotos ? publicPhotos : privatePhotos).get(idx);

			//API CALL
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("mediaId", photo.getMediaId());
			// Sends the negation of the photo's approved flag along with its media id.
			jsonObject.addProperty("isApproving", !photo.isApproved());

			// Either outcome reloads the active list, whose response rebuilds the view.
			FCWebService.request("/profile/deletephoto", jsonObject, true, (result, error) -> {

				if (FCUtilities.getJsonBool(result, "result")) showFeed(FCTranslate.t("translate_feed_photo_deleted"));
				else FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_generic"));

				if (!showPrivatePhotos) {

					loadPublicPhotos();
				}
				else {

					loadPrivatePhotos();
				}
			});
		}
	}

	private void likePhoto(int position) {

		if ((!showPrivatePhotos ? publicPhotos : privatePhotos).size() > position) {

			// The like is toggled locally before the request: a photo not yet liked with 4 likes
			// becomes liked with 5, and a second tap brings it back to 4.
			if (!showPrivatePhotos) {

				publicPhotos.get(position).setLiked(!publicPhotos.get(position).isLiked());

				int likes = publicPhotos.get(position).isLiked() ? publicPhotos.get(position).getLikes() + 1 : publicPhotos.get(position).getLikes() - 1;
				publicPhotos.get(position).setLikes(likes);

				actionLikePhoto(publicPhotos.get(position));
			}
			else {

				privatePhotos.get(position).setLiked(!privatePhotos.get(position).isLiked());

				int likes = privatePhotos.get(position).isLiked() ? privatePhotos.get(position).getLikes() + 1 : privatePhotos.get(position).getLikes() - 1;
				privatePhotos.get(position).setLikes(likes);

				actionLikePhoto(privatePhotos.get(position));
			}

			// Rebuilds at once with the local count; the request's response is only printed, so
			// the local state is not corrected afterwards.
			loadView();
		}
	}

	private void actionLikePhoto(final FCProfilePhoto photo) {

		//API CALL
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("mediaId", photo.getMediaId());
		jsonObject.addProperty("shard", photo.getShard());
		// action is the new liked state, sent with the photo's media id and shard.
		jsonObject.addProperty("action", photo.isLiked());

		FCWebService.request("/photo/like", jsonObject, true, (result, error) -> App.print(result));
	}

	/* ==== PUBLIC PHOTOS ==== */

	private void loadPublicPhotos() {

		//API CALL
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("profileid", userid);

		// The list is cleared on any response, but loadView runs only when "result" is true.
		FCWebService.request("/profile/photos", jsonObject, true, (result, error) -> {

			//Empty list before fetch
			publicPhotos.clear();

			//Get Result
			if (result != null && FCUtilities.getJsonBool(result, "result")) {

				//Get photos
				if (result.get("photos") != null && !result.get("photos").isJsonNull() && result.get("photos").isJsonArray()) {

					JsonArray photosArray = result.get("photos").getAsJsonArray();
					if (photosArray.size() > 0) {

						for (int i=0;i<photosArray.size();i++) {

							FCProfilePhoto profilePhoto = fetchPhoto(photosArray.get(i).getAsJsonObject());
							publicPhotos.add(profilePhoto);
						}
					}
				}

				//Reload
				loadView();
			}
		});
	}

	private void loadPrivatePhotos() {

		//API CALL
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("profileid", userid);

		// Same flow as loadPublicPhotos, for the private endpoint and list.
		FCWebService.request("/profile/privatephotos", jsonObject, true, (result, error) -> {

			//Empty list before fetch
			privatePhotos.clear();

			//Get Result
			if (result != null && FCUtilities.getJsonBool(result, "result")) {

				//Get photos
				if (result.get("photos") != null && !result.get("photos").isJsonNull() && result.get("photos").isJsonArray()) {

					JsonArray photosArray = result.get("photos").getAsJsonArray();
					if (photosArray.size() > 0) {

						for (int i=0;i<photosArray.size();i++) {

							FCProfilePhoto profilePhoto = fetchPhoto(photosArray.get(i).getAsJsonObject());
							privatePhotos.add(profilePhoto);
						}
					}
				}

				//Reload
				loadView();
			}
		});
	}

	/**
	 * Copies the photo's JSON fields, each read through FCUtilities, into a new FCProfilePhoto.
	 */
	private FCProfilePhoto fetchPhoto(JsonObject photo) {

		int photoMediaId = FCUtilities.getJsonInt(photo, "mediaId");
		String photoUrl = FCUtilities.getJsonString(photo, "url");
		boolean photoApproved = FCUtilities.getJsonBool(photo, "approved");
		boolean photoAnonymous = FCUtilities.getJsonBool(photo, "anonymous");
		boolean photoIsLiked = FCUtilities.getJsonBool(photo, "isLiked");
		int photoLikes = FCUtilities.getJsonInt(photo, "likes");
		boolean photoIsProfile = FCUtilities.getJsonBool(photo, "isProfile");
		String photoShard = FCUtilities.getJsonString(photo, "shard");
		String photoTitle = FCUtilities.getJsonString(photo, "title");
		String photoDescription = FCUtilities.getJsonString(photo, "description");

		return new FCProfilePhoto(photoMediaId, photoUrl, photoApproved, photoAnonymous, photoIsLiked, photoLikes, photoIsProfile, photoShard, photoTitle, photoDescription);
	}

    /* ==== ADDITIONAL ==== */

    private FCButton cityButton;
    /**
     * Rebuilt on each editing pass for row 5, and added to this view rather than to the table.
     */
    private FCDropdownCityField cityDropdown;
    /**
     * True while cityDropdown is a child of this view; addProfileInfoDetails sets it and loadView
     * clears it.
     */
    private boolean cityDropdownAdded = false;
    /**
     * Either empty or [cityId, cityName]; it is filled by fetchProfile and the city dropdown's
     * callback, and emptied by a country change.
     */
    private List<String> actualCity = new ArrayList<>();
}
