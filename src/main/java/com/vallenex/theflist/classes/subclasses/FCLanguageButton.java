/*
 * A white FCCustomButton with a flat gray border and a down-arrow icon, whose label text can be
 * read and replaced after setup.
 */
package com.vallenex.theflist.classes.subclasses;

import android.graphics.Color;
import android.view.View;

import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.utilities.FCColor;

/**
 * Shows the current language name with a down arrow at iconPos.
 */
public class FCLanguageButton extends FCCustomButton {

    public FCLanguageButton(int iconPos) {
        // The style is fixed: white background, flat black icon and text, radius 5, and a flat
        // gray border of width 1.
        super(Ionicons.Icon.ion_ios_arrow_down, iconPos, Color.WHITE, FCColor.flatBlack, 5f, 1, FCColor.flatGray);
    }

    @Override
    public FCLanguageButton frame(int x, int y, int w, int h) {
        super.frame(x, y, w, h);
        return this;
    }

    public FCLanguageButton initText(String text) {
        initText(text, View.TEXT_ALIGNMENT_VIEW_START);
        return this;
    }

    public void setText(String text) {
        // label is created only by initText, so setText and getText need initText to have run
        // first, and initText needs frame() before it.
        label.text(text);
    }

    public String getText() {
        return label.getText().toString();
    }
}
