/*
 * Builds a scrollable sign-up form from stacked sections: social buttons, gender, looking-for,
 * age, country, city, email, password, terms and the submit button. Each add method appends one
 * section to views (and its popup to dropdowns) while adding its height to totHeight. createView
 * must run after all of them, because it reads those lists, cityDropdown and totHeight. Edits to
 * the fields call checkFields, which enables the button only when four conditions hold. register
 * then posts the form to /signup and, on success, stores the account and opens the tab bar. The
 * country list loads after the view exists and refreshes the country selector.
 */
package com.vallenex.theflist.views.loginregister.register;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.R;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCScrollView;
import com.vallenex.theflist.classes.subclasses.FCTextField;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.dropdown.FCButtonValue;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdown;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownCityField;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.vallenex.theflist.classes.subclasses.dropdown.FCSelectButton;
import com.vallenex.theflist.classes.subclasses.multicheck.FCCheckButton;
import com.vallenex.theflist.classes.subclasses.multicheck.FCMultiCheck;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearch;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearchService;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.storage.FCStorageSharedPref;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAge;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCCountriesManager;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.views.loginregister.FCSocialView;
import com.vallenex.theflist.views.loginregister.FCSocialViewType;
import com.vallenex.theflist.views.loginregister.terms.TermsActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FCLinearActivity, whose addView, presentNew, keyboard helpers and getWidth/getHeight are
 * used throughout to place sections and navigate.
 */
public class RegisterActivity extends FCLinearActivity {

	/**
	 * Sections in top-to-bottom order; createView adds them to scrollLayout in exactly this order.
	 */
	private List<FCView> views=new ArrayList<FCView>();
	/**
	 * Popups that createView adds above the scroll view; cityDropdown is not in this list and is
	 * added separately.
	 */
	private List<FCDropdown> dropdowns=new ArrayList<FCDropdown>();

	protected LinearLayout scrollLayout;
	protected FCScrollView scrollView;
	private int screenWidth;
	private int screenHeight;

	private FCButton registerButton;
	private FCMultiCheck lookingFor;
	private FCTextField emailField;
	private FCTextField passwordField;
	private FCSelectButton countryButton;
	private FCTextField cityField;
	private FCButtonValue countryValue=null;
	private FCDropdownCityField cityDropdown;
	/**
	 * Starts empty; addCountryField inserts a "..." placeholder, and the getCountries callback
	 * replaces the whole list.
	 */
	private List<FCButtonValue> countries=new ArrayList<FCButtonValue>();
	/**
	 * Result of the city popup: index 0 is sent as idCity and index 1 is shown and sent as
	 * cityName. Only a size above 1 counts as a chosen city.
	 */
	private List<String> actualCity=new ArrayList<String>();
	/**
	 * Mirrors the button state so register can ignore clicks while a request is running.
	 */
	private boolean registerEnabled=false;
	/**
	 * Running sum of section heights and margins, used as the background height. Example: a 20
	 * margin, a 230 social block and 45 for gender give 295 before looking-for starts.
	 */
	private int totHeight=0;

	/*SEX*/
	private FCDropdownSingleCheck iamDropdown;
	/**
	 * Filled with the first gender option on first build; the gender popup callback replaces it.
	 */
	private FCButtonValue iamValue;

	/*AGE*/
	private FCDropdownSingleCheck ageDropdown;
	/**
	 * Defaults to the first entry of FCAge.getAges; its value is parsed as an int when posting.
	 */
	private FCButtonValue ageValue;

	private FCDropdownSingleCheck countryDropdown;

	/*BEFORE LOAD*/
	@Override
	protected void beforeLoad() {
		super.beforeLoad();
		// HIDE STATUSBAR
		hideStatusBar();
	}
	/*BEFORE LOAD END*/

	/*ON CREATE*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SET TITLE
		setTitle(FCTranslate.t("translate_registration"));

		// Read before any section is built, since every section width is derived from screenWidth.
		screenWidth=getWidth();
		screenHeight=getHeight();

		//FIELDS ADD
		addSocial();
		// The call order below fixes the vertical order of the form and the order in which
		// totHeight grows.
		addIam();
		addLookingFor();
		addAge();
		addCountryField();
		addCityField();
		addEmailField();
		addPasswordField();
		addTerms();
		addButton();

		// CREATE VIEW
		createView();

		// GET COUNTRIES
		FCCountriesManager.forceOnlineReload();
		// Runs after createView, because the callback ends in updateCountryField, which touches
		// countryButton and countryDropdown.
		getCountries();

	}
	/*ON CREATE END*/

