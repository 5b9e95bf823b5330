/*
 * A TextView that is built from the app context, so no Activity is needed, and starts with the
 * light font and dark text. Every setter returns this, so calls chain in one expression. Layout
 * and rounding go through FCView's static helpers, so sizes and positions are in dp.
 */
package com.vallenex.theflist.classes.subclasses;

import android.text.Html;
import android.widget.TextView;

import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCFont;

/**
 * Label with fluent setters. Light font and dark text by default.
 */
public class FCTextView extends TextView {

    public FCTextView() {
        super(App.context());
        setTypeface(FCFont.light());
        setTextColor(FCColor.flatBlack);
    }

    /**
     * Width and height become RelativeLayout.LayoutParams converted to px, and x and y become a
     * translation rather than margins.
     */
    public FCTextView frame(int x, int y, int w, int h) {
        FCView.place(this, x, y, w, h);
        return this;
    }

    public FCTextView text(String text) {
        setText(text);
        return this;
    }

    public FCTextView html(String html) {
        // Markup is parsed into styled spans, so tags such as <b> render instead of showing as
        // text.
        setText(Html.fromHtml(html));
        return this;
    }

    // Size in sp
    public FCTextView size(float size) {
        setTextSize(size);
        return this;
    }

    public FCTextView textColor(int color) {
        setTextColor(color);
        return this;
    }

    public FCTextView backgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public FCTextView bold() {
        // Replaces the whole typeface, so the light face is gone after this call.
        setTypeface(FCFont.bold());
        return this;
    }

    // One of View.TEXT_ALIGNMENT_*
    public FCTextView align(int alignment) {
        setTextAlignment(alignment);
        return this;
    }

    public FCTextView gravity(int gravity) {
        setGravity(gravity);
        return this;
    }

    public FCTextView line(float add, float mult) {
        // add is extra spacing in px and mult scales the line height; for example, line(0, 1.5f)
        // gives one and a half times the normal spacing.
        setLineSpacing(add, mult);
        return this;
    }

    public FCTextView radius(int radius, int borderWidth, int borderColor) {
        // Call after backgroundColor(): round copies the current plain colour into the rounded
        // shape.
        FCView.round(this, radius, borderWidth, borderColor);
        return this;
    }
}
