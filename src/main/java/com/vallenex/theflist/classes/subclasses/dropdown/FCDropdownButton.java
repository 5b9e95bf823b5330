/*
 * Builds one dropdown row from a transparent full-size button, a label and a checkmark that is
 * shown while the row is selected. frame must run before text or addIcon, because both read the
 * width, height and iconSize that frame sets. The owning dropdown reads value, buttonValue and the
 * public selected flag to track choices.
 */
package com.vallenex.theflist.classes.subclasses.dropdown;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;

public class FCDropdownButton extends FCView {
    /**
     * 6 puts the checkmark near the right edge. Any other value puts it 10 dp from the left and
     * pushes the text right.
     */
    private int iconPos = 6;
    private FCTextView text;
    private FCImageView icon;
    private String value;
    /**
     * Public so the dropdowns can read the state directly. setSelected keeps this flag in step
     * with the checkmark.
     */
    public boolean selected = false;
    private FCButtonValue buttonValue;
    private FCButton button;
    private int iconSize;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setButtonValue(FCButtonValue buttonValue) {
        this.buttonValue = buttonValue;
    }

    public FCButtonValue getButtonValue() {
        return buttonValue;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            addIcon();
        } else {
            removeIcon();
        }
    }

    @Override
    public FCDropdownButton frame(int x, int y, int w, int h) {
        super.frame(x, y, w, h);
        iconSize = 20;
        initButton();
        return this;
    }

    private void initButton() {
        button = new FCButton().frame(0, 0, width, height).backgroundColor(Color.TRANSPARENT);
        addView(button);
    }

    /**
     * Centres the 20 dp checkmark vertically. With iconPos 6 and width 300, x = 300 - 20 - 20 =
     * 260.
     */
    public void addIcon() {
        int y = (height - iconSize) / 2;
        int x = iconPos == 6 ? width - iconSize - 20 : 10;
        IconicsDrawable iconDrawable = new FCIcon().icon(Ionicons.Icon.ion_checkmark_round).color(Color.DKGRAY).sizeDp(20);
        icon = new FCImageView().frame(x, y, iconSize, iconSize).image(iconDrawable);
        icon.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addView(icon);
    }

    public void removeIcon() {
        removeView(icon);
    }

    public FCDropdownButton text(String text) {
        // With iconPos 6 and width 300, x = 10 and w = 300 - 30 - 10 - 20 = 240. Otherwise x = 30
        // and w = 260, which leaves room for a checkmark on the left.
        int x = iconSize + 10;
        int w = width - x - 10;
        if (iconPos == 6) {
            w -= 20;
            x = 10;
        }
        this.text = new FCTextView().frame(x, 0, w, height).text(text).size(15f);
        // Holds at most two lines, centred vertically and starting at the view's start edge.
        this.text.setMaxLines(2);
        this.text.setLineSpacing(1, 1.3f);
        this.text.setMaxWidth(w);
        this.text.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        this.text.setGravity(Gravity.CENTER_VERTICAL);
        addView(this.text);
        return this;
    }

    public void click(View.OnClickListener onClickListener) {
        // The listener is set on the row view itself, so the dropdowns receive the row as the
        // clicked view.
        this.setOnClickListener(onClickListener);
    }
}
