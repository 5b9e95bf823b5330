/*
 * An EditText with an underline drawn by a layered background, a light font and chained setup
 * calls. The constructor applies the dark style and then 8 dp of vertical padding. style() changes
 * the underline and text colour while keeping the current padding, so dark() and error() can be
 * switched after layout. The input-type helpers reset the font because changing the input type can
 * change the typeface.
 */
package com.vallenex.theflist.classes.subclasses;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCFont;
import com.vallenex.theflist.utilities.FCUtilities;

/**
 * Underlined text field. dark() is the normal style, error() the red one.
 */
public class FCTextField extends EditText {

    public FCTextField(String placeholder) {
        this(App.context(), placeholder);
    }

    public FCTextField(Context context, String placeholder) {
        super(context);
        setHint(placeholder);
        setTypeface(FCFont.light());
        dark();
        // dark() runs before this padding is set, so the field ends with no horizontal padding and
        // 8 dp of padding at the top and bottom.
        int p = FCUtilities.dpToPx(8);
        setPadding(0, p, 0, p);
    }

    public FCTextField frame(int x, int y, int w, int h) {
        FCView.place(this, x, y, w, h);
        return this;
    }

    public FCTextField dark() {
        return style(FCColor.flatBlack, FCColor.flatGray);
    }

    public FCTextField error() {
        return style(FCColor.flatRed, FCColor.flatRed);
    }

    /**
     * Draws only the bottom edge of a stroked rectangle, keeping the current padding.
     */
    private FCTextField style(int textColor, int lineColor) {
        setTextColor(textColor);
        setHintTextColor(FCColor.flatGrayDark);
        GradientDrawable line = new GradientDrawable();
        line.setStroke(FCUtilities.dpToPx(1), lineColor);
        LayerDrawable background = new LayerDrawable(new Drawable[]{line});
        // Moves the left, top and right edges of the stroke 2 dp past the view's sides while the
        // bottom edge stays inside, which leaves only the underline showing.
        int o = -FCUtilities.dpToPx(2);
        background.setLayerInset(0, o, o, o, 0);
        // setBackground can replace the padding with the drawable's own, so the padding is read
        // first and put back afterwards.
        int l = getPaddingLeft(), t = getPaddingTop(), r = getPaddingRight(), b = getPaddingBottom();
        setBackground(background);
        setPadding(l, t, r, b);
        return this;
    }

    // One line, keeping the e-mail or password variation
    public FCTextField fixed() {
        // Clears only the multi-line flag and keeps the class and variation bits, so an email or
        // password field keeps its variation.
        setInputType(getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setTypeface(FCFont.light());
        return this;
    }

    public FCTextField email() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return this;
    }

    public FCTextField password() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setInputType switches a password field to monospace
        setTypeface(FCFont.light());
        return this;
    }

    // Size in sp
    public FCTextField size(int size) {
        setTextSize(size);
        return this;
    }

    public String text() {
        return getText().toString();
    }

    public void text(String text) {
        setText(text);
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    // 0 = unlimited
    public void setMaxCharacters(int max) {
        // setFilters replaces every filter already on the field: a positive max leaves a single
        // LengthFilter, and 0 or less leaves none.
        setFilters(max > 0 ? new InputFilter[]{new InputFilter.LengthFilter(max)} : new InputFilter[0]);
    }
}
