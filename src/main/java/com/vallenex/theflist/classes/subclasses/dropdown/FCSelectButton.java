/*
 * A view that wraps one FCButton sized to cover it, and the outside code works through the
 * wrapper. frame() places the wrapper and gives the button the same size at 0,0. click() checks
 * the wrapper's enabled flag on each tap, and setEnabled() keeps the wrapper's flag and the
 * button's flag in step.
 */
package com.vallenex.theflist.classes.subclasses.dropdown;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.utilities.FCColor;

/**
 * Button showing the current choice of a dropdown. While disabled it ignores taps.
 */
public class FCSelectButton extends FCView {
    private FCButton button;
    private FCButtonValue buttonValue;

    public FCSelectButton() {
        // Transparent background and dark text by default.
        this(Color.TRANSPARENT, FCColor.flatBlack);
    }

    public FCSelectButton(int backgroundColor, int textColor) {
        super();
        button = new FCButton().backgroundColor(backgroundColor).textColor(textColor);
        addView(button);
    }

    @Override
    public FCSelectButton frame(int x, int y, int w, int h) {
        super.frame(x, y, w, h);
        // The position belongs to the wrapper, so the inner button sits at 0,0 with the same size
        // and covers the wrapper exactly.
        button.frame(0, 0, w, h);
        return this;
    }

    public FCSelectButton text(String text) {
        button.text(text);
        return this;
    }

    // Link-like: underlined text
    public FCSelectButton underline() {
        // The flag is ORed in, so the flags the paint already has stay set.
        button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return this;
    }

    public FCButton getButton() {
        return button;
    }

    public void setText(String text) {
        button.text(text);
    }

    public void setButtonValue(FCButtonValue buttonValue) {
        this.buttonValue = buttonValue;
    }

    public void click(View.OnClickListener listener) {
        button.click(v -> {
            // isEnabled() is read when the tap happens, not when the listener is set, so disabling
            // the wrapper later also blocks listeners that are already attached.
            if (isEnabled()) {
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Keeps the wrapper's flag, which click() reads, matching the button's.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
