/*
 * An ImageView that shows an Iconics glyph centred and unscaled, at a fixed dp size and colour.
 * Size and colour are stored at construction, so setIcon can swap the glyph later with the same
 * look.
 */
package com.vallenex.theflist.classes.subclasses;

import android.view.View;
import android.widget.ImageView;

import com.mikepenz.iconics.typeface.IIcon;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.view.FCView;

/**
 * An icon centred on an optional background colour (0 = none).
 */
public class FCIconButton extends ImageView {
    private int iconSize;
    private int iconColor;

    public FCIconButton(int backgroundColor, IIcon icon, int iconSizeDp, int iconColor) {
        super(App.context());
        this.iconSize = iconSizeDp;
        this.iconColor = iconColor;
        // CENTER keeps the drawable at the size sizeDp gives it instead of stretching it to the
        // frame.
        setScaleType(ScaleType.CENTER);
        setBackgroundColor(backgroundColor);
        // Must come after iconSize and iconColor are assigned, because setIcon reads them.
        setIcon(icon);
    }

    public FCIconButton frame(int x, int y, int w, int h) {
        FCView.place(this, x, y, w, h);
        return this;
    }

    public FCIconButton radius(int radius, int borderWidth, int borderColor) {
        FCView.round(this, radius, borderWidth, borderColor);
        return this;
    }

    public void click(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    // Redraws in place with the same size and colour
    public void setIcon(IIcon icon) {
        setImageDrawable(new FCIcon().icon(icon).color(iconColor).sizeDp(iconSize));
    }
}