	/*CREATE VIEW*/
	private void createView() {

		RelativeLayout.LayoutParams mainParam=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

		// SCROLLVIEW
		scrollView=new FCScrollView().frame(0,0,FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		scrollView.setScrollContainer(false);
		// With FOCUS_BEFORE_DESCENDANTS and focusable set, the scroll view can take focus itself
		// before any of its fields.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setFocusable(true);

		// MAIN LAYOUT
		RelativeLayout mainView=new RelativeLayout(this);
		mainView.setLayoutParams(mainParam);


		LinearLayout.LayoutParams linearParam=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		scrollLayout=new LinearLayout(this);
		scrollLayout.setLayoutParams(linearParam);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);

		// BACKGROUND
		FCImageView bg=new FCImageView().frame(0,0,screenWidth,totHeight);
		bg.image(FCUtilities.getImage("index/register-bg.jpg"));
		bg.aspect(ImageView.ScaleType.CENTER_CROP);
		// The background sits in mainView rather than in the scroll view, so it stays in place
		// while the form scrolls.
		mainView.addView(bg);

		scrollView.addView(scrollLayout);

		for(FCView v:views){
			scrollLayout.addView(v);
		}

		// mainView is added first so the scroll view draws over the background.
		this.addView(mainView);
		this.addView(scrollView);

		// ADD DROPDOWNS
		for(FCDropdown dd:dropdowns){
			// Added after the scroll view so the popups appear on top of the form.
			this.addView(dd);
		}

		// The city popup is added last, above every other popup.
		this.addView(cityDropdown);

		// SET MAIN VIEWS FOR KEYBOARD HIDE
		setKeyboardHideOn(scrollView);
		setKeyboardHideOn(scrollLayout);

	}
	/*CREATE VIEW END*/

	/*ADD SOCIAL*/
	private void addSocial(){
		int marginX=20;
		// The top margin is added before the social view is created, so it receives y = 20.
		totHeight+=marginX;

		/*SOCIAL*/
		FCSocialView social=new FCSocialView(this,marginX,totHeight,(screenWidth-(marginX*2)),FCSocialViewType.REGISTER);
		// The wrapper is 30 taller than the social content, leaving space below it. For example, a
		// height of 200 becomes 230.
		FCView main=new FCView().frame(0,0,screenWidth,(social.height + 30));
		main.addView(social);
		views.add(main);

		// SUM HEIGHT
		totHeight+=main.height;
	}
	/*ADD SOCIAL END*/

