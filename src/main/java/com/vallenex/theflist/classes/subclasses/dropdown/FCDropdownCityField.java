/*
 * Shows a modal city picker: a dimmed backdrop and a white card holding a title, a search field, a
 * scrolling list of cities, and Cancel and Send buttons. Each edit runs textChanged, which asks
 * the /autocompletecity web service and rebuilds the rows from the reply through updateCityList
 * and initDropdown. A choice is passed to the callback and the view is hidden when the user taps a
 * row, presses Send with a row selected, or presses Done while exactly one city is listed. These
 * paths share the buttons list, citiesList and selected, and every rebuild replaces the rows.
 */
package com.vallenex.theflist.classes.subclasses.dropdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.R;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCScrollView;
import com.vallenex.theflist.classes.subclasses.FCTextField;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.classes.subclasses.view.FCViewLinear;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCCountriesManager;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class FCDropdownCityField extends FCDropdown {
    /**
     * Rows of the current list; initButtons replaces this list on every rebuild.
     */
    private List<FCDropdownButton> buttons;
    private FCScrollView scrollView;
    private int buttonHeight;
    /**
     * The row chosen last, or null after resetSelection.
     */
    private FCDropdownButton selected;
    private FCTextView topTitle;
    private int alertWidth;
    private FCCallbackListener<List<String>> listener;
    /**
     * Each entry is [idCity, cityName, regionId], taken from the latest accepted reply.
     */
    private List<List<String>> citiesList;
    /**
     * Cast from the constructor's context, so that context must be an FCLinearActivity or the cast
     * throws ClassCastException.
     */
    private FCLinearActivity activity;
    private List<String> actualCity;

    public FCTextField cityField;

    /**
     * close runs after Cancel and after Send, but not after a row tap or Done.
     */
    public FCDropdownCityField(Context context, int deviceWidth, int deviceHeight, int margin, List<FCButtonValue> array,
                               FCCallbackListener<List<String>> callback, FCCallbackListener<Object> close) {
        super();
        buttons = new ArrayList<>();
        citiesList = new ArrayList<>();
        actualCity = new ArrayList<>();
        buttonHeight = 50;
        alertWidth = 0;
        activity = (FCLinearActivity) context;
        listener = callback;
        String placeholderText = FCTranslate.t("translate_insert") + "...";
        initBackgroundView();
        // Narrow screens (under 400 dp) get half the side margin.
        if (deviceWidth < 400) {
            margin = margin / 2;
        }
        // With deviceWidth 360 and margin 40, margin becomes 20 and alertWidth 340. With
        // deviceHeight 800, h = 550 and y = 125 - 50 = 75, which places the card 50 dp above
        // centre.
        alertWidth = deviceWidth - margin;
        int h = deviceHeight - 250;
        int y = ((deviceHeight - h) / 2) - 50;
        // x = margin / 2 centres the card, because its width is deviceWidth - margin.
        FCView alert = new FCView().frame(margin / 2, y, alertWidth, h).backgroundColor(Color.WHITE).radius(10);
        this.addView(alert);
        //Scroll
        scrollView = new FCScrollView().frame(0, 105, alertWidth, h - 100 - 55);
        scrollView.setVerticalScrollBarEnabled(true);
        // initDropdown reads scrollView and alertWidth, so both must be set before this call.
        initDropdown(array);
        alert.addView(scrollView);
        cityField = new FCTextField(context, placeholderText).frame(10, 50, alertWidth - 20, 55).dark().fixed();
        cityField.setPaddings(0, FCUtilities.dpToPx(5),0,0);
        cityField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneButton();
                }
                return false;
            }
        });
        cityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alert.addView(cityField);

        int y1 = h - 50;
        // Returns true to consume touches on the title and dividers, so those touches are not
        // passed on to the views beneath them.
        View.OnTouchListener trash = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        //Top division
        FCView divisionTop = new FCView().frame(0, 50, alertWidth, 1).backgroundColor(FCColor.flatGray);
        divisionTop.setOnTouchListener(trash);
        alert.addView(divisionTop);
        //Lower division
        FCView divisionLower = new FCView().frame(0, y1, alertWidth, 1).backgroundColor(FCColor.flatGray);
        divisionLower.setOnTouchListener(trash);
        alert.addView(divisionLower);
        //Top Title
        int w = alertWidth / 2;
        topTitle = new FCTextView().frame(0, 0, alertWidth, 50).align(View.TEXT_ALIGNMENT_CENTER).size(15f).text(placeholderText).textColor(FCColor.flatBlack);
        topTitle.setLineSpacing(1f, 1.1f);
        topTitle.setGravity(Gravity.CENTER_VERTICAL);
        topTitle.backgroundColor(Color.TRANSPARENT);
        topTitle.setOnTouchListener(trash);
        alert.addView(topTitle);
        //Left Button
        FCButton leftButton = new FCButton().frame(0, y1, w, 50).text(FCTranslate.t("translate_cancel")).textColor(FCColor.flatBlue);
        leftButton.click(new View.OnClickListener() {
            public void onClick(View v) {
                hide(true);
                close.callback(null);
            }
        });
        alert.addView(leftButton);
        alert.addView(new FCView().frame(w, y1, 1, 50).backgroundColor(FCColor.flatGray));
        //Right button
        FCButton rightButton = new FCButton().frame(w, y1, w, 50).text(FCTranslate.t("translate_send")).textColor(FCColor.flatBlue).bold();
        rightButton.click(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing until a row is selected. The city is sent as [value, title], then
                // close runs.
                if (selected != null) {
                    hide(false);
                    List<String> toSend = new ArrayList<>();
                    toSend.add(selected.getButtonValue().getValue());
                    toSend.add(selected.getButtonValue().getTitle());
                    hide(false);
                    callback.callback(toSend);
                    close.callback(null);
                }
            }
        });
        alert.addView(rightButton);
        // Starts hidden with nothing selected. show makes it visible and focuses the search field.
        hide(true);
    }

    /**
     * Queries only when FCUtilities.isCity accepts the text. A reply is ignored unless "result" is
     * true, "cities" is an array and the field still holds the searched text.
     */
    private void textChanged(String text) {
        if (FCUtilities.isCity(text)) {
            actualCity.clear();
            JsonObject params = new JsonObject();
            // The search is limited to the country that FCCountriesManager reports.
            params.addProperty("countryCode", FCCountriesManager.getMyCountry());
            params.addProperty("search", text);
            // The reply arrives later. Checking the field's current text keeps a late reply for an
            // earlier keystroke from replacing the rows for a newer one.
            FCWebService.request("/autocompletecity", params, true, (jsonObject, o) -> {
                App.print(jsonObject);
                if (jsonObject != null && FCUtilities.getJsonBool(jsonObject, "result") &&
                        jsonObject.get("cities") != null && jsonObject.get("cities").isJsonArray() &&
                        text.equals(cityField.getText().toString())) {
                    JsonArray jsonArray = jsonObject.get("cities").getAsJsonArray();
                    // citiesList is cleared only when a reply is accepted, so the earlier rows
                    // stay until then.
                    citiesList.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject cityObject = jsonArray.get(i).getAsJsonObject();
                        // Builds [idCity, cityName, regionId], the layout that doneButton sends
                        // whole.
                        List<String> cityArr = new ArrayList<>();
                        cityArr.add(cityObject.get("idCity").getAsString());
                        cityArr.add(cityObject.get("cityName").getAsString());
                        cityArr.add(cityObject.get("regionId").getAsString());
                        citiesList.add(cityArr);
                    }
                    updateCityList();
                }
            });
        }
    }

    /**
     * Acts only when exactly one city is listed. It marks that row and sends the full
     * three-element entry [idCity, cityName, regionId], while a row tap sends [value, title].
     * close is not called here.
     */
    private void doneButton() {
        if (citiesList.size() == 1 && buttons.size() == 1) {
            resetSelection(false);
            setSelected(buttons.get(0));
            listener.callback(citiesList.get(0));
            hide(false);
        }
    }

    /**
     * Turns each entry into an option titled with cityName and valued with idCity. regionId does
     * not reach the rows.
     */
    private void updateCityList() {
        List<FCButtonValue> list = new ArrayList<>();
        for (int i = 0; i < citiesList.size(); i++) {
            List<String> city = citiesList.get(i);
            list.add(new FCButtonValue(city.get(1), city.get(0)));
        }
        initDropdown(list);
    }

    public void setTitle(String title) {
        topTitle.text(title);
    }

    /**
     * Swaps fresh, unmarked rows into the scroll view. The selected field is left as it was.
     */
    public void initDropdown(List<FCButtonValue> values) {
        FCViewLinear linear = initButtons(alertWidth, values);
        scrollView.removeAllViews();
        scrollView.addView(linear);
    }

    @Override
    public void hide(boolean deselect) {
        if (deselect) {
            resetSelection(false);
        }
        this.setVisibility(INVISIBLE);
        if (activity != null) {
            activity.hideSoftKeyboard();
            if (cityField != null) {
                activity.hideSoftKeyboard(cityField);
            }
        }
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
        cityField.requestFocus();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBackgroundView() {
        FCView backgroundView = new FCView().frame(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
        backgroundView.setId(R.id.dropdown_background_black);
        this.addView(backgroundView);
        backgroundView.setClickable(false);
        backgroundView.setOnClickListener(null);
        backgroundView.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.dropdown_background_black) {
                hide(true);
            }
            return false;
        });
    }

    /**
     * Each row is rowWidth wide and buttonHeight (50) tall.
     */
    private FCViewLinear initButtons(int rowWidth, List<FCButtonValue> values) {
        this.buttons = new ArrayList<>();
        FCViewLinear view = new FCViewLinear();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < values.size(); i++) {
            FCButtonValue buttonVal = values.get(i);
            FCDropdownButton button = new FCDropdownButton().frame(0, 0, rowWidth, buttonHeight)
                    .text(buttonVal.getTitle());
            if (button.selected) {
                button.addIcon();
            }
            button.setValue(buttonVal.getValue());
            button.setButtonValue(buttonVal);
            button.click(getOnClickListener());
            this.buttons.add(button);
            view.addView(button);
        }
        return view;
    }

    /**
     * A row tap clears all marks, marks the tapped row, hides the picker without deselecting and
     * sends [value, title]. It does not call close.
     */
    View.OnClickListener getOnClickListener() {
        return (v) -> {
            resetSelection(false);
            FCDropdownButton button = (FCDropdownButton) v;
            setSelected(button);
            List<String> toSend = new ArrayList<>();
            toSend.add(button.getButtonValue().getValue());
            toSend.add(button.getButtonValue().getTitle());
            hide(false);
            listener.callback(toSend);
        };
    }

    @Override
    public void resetSelection() {
        resetSelection(false);
    }

    /**
     * With erase true, the rows are replaced by an empty list and the search field is cleared.
     * With erase false, the rows stay and only their checkmarks are removed.
     */
    public void resetSelection(boolean erase) {
        selected = null;
        if (erase) {
            initDropdown(new ArrayList<>());
            cityField.text("");
        } else {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setSelected(false);
            }
        }
    }

    /**
     * Compares titles after lower-casing both sides. If several rows match, each one is marked and
     * selected ends as the last match.
     */
    public void setSelectedTitle(String title) {
        resetSelection(false);
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getButtonValue().getTitle().toLowerCase()
                    .equals(title.toLowerCase())) {
                setSelected(buttons.get(i));
            }
        }
    }

    /**
     * Ignores null. Otherwise it records the row and shows its checkmark without clearing other
     * rows, so callers reset first.
     */
    public void setSelected(FCDropdownButton button) {
        if (button != null) {
            selected = button;
            button.setSelected(true);
        }
    }

    public FCDropdownButton getSelected() {
        return selected;
    }
}
