package com.vallenex.theflist.classes.subclasses;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.utilities.FCUtilities;

public class FCImageView extends ImageView {

    public FCImageView() {
        super(App.context());
    }

    public FCImageView frame(int x, int y, int w, int h) {
        FCView.place(this, x, y, w, h);
        return this;
    }

    // Path relative to the images/ folder of the assets
    public FCImageView image(String path) {
        setImageDrawable(FCUtilities.getImage(path));
        return this;
    }

    public FCImageView image(Drawable drawable) {
        setImageDrawable(drawable);
        return this;
    }

    public FCImageView aspect(ScaleType scaleType) {
        setScaleType(scaleType);
        return this;
    }

    public FCImageView backgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public FCImageView radius(int radius) {
        FCView.round(this, radius, 0, 0);
        return this;
    }

    /**
     * Once the photo is in, the view follows the photo's proportions (a WRAP_CONTENT height then
     * fits the bitmap instead of the square placeholder).
     */
    public void setLoaded() {
        setAdjustViewBounds(true);
    }
}
