/*
 * A TextView set up through chained calls: each styling method returns this, so a button can be
 * built in one expression, e.g. new FCButton().frame(0, 0, 100, 40).text("OK").size(14). Placement
 * and rounding go through FCView.place and FCView.round. click() returns void, so it has to end a
 * chain.
 */
package com.vallenex.theflist.classes.subclasses;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCFont;

/**
 * Centred text that takes taps only once click() gives it a listener, so a bare transparent
 * FCButton lets taps through to its parent.
 */
public class FCButton extends TextView {

    public FCButton() {
        super(App.context());
        setTypeface(FCFont.light());
        setTextColor(FCColor.flatBlack);
        setGravity(Gravity.CENTER);
    }

    public FCButton frame(int x, int y, int w, int h) {
        FCView.place(this, x, y, w, h);
        return this;
    }

    public FCButton text(String text) {
        setText(text);
        return this;
    }

    public FCButton html(String html) {
        // Markup in the string, such as <b>, is rendered as styled text instead of being shown
        // literally.
        setText(Html.fromHtml(html));
        return this;
    }

    // Size in sp
    public FCButton size(int size) {
        setTextSize(size);
        return this;
    }

    public FCButton textColor(int color) {
        setTextColor(color);
        return this;
    }

    public FCButton backgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public FCButton bold() {
        // Replaces the whole typeface, so the light font set by the constructor is lost.
        setTypeface(FCFont.bold());
        return this;
    }

    // One of View.TEXT_ALIGNMENT_*
    public FCButton align(int alignment) {
        setTextAlignment(alignment);
        return this;
    }

    public FCButton radius(float radius) {
        // Rounds the float to the nearest int, e.g. 4.5f becomes 5, and asks for no border.
        return radius(Math.round(radius), 0, 0);
    }

    public FCButton radius(int radius, int borderWidth, int borderColor) {
        FCView.round(this, radius, borderWidth, borderColor);
        return this;
    }

    public void click(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
