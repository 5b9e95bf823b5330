package com.vallenex.theflist.classes.subclasses;

import android.view.Gravity;
import android.view.View;

import com.mikepenz.iconics.typeface.IIcon;
import com.vallenex.theflist.classes.subclasses.view.FCView;

/**
 * Icon and text in a row. iconPos 6 puts the icon at the end, any other value at the start.
 */
public class FCCustomButton extends FCView {
    private static final int ICON_SIZE = 20;
    private IIcon icon;
    private int iconPos;
    private int color;
    protected FCTextView label;

    public FCCustomButton(IIcon icon, int iconPos, int backgroundColor, int color, float radius) {
        this(icon, iconPos, backgroundColor, color, radius, 0, 0);
    }

    public FCCustomButton(IIcon icon, int iconPos, int backgroundColor, int color, float radius, int borderWidth, int borderColor) {
        super();
        this.icon = icon;
        this.iconPos = iconPos;
        this.color = color;
        backgroundColor(backgroundColor);
        radius(Math.round(radius), borderWidth, borderColor);
    }

    @Override
    public FCCustomButton frame(int x, int y, int w, int h) {
        super.frame(x, y, w, h);
        return this;
    }

    /**
     * Must run after frame(): icon and text are laid out from width and height. alignment is one
     * of View.TEXT_ALIGNMENT_*.
     */
    public FCCustomButton initText(String text, int alignment) {
        int iconX = iconPos == 6 ? width - ICON_SIZE - 10 : 10;
        int textX = iconPos == 6 ? 10 : ICON_SIZE + 15;
        addView(new FCImageView().frame(iconX, (height - ICON_SIZE) / 2, ICON_SIZE, ICON_SIZE)
                .image(new FCIcon().icon(icon).color(color).sizeDp(ICON_SIZE)));
        label = new FCTextView().frame(textX, 0, width - ICON_SIZE - 25, height).text(text).textColor(color)
                .align(alignment).gravity(Gravity.CENTER_VERTICAL);
        addView(label);
        return this;
    }

    public void click(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
