/*
 * Single-select list drawn as a white panel over a translucent backdrop. The constructor builds
 * the backdrop, the panel with its scrolling rows, two dividers, a title and a cancel button, then
 * starts hidden, so show() must be called to display it. Every marking goes through select(),
 * which first unmarks all rows via resetSelection(), so at most one row is marked and the selected
 * field matches it. hide(true) clears the mark, while hide(false) keeps it for the next show().
 */
package com.vallenex.theflist.classes.subclasses.dropdown;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.vallenex.theflist.R;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCScrollView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.classes.subclasses.view.FCViewLinear;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-select list: tapping a row marks it, hides the list and calls back at once.
 */
public class FCDropdownSingleCheck extends FCDropdown {
    /**
     * Rows in the order of the values given; replaced, not cleared, by each initDropdown().
     */
    private List<FCDropdownButton> buttons;
    private FCScrollView scrollView;
    /**
     * Null whenever no row is marked.
     */
    private FCDropdownButton selected;
    private int alertWidth;
    private FCCallbackListener<String> callback;
    private boolean sendValue;

    /**
     * The callback receives the selected row's title.
     */
    public FCDropdownSingleCheck(String title, int deviceWidth, int deviceHeight, int margin, List<FCButtonValue> array, FCCallbackListener<String> callback) {
        this(title, deviceWidth, deviceHeight, margin, array, callback, false);
    }

    /**
     * With sendValue true the callback receives the selected row's value instead of its title.
     */
    public FCDropdownSingleCheck(String title, int deviceWidth, int deviceHeight, int margin, List<FCButtonValue> array, FCCallbackListener<String> callback, boolean sendValue) {
        super();
        buttons = new ArrayList<>();
        this.callback = callback;
        this.sendValue = sendValue;
        initBackgroundView();
        // On narrow screens the margin is halved, e.g. 40 becomes 20.
        if (deviceWidth < 400) {
            margin = margin / 2;
        }
        // The panel sits at margin / 2, so the gap is equal on both sides: width 360 and margin 40
        // give margin 20, alertWidth 340 and x 10.
        alertWidth = deviceWidth - margin;
        // For any height the top comes out at 95 dp: (deviceHeight - h) / 2 is always 125, minus
        // 30. A device height of 800 gives a panel 550 high.
        int h = deviceHeight - 250;
        int y = ((deviceHeight - h) / 2) - 30;
        FCView alert = new FCView().frame(margin / 2, y, alertWidth, h).backgroundColor(Color.WHITE).radius(10);
        this.addView(alert);
        //Scroll
        scrollView = new FCScrollView().frame(0, 50, alertWidth, h - 100);
        // This call needs scrollView, alertWidth, callback and sendValue, so it must stay after
        // they are set.
        initDropdown(array);
        alert.addView(scrollView);

        int y1 = h - 50;
        // Consuming the touch keeps taps on the title and dividers from falling through to the
        // backdrop beneath, which would hide the list.
        View.OnTouchListener trash = (v, event) -> true;
        //Top division
        FCView divisionTop = new FCView().frame(0, 50, alertWidth, 1).backgroundColor(FCColor.flatGray);
        divisionTop.setOnTouchListener(trash);
        alert.addView(divisionTop);
        //Lower division
        FCView divisionLower = new FCView().frame(0, y1, alertWidth, 1).backgroundColor(FCColor.flatGray);
        divisionLower.setOnTouchListener(trash);
        alert.addView(divisionLower);
        //Top Title
        FCTextView topTitle = new FCTextView().frame(0, 0, alertWidth, 50).align(View.TEXT_ALIGNMENT_CENTER).size(15f).text(title).textColor(FCColor.flatBlack);
        topTitle.setLineSpacing(1f, 1.1f);
        topTitle.setGravity(Gravity.CENTER_VERTICAL);
        topTitle.setOnTouchListener(trash);
        alert.addView(topTitle);
        //Cancel button, full width: it clears the mark before hiding.
        FCButton cancelButton = new FCButton().frame(0, y1, alertWidth, 50).text(FCTranslate.t("translate_cancel")).textColor(FCColor.flatBlue);
        cancelButton.click(v -> hide(true));
        alert.addView(cancelButton);
        // Starting hidden also leaves no row marked.
        hide(true);
    }

    /**
     * Rows are rebuilt, so the mark is lost.
     */
    public void initDropdown(List<FCButtonValue> values) {
        // A list taken earlier from getButtons() keeps the old rows.
        buttons = new ArrayList<>();
        selected = null;
        FCViewLinear linear = new FCViewLinear();
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (FCButtonValue buttonVal : values) {
            FCDropdownButton button = new FCDropdownButton().frame(0, 0, alertWidth, 50).text(buttonVal.getTitle());
            button.setValue(buttonVal.getValue());
            button.setButtonValue(buttonVal);
            // getSelected() is already this row when the callback runs.
            button.click(v -> {
                select(button);
                // hide(false) keeps the mark, so the row stays marked when the list is shown
                // again.
                hide(false);
                callback.callback(sendValue ? buttonVal.getValue() : buttonVal.getTitle());
            });
            buttons.add(button);
            linear.addView(button);
        }
        // A ScrollView holds one child, so the old row layout goes before the new one is added.
        scrollView.removeAllViews();
        scrollView.addView(linear);
    }

    @Override
    public void hide(boolean deselect) {
        if (deselect) {
            resetSelection();
        }
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    /**
     * Full-size translucent backdrop. Touching it hides the list and clears the mark. Returning
     * false leaves the touch unconsumed.
     */
    private void initBackgroundView() {
        FCView backgroundView = new FCView().frame(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
        backgroundView.setId(R.id.dropdown_background_black);
        this.addView(backgroundView);
        backgroundView.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.dropdown_background_black) {
                hide(true);
            }
            return false;
        });
    }

    @Override
    public void resetSelection() {
        // select() relies on this to unmark every other row before marking its own.
        selected = null;
        for (FCDropdownButton button : buttons) {
            button.setSelected(false);
        }
    }

    // Unmarks the others; null leaves nothing selected.
    private void select(FCDropdownButton button) {
        resetSelection();
        selected = button;
        if (button != null) {
            button.setSelected(true);
        }
    }

    /**
     * Value match ignores case. An unknown value leaves nothing selected.
     */
    public void setSelectedValue(String value) {
        FCDropdownButton match = null;
        for (FCDropdownButton button : buttons) {
            // No break: with duplicate values the last matching row wins.
            if (button.getValue().equalsIgnoreCase(value)) {
                match = button;
            }
        }
        select(match);
    }

    /**
     * Title match ignores case (button texts may be upper-cased). An unknown title leaves nothing
     * selected.
     */
    public void setSelectedTitle(String title) {
        FCDropdownButton match = null;
        for (FCDropdownButton button : buttons) {
            // As in setSelectedValue(), the last row with a matching title wins.
            if (button.getButtonValue().getTitle().equalsIgnoreCase(title)) {
                match = button;
            }
        }
        select(match);
    }

    public FCDropdownButton getSelected() {
        return selected;
    }

    public List<FCDropdownButton> getButtons() {
        // The live list, not a copy; it is replaced on the next initDropdown().
        return buttons;
    }
}
