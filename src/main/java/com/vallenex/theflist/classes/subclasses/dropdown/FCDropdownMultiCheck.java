/*
 * Shows a modal list in which several options can be checked at once, placed on a dimmed backdrop
 * with a title and Cancel and Send buttons. Each row tap toggles that row. Send hides the view,
 * keeps the marks and passes the checked rows' values to the callback. Cancel or a touch on the
 * backdrop hides the view and clears every mark. The rows' selected flags in the buttons list are
 * the only record of what is checked, and initDropdown replaces that list.
 */
package com.vallenex.theflist.classes.subclasses.dropdown;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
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

public class FCDropdownMultiCheck extends FCDropdown {
    /**
     * Current rows; their selected flags hold the checked state.
     */
    private List<FCDropdownButton> buttons;
    private FCScrollView scrollView;
    private int buttonHeight;
    private FCTextView topTitle;
    private int alertWidth;

    public FCDropdownMultiCheck(String placeholder, int deviceWidth, int deviceHeight, int margin, List<FCButtonValue> array, FCCallbackListener<List<String>> callback) {
        super();
        buttons = new ArrayList<>();
        buttonHeight = 50;
        alertWidth = 0;
        initBackgroundView();
        if (deviceWidth < 400) {
            margin = margin / 2;
        }
        // With deviceWidth 360 and margin 40, the margin is halved to 20, alertWidth = 340 and the
        // card starts at x 10.
        alertWidth = deviceWidth - margin;
        int h = deviceHeight - 250;
        // Shifted 30 dp above centre. With deviceHeight 800, h = 550 and y = 125 - 30 = 95.
        int y = ((deviceHeight - h) / 2) - 30;
        FCView alert = new FCView().frame(margin / 2, y, alertWidth, h).backgroundColor(Color.WHITE).radius(10);
        this.addView(alert);
        //Scroll
        scrollView = new FCScrollView().frame(0, 50, alertWidth, h - 100);
        // Needs scrollView and alertWidth to be set already.
        initDropdown(array);
        alert.addView(scrollView);

        int y1 = h - 50;
        // Consumes touches on the title and dividers so they are not passed on to the views
        // beneath.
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
        topTitle = new FCTextView().frame(0, 0, alertWidth, 50).align(View.TEXT_ALIGNMENT_CENTER).size(15f).text(placeholder).textColor(FCColor.flatBlack);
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
            }
        });
        alert.addView(leftButton);
        alert.addView(new FCView().frame(w, y1, 1, 50).backgroundColor(FCColor.flatGray));
        //Right button
        FCButton rightButton = new FCButton().frame(w, y1, w, 50).text(FCTranslate.t("translate_send")).textColor(FCColor.flatBlue).bold();
        rightButton.click(new View.OnClickListener() {
            public void onClick(View v) {
                // hide(false) keeps the marks, so getSelectedValuesArr still sees them.
                hide(false);
                callback.callback(getSelectedValuesArr());
            }
        });
        alert.addView(rightButton);
        // Starts hidden and unmarked until show is called.
        hide(true);
    }

    public void setTitle(String title) {
        topTitle.text(title);
    }

    /**
     * Rebuilds the rows and swaps them into the scroll view. To restore marks, call
     * setSelectedValues afterwards.
     */
    public void initDropdown(List<FCButtonValue> values) {
        FCViewLinear linear = initButtons(alertWidth, values);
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
     * A touch on the translucent full-screen backdrop hides the picker and clears the marks.
     * Returning false leaves the touch unconsumed.
     */
    private void initBackgroundView() {
        FCView backgroundView = new FCView().frame(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
        backgroundView.setId(R.id.dropdown_background_black);
        this.addView(backgroundView);
        backgroundView.setClickable(false);
        backgroundView.setOnClickListener(null);
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.dropdown_background_black) {
                    hide(true);
                }
                return false;
            }
        });
    }

    /**
     * Rows are rebuilt, so earlier marks are lost.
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
     * Row taps only toggle the row; nothing is sent until Send is pressed.
     */
    View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                FCDropdownButton button = (FCDropdownButton) v;
                setSelected(button);
            }
        };
    }

    @Override
    public void resetSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(false);
        }
    }

    /**
     * Clears all marks, then for each value toggles every row whose value matches it when both are
     * lower-cased. A value listed twice toggles its row twice and leaves it unmarked, because
     * setSelected flips the mark instead of setting it.
     */
    public void setSelectedValues(List<String> arrayValues) {
        resetSelection();
        for (int i = 0; i < arrayValues.size(); i++) {
            for (int j = 0; j < buttons.size(); j++) {
                if (buttons.get(j).getButtonValue().getValue().toLowerCase()
                        .equals(arrayValues.get(i).toLowerCase())) {
                    setSelected(buttons.get(j));
                }
            }
        }
    }

    /**
     * Flips the row's mark; null is ignored.
     */
    public void setSelected(FCDropdownButton button) {
        if (button != null) {
            button.setSelected(!button.selected);
        }
    }

    /**
     * Returns the values in row order, not in tap order. The list is empty when nothing is
     * checked.
     */
    public List<String> getSelectedValuesArr() {
        List<String> response = new ArrayList<>();
        List<FCDropdownButton> selected = getSelectedArr();
        for (FCDropdownButton button : selected) {
            response.add(button.getValue());
        }
        return response;
    }

    /**
     * Keeps the rows whose public selected flag is true.
     */
    public List<FCDropdownButton> getSelectedArr() {
        List<FCDropdownButton> response = new ArrayList<>();
        for (FCDropdownButton button : getButtons()) {
            if (button.selected) {
                response.add(button);
            }
        }
        return response;
    }

    /**
     * Returns the field itself, so the caller sees later rebuilds only by calling again.
     */
    public List<FCDropdownButton> getButtons() {
        return buttons;
    }
}
