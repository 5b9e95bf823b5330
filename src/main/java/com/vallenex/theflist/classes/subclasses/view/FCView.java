package com.vallenex.theflist.classes.subclasses.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.vallenex.theflist.App;
import com.vallenex.theflist.utilities.FCUtilities;

/**
 * RelativeLayout placed with frame() in dp. Until frame() is called it fills its parent.
 */
public class FCView extends RelativeLayout {
    // dp values last given to frame()
    public int width, height;

    public FCView() {
        this(App.context());
    }

    public FCView(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Size in dp as LayoutParams, position in dp as a translation from where the parent lays the
     * view out, so the position stays when the LayoutParams are replaced later. Negative values
     * (MATCH_PARENT, WRAP_CONTENT, offsets) pass through unchanged.
     */
    public static void place(View view, int x, int y, int w, int h) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(w), FCUtilities.dpToPx(h)));
        view.setTranslationX(FCUtilities.dpToPx(x));
        view.setTranslationY(FCUtilities.dpToPx(y));
    }

    /**
     * Replaces the plain background colour set before with a rounded shape of the same colour.
     * Radius and border width are in dp; a border width of 0 draws no border.
     */
    public static void round(View view, int radius, int borderWidth, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        if (view.getBackground() instanceof ColorDrawable) {
            shape.setColor(((ColorDrawable) view.getBackground()).getColor());
        }
        shape.setCornerRadius(FCUtilities.dpToPx(radius));
        if (borderWidth > 0) {
            shape.setStroke(FCUtilities.dpToPx(borderWidth), borderColor);
        }
        view.setBackground(shape);
    }

    public FCView frame(int x, int y, int w, int h) {
        width = w;
        height = h;
        place(this, x, y, w, h);
        return this;
    }

    public FCView backgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public FCView radius(float radius) {
        return radius(Math.round(radius), 0, 0);
    }

    public FCView radius(int radius, int borderWidth, int borderColor) {
        round(this, radius, borderWidth, borderColor);
        return this;
    }
}