	/*ADD IAM*/
	private void addIam(){
		// No top margin is added here, so the gender row sits directly under the social block.
		int marginX=20;
		int contentWidth=(screenWidth-(marginX*2));

		FCView main=new FCView().frame(marginX,0,contentWidth,45);
		FCTextView gender=new FCTextView().frame(0,0,90,40).text(FCTranslate.t("translate_iam")).gravity(Gravity.CENTER_VERTICAL);
		main.addView(gender);

		// ARRAY
		final List<FCButtonValue> genderValues=new ArrayList<FCButtonValue>();
		genderValues.add(new FCButtonValue(FCTranslate.t("translate_man"),"m"));
		genderValues.add(new FCButtonValue(FCTranslate.t("translate_woman"),"f"));
		genderValues.add(new FCButtonValue(FCTranslate.t("translate_couple"),"c"));

		// DEFAULT VALUE
		if(iamValue==null)iamValue=genderValues.get(0);

		// POPUP
		final FCSelectButton iamBtn=new FCSelectButton(FCColor.appColor,Color.WHITE).frame(90,0,120,40).text(iamValue.getTitle());
		iamBtn.getButton().radius(6);
		iamDropdown=new FCDropdownSingleCheck(FCTranslate.t("translate_iam"),screenWidth,screenHeight,200,genderValues,new FCCallbackListener<String>() {
			@Override
			public void callback(String output) {
				iamBtn.setText(output);
				// Reads the value from the popup's current selection; the callback argument only
				// carries the title.
				iamValue=iamDropdown.getSelected().getButtonValue();
			}
		});
		iamBtn.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iamDropdown.show();
				// The popup is shown first and then marked with the current value, so it reopens
				// on the last choice.
				iamDropdown.setSelectedValue(iamValue.getValue());

				// HIDE KEYBOARD
				hideSoftKeyboard();
			}
		});
		main.addView(iamBtn);

		views.add(main);
		dropdowns.add(iamDropdown);
		totHeight+=main.height;

	}
	/*ADD IAM END*/

	/*ADD LOOKING FOR*/
	private void addLookingFor(){
		int marginX=20;
		int marginY=10;
		totHeight+=marginY;
		int contentWidth=(screenWidth-(marginX*2));

		// 30 for the title, 110 for the checks and 10 above and below: 160 in total, plus the 10
		// already added to totHeight.
		FCView main=new FCView().frame(marginX,0,contentWidth,30+110+(marginY*2));
		FCTextView title=new FCTextView().frame(0,0,250,30).text(FCTranslate.t("translate_reg_search"));
		main.addView(title);

		/*MULTI CHECK*/
		lookingFor=new FCMultiCheck().frame(0,30,contentWidth,110);
		lookingFor.add(FCTranslate.t("translate_men"),"m",false);
		// Women starts checked, so the looking-for condition in checkFields passes before the user
		// acts.
		lookingFor.add(FCTranslate.t("translate_women"),"f",true);
		lookingFor.add(FCTranslate.t("translate_couple"),"c",false);
		// Every toggle re-evaluates the form, so unchecking all options disables the button.
		lookingFor.onChange(() -> checkFields());
		main.addView(lookingFor);

		views.add(main);

		// SUM HEIGHT
		totHeight+=main.height;
	}
	/*ADD LOOKING FOR END*/

	/*ADD AGE*/
	private void addAge(){
		int marginX=20;
		int widthText=60;
		int widthSelect=70;
		int contentWidth=(screenWidth-(marginX*2));

		FCView main=new FCView().frame(marginX,0,contentWidth,45);

		// CHECK LENGTH TEXT
		String textEta=FCTranslate.t("translate_age");
		// Longer labels get a wider column, and the select button moves right with it. A 7-letter
		// label gets 100, and 8 or more letters get 120.
		if(textEta.length() > 6) widthText+=40;
		if(textEta.length() > 7) widthText+=20;

		// LABEL
		FCTextView ageLabel=new FCTextView().frame(0,0,widthText,40).text(textEta);
		ageLabel.gravity(Gravity.CENTER_VERTICAL);
		ageLabel.line(1f,1.1f);
		main.addView(ageLabel);

		// ARRAY
		List<FCButtonValue> ageValues=FCAge.getAges();
		if(ageValue==null)ageValue=ageValues.get(0);

		// DROPDOWN
		final FCSelectButton ageBtn=new FCSelectButton(FCColor.appColor,Color.WHITE).frame(widthText,0,widthSelect,40).text(ageValue.getTitle());
		ageBtn.getButton().radius(6);
		ageDropdown=new FCDropdownSingleCheck(FCTranslate.t("translate_age"),screenWidth,screenHeight,200,ageValues,new FCCallbackListener<String>() {
			@Override
			public void callback(String output) {
				ageBtn.setText(output);
				ageValue=ageDropdown.getSelected().getButtonValue();
			}
		});
		ageBtn.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ageDropdown.show();
				ageDropdown.setSelectedValue(ageValue.getValue());

				// HIDE KEYBOARD
				hideSoftKeyboard();

			}
		});
		main.addView(ageBtn);

		views.add(main);
		dropdowns.add(ageDropdown);
		totHeight+=main.height;
	}
	/*ADD AGE END*/

	/*ADD EMAIL FIELD*/
	private void addEmailField(){
		int marginX=20;
		int marginY=10;
		totHeight+=marginY;
		int contentWidth=(screenWidth-(marginX*2));

		// The section is 70 tall. The field at y 20 overlaps the 25-tall title by 5.
		FCView main=new FCView().frame(marginX,0,contentWidth,95-25);
		FCTextView emailTitle=new FCTextView().frame(0,0,contentWidth,25).line(1f,1.2f).text(FCTranslate.t("translate_email"));
		main.addView(emailTitle);
		this.emailField=new FCTextField(this,FCTranslate.t("translate_example_mail")).frame(0,20,contentWidth,45).dark().email().fixed();
		// Applies the shared focus colouring; the else branch below clears focus so that colouring
		// is removed.
		initFieldFocus(emailField);	// FOCUS COLOR

		// FOCUS

		this.emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (view.hasFocus()) {

					showSoftKeyboard(view);
					// Scrolls so the field sits 290 dp (converted to pixels) below the top of the
					// visible area, which keeps it above the keyboard. The password section uses
					// 260.
					scrollView.scrollTo(0,main.getTop() - FCUtilities.dpToPx(290));		// SCROLL HEIGHT FOR KEYBOARD
				}
				else{
					view.clearFocus();	// FOCUS COLOR
				}
			}
		});

		// Re-checks on every keystroke, so the button state follows the text as it is typed.
		this.emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// CHECK FIELDS
				checkFields();
			}

			@Override
			public void afterTextChanged(Editable editable) { }
		});

		main.addView(emailField);
		views.add(main);

		totHeight+=main.height;
	}
	/*ADD EMAIL FIELD END*/

	/*ADD PASSWORD FIELD*/
	private void addPasswordField(){
		int marginX=20;
		int marginY=10;
		totHeight+=marginY;
		int contentWidth=(screenWidth-(marginX*2));

		FCView main=new FCView().frame(marginX,0,contentWidth,95);
		FCTextView passTitle=new FCTextView().frame(0,0,contentWidth,25).text(FCTranslate.t("translate_password"));
		main.addView(passTitle);
		// The password field is 60 tall, unlike the 45 of the email and city fields, and fills the
		// 95-tall section under its title.
		this.passwordField=new FCTextField(this,FCTranslate.t("translate_insert")+"...").frame(0,20,contentWidth,60).dark().password().fixed();
		initFieldFocus(passwordField);

		// Turns the keyboard action key into Done, which the listener below handles by closing the
		// keyboard.
		this.passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyboard();
					hideSoftKeyboard(passwordField);
				}
				// Returning false marks the action as not consumed, so the default Done handling
				// still runs.
				return false;
			}
		});

		this.passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// CHECK FIELDS
				checkFields();
			}

			@Override
			public void afterTextChanged(Editable editable) { }
		});
		this.passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (view.hasFocus()) {

					showSoftKeyboard(view);
					// Same focus handling as email, but with a 260 dp offset for this lower field.
					scrollView.scrollTo(0,main.getTop() - FCUtilities.dpToPx(260));		// SCROLL HEIGHT FOR KEYBOARD
				}
				else{
					view.clearFocus();	// FOCUS COLOR
				}
			}
		});

		main.addView(passwordField);
		views.add(main);

		totHeight+=main.height;
	}
	/*ADD PASSWORD FIELD END*/

	/*ADD COUNTY FIELD*/
	private void addCountryField(){
		int marginX=20;
		int marginY=10;
		totHeight+=marginY;
		int contentWidth=(screenWidth-(marginX*2));

		FCView main=new FCView().frame(marginX,0,contentWidth,75);
		FCTextView countryTitle=new FCTextView().frame(0,0,contentWidth,25).text(FCTranslate.t("translate_country"));
		main.addView(countryTitle);

		// COUNTRIES
		if(countries.size()==0){
			countries.add(new FCButtonValue("..."));
		}

		// FETCH CNTRY
		if(countries.size() > 1 && !FCCountriesManager.getMyCountry().equals(""))for(FCButtonValue btn:countries){if(btn.getValue().equals(FCCountriesManager.getMyCountry())){countryValue=btn;break;}}else countryValue=countries.get(0);

		countryButton=new FCSelectButton().frame(0,20,contentWidth,40).text(countryValue.getTitle()).underline();
		// Stays disabled until updateCountryField receives a list of more than one entry.
		countryButton.setEnabled(false);

		// Built on the current list; updateCountryField reloads the popup with the fetched
		// countries through initDropdown.
		countryDropdown=new FCDropdownSingleCheck(FCTranslate.t("translate_country"),getWidth(),getHeight(),150,countries,new FCCallbackListener<String>() {
			@Override
			public void callback(String output) {

				countryButton.setText(output);
				countryButton.setButtonValue(countryDropdown.getSelected().getButtonValue());
				countryValue=countryDropdown.getSelected().getButtonValue();

				// SET IN STORAGE
				FCAdvancedSearch settings=new FCAdvancedSearch();
				settings.setCountryCode(countryValue.getValue());
				FCStorageService.get().setAdvancedSearch(settings);

				// RESET ADV SEARCH
				FCAdvancedSearchService.reset();

				// CHANGE MY COUNTRY
				FCCountriesManager.setMyCountry(countryValue.getValue());

				// RESET CITY
				resetCity();

				// CHECK FIELDS
				checkFields();

			}
		});
		// Gives the country popup the fixed id dropdown_country.
		countryDropdown.setId(R.id.dropdown_country);
		countryButton.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countryDropdown.show();
				countryDropdown.setSelectedValue(countryValue.getValue());

				// HIDE KEYBOARD
				hideSoftKeyboard();
			}
		});
		main.addView(countryButton);

		views.add(main);
		dropdowns.add(countryDropdown);
		totHeight+=main.height;
	}

	/**
	 * Called with the fetched list. It picks the stored country when it appears in the list, and
	 * otherwise the first entry.
	 */
	private void updateCountryField(){
		if(countries.size()>0){

			// DEFAULT
			countryValue=countries.get(0);

			// ALREADY SET
			if(!FCCountriesManager.getMyCountry().equals("")) for(FCButtonValue btn:countries){if(btn.getValue().equals(FCCountriesManager.getMyCountry())){countryValue=btn;break;}}

			// UPDATE DROPDOWN
			countryDropdown.initDropdown(countries);

			// UPDATE UI
			countryButton.setText(countries.get(0).getTitle());
			// A single entry leaves nothing to choose, so the button stays disabled.
			if(countries.size()<=1)countryButton.setEnabled(false);
			else{
				countryButton.setEnabled(true);
			}
			countryButton.setButtonValue(countryValue);
			// The selected country's title overwrites the first-entry title set a few lines above.
			countryButton.setText(countryValue.getTitle());
		}
	}

	// GET COUNTRIES
	private void getCountries(){
		// run() is called directly, so the body runs at once on the calling thread. The callback
		// swaps in the new list and refreshes the selector.
		new Runnable(){
			@Override
			public void run() {
				FCCountriesManager.getCountries(new FCCallbackListener<List<FCButtonValue>>() {
					@Override
					public void callback(List<FCButtonValue> output) {
						countries=output;
						updateCountryField();
					}
				});
			}
		}.run();
	}
	/*ADD COUNTY FIELD END*/

	/*ADD CITY FIELD*/
	private void resetCity(){
		// After this, actualCity has size 0, so the city condition in checkFields fails.
		cityDropdown.resetSelection(true);
		cityField.text("");
		actualCity.clear();
	}

	private void addCityField(){
		int marginX=20;
		int marginY=10;
		totHeight+=marginY;
		int contentWidth=(screenWidth-(marginX*2));

		FCView main=new FCView().frame(marginX,0,contentWidth,75);
		FCTextView cityTitle=new FCTextView().frame(0,0,contentWidth,25).text(FCTranslate.t("translate_cityzip"));
		main.addView(cityTitle);

		// FIELD
		FCButton cityClick=new FCButton().frame(0,20,contentWidth,45).text("").backgroundColor(Color.TRANSPARENT);
		cityClick.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cityDropdown.show();
				// Marks the previous choice by its display name (index 1), but only when a city
				// has already been picked.
				if(actualCity.size() > 1) cityDropdown.setSelectedTitle(actualCity.get(1));

				// HIDE KEYBOARD
				hideSoftKeyboard();
				// The keyboard is shown for the popup's own search field, not for cityField, which
				// cannot take input.
				showSoftKeyboard(cityDropdown.cityField);
			}
		});
		// A display-only field: it is not focusable or clickable and has a character limit of 0.
		// Its text is set only from the popup result or by resetCity.
		this.cityField=new FCTextField(FCTranslate.t("translate_insert")+"...").frame(0,25,contentWidth,45).dark().fixed();
		cityField.setImeOptions(EditorInfo.IME_ACTION_NONE);
		cityField.setFocusable(false);
		cityField.setFocusableInTouchMode(false);
		cityField.setClickable(false);
		cityField.setMaxCharacters(0);
		initFieldFocus(cityField); 	// FOCUS COLOR
		main.addView(cityField);

		main.addView(cityClick);

		// The popup starts with an empty list. Its result list is stored whole in actualCity, with
		// index 1 shown in the field.
		cityDropdown=new FCDropdownCityField(this, getWidth(), getHeight(), 150, new ArrayList<>(), new FCCallbackListener<List<String>>() {
			@Override
			public void callback(List<String> output) {
				cityField.text(output.get(1));
				actualCity=output;

				// HIDE KEYBOARD
				hideSoftKeyboard();

				// ENABLE BUTTON
				checkFields();

			}
		}, new FCCallbackListener<Object>() {
			// The second callback only closes the keyboard.
			@Override
			public void callback(Object output) {
				hideSoftKeyboard();
			}
		});
		initFieldFocus(cityDropdown.cityField); 	// FOCUS COLOR

		views.add(main);

		totHeight+=main.height;
	}
	/*ADD CITY FIELD END*/

	/*TERMS*/
	private void addTerms(){
		int marginX=20;
		int marginY=10;
		int contentWidth=(screenWidth-(marginX*2));

		// The 110-tall block gets a top padding of marginY converted to pixels, so the terms text
		// sits below the password section.
		FCView main=new FCView().frame(marginX,0,contentWidth,marginY+100);
		main.setPadding(0, FCUtilities.dpToPx(marginY),0,0);
		FCButton terms=new FCButton().frame(0,0,contentWidth,marginY+100).size(13).html(FCTranslate.t("translate_reg_policy")).align(Gravity.RIGHT);
		terms.setLineSpacing(1f,1.2f);
		terms.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the policy text opens TermsActivity.
				presentNew(RegisterActivity.this, TermsActivity.class);
			}
		});
		main.addView(terms);
		views.add(main);
		totHeight+=main.height;
	}
	/*TERMS END*/

	/*ADD BUTTON*/
	private void addButton(){
		int marginX=20;
		totHeight+=30;
		int contentWidth=(screenWidth-(marginX*2));

		// The wrapper is 350 tall around a 45-tall button, leaving empty space at the end of the
		// scroll content.
		FCView main=new FCView().frame(marginX,0,contentWidth,350);
		String title=FCTranslate.t("translate_reg_regButtonTitle");
		registerButton=new FCButton().frame(0,0,contentWidth,45).backgroundColor(FCColor.appColor).textColor(Color.WHITE).text(title).radius(6);
		registerButton.click(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				register();
			}
		});
		main.addView(registerButton);

		// DISABLED
		enableButton(false);

		views.add(main);
		totHeight+=main.height;
	}

	// ENABLE BUTTON
	private void enableButton(boolean ok){
		// Does nothing until addButton has created the button. Otherwise it keeps registerEnabled,
		// the alpha and the enabled state in step; 0.5 alpha marks the button as disabled.
		if(registerButton!=null){
			if(ok){
				this.registerEnabled = true;
				this.registerButton.setAlpha(1F);
				this.registerButton.setEnabled(true);
			}else{
				this.registerEnabled = false;
				this.registerButton.setAlpha(.5F);
				this.registerButton.setEnabled(false);
			}
		}
	}

	// CHECK IF ALL FIELDS ARE COMPILED
	private void checkFields(){
		// Counts four independent conditions, and the button is enabled only when all four pass.
		int totCheck=0;

		// LOOKUNG FOR
		if(lookingFor!=null)if(lookingFor.totSelected() > 0)totCheck++;

		// EMAIL
		if(emailField!=null)if(!emailField.text().equals(""))if(emailField.text().length() > 3)totCheck++;

		// PASSWORD
		if(passwordField!=null)if(!passwordField.text().equals("")){
			String pass=passwordField.text();
			// The range is inclusive: 3 to 12 characters count, so a 13-character password keeps
			// the total at 3 and the button disabled.
			if(pass.length() >= 3 && pass.length() <= 12)totCheck++;
		}

		// CITY
		if(actualCity!=null)if(actualCity.size() > 1)totCheck++;

		// CHECK TOT
		enableButton((totCheck==4));

	}

	// REGISTER
	private void register(){
		// Ignores clicks while disabled. Disabling right away blocks a second submit until the
		// request ends.
		if(!registerEnabled)return;
		enableButton(false);

		// PARAMS
		String email=emailField.getText().toString().replace(" ","").trim();
		String password=passwordField.getText().toString();

		// EMPTY CHECK
		if(email.equals("")||email.length()<=0||password.equals("")||password.length()<=0){
			// An empty field just re-enables the button without any alert.
			enableButton(true);
		}else{

			// Repeats the 3–12 length rule and shows an alert instead of posting.
			if(password.length() < 3 || password.length() > 12){
				// LENGTH ALERT 3-12
				showPasswordLengthError();
			}else{

				// PARAMS
				JsonObject postData=new JsonObject();
				postData.addProperty("email",email);
				postData.addProperty("password",password);
				// Adds one flag per checked option. For example, men and women checked give
				// sexpref_m and sexpref_f set to true.
				if(lookingFor.totSelected() > 0)for(FCCheckButton btn:lookingFor.getBtns())if(btn.selected)postData.addProperty("sexpref_"+btn.getValue(),true);
				postData.addProperty("sexPreferences",lookingFor.joinSelected());
				if(iamValue!=null)postData.addProperty("sex",iamValue.getValue());
				// Integer.parseInt throws if the age value is not a whole number.
				if(ageValue!=null)postData.addProperty("age",Integer.parseInt(ageValue.getValue()));
				if(countryValue!=null)postData.addProperty("countryCode",countryValue.getValue());
				if(actualCity!=null)if(actualCity.size() > 1){
					postData.addProperty("idCity",actualCity.get(0));
					postData.addProperty("cityName",actualCity.get(1));
				}
				postData.addProperty("policy",true);
				postData.addProperty("os","android");
				postData.addProperty("locale", FCStorageService.get().userLang());
				postData.addProperty("idprov", 0);
				// idprov is first set to 0; addProperty replaces it with the stored value when
				// that value is not empty.
				if(!FCStorageService.get().idprov().equals(""))postData.addProperty("idprov",FCStorageService.get().idprov());

				// LOG WITHOUT PASSWORD
				JsonObject logData=postData.deepCopy();
				logData.remove("password");
				App.print(logData);

				// POST
				FCWebService.request("/signup",postData,false,true, (output, error) -> {
                    App.print(output);
                    if(output !=null){
                        // CHECK RESULT
                        if(FCUtilities.getJsonBool(output,"result")){
                            String userid=FCUtilities.getJsonString(output,"userid");
                            if(!userid.equals("")){

                                // RESET TABS
                                FCMessagesProvider.resetMessages();
                                FCActivitiesProvider.resetVisits();
                                FCActivitiesProvider.resetFavorites();
                                FCActivitiesProvider.resetFriendReqs();
                                FCActivitiesProvider.resetNotifications();
                                FCPayer.resetPayerCache();

                                // REF CODE
                                String refcode=FCUtilities.getJsonString(output,"refid");
                                // The storage writes for id, email, password and refid are posted
                                // to the UI thread.
                                runOnUiThread(() -> {
                                    FCStorageService.get().userId(userid);
                                    FCStorageService.get().userEmail(email);
                                    FCStorageService.get().userPass(password);
                                    FCStorageSharedPref.INSTANCE.set(App.context(),"refid",refcode);
                                });

                                /* PUSH SAVE TOKEN */
                                FCPushService.saveTokenAfterLogin();

                                // HIDE KEYBOARD
                                hideSoftKeyboard();

                                // UPDATE SETTINGS
                                FCStorageService.get().resetAdvancedSearch();

                                // SET UPDATE PUSH CHECK
                                FCTabBarManager.AFTER_REGISTER_NOTIFICATION_POPUP=true;

                                // GO TO DASHBOARD !!!
                                presentNew(RegisterActivity.this, FCTabBarManager.class);
                            }else showRegisterError("");
                        }else{
                            // A server error code becomes the translation key
                            // translate_error_<code in lowercase>. For example, "EMAIL_TAKEN"
                            // looks up translate_error_email_taken. Without a code the alert text
                            // is empty.
                            showRegisterError((output.get("error")!=null)?FCTranslate.t("translate_error_"+FCUtilities.getJsonString(output,"error").toLowerCase()):"");
                        }
                    }
                    // Runs after every response, including success and a null output. A null
                    // output re-enables the button without any alert.
                    enableButton(true);
                });
			}
		}
	}

	// PASSWORD ERROR
	private void showPasswordLengthError(){
		// Re-enables the button so the user can correct the password and try again.
		enableButton(true);
		FCAlert.showAlert(RegisterActivity.this, FCTranslate.t("translate_index_login_error_title"), FCTranslate.t("translate_index_login_error_password_short"));
	}

	// REGISTER SAVE ERROR
	private void showRegisterError(String error){
		// Re-enables the button before showing the error alert.
		enableButton(true);
		FCAlert.showAlert(RegisterActivity.this, FCTranslate.t("translate_error"), error);
	}
	/*ADD BUTTON END*/

	/*ON BACK PRESSED*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calls finish() explicitly after the default back handling.
		finish();
	}
	/*ON BACK PRESSED END*/

}
