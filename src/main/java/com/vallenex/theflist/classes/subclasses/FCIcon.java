package com.vallenex.theflist.classes.subclasses;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mikepenz.iconics.IconicsDrawable;
import com.vallenex.theflist.App;

public class FCIcon extends IconicsDrawable {

    public FCIcon() {
        super(App.context());
    }

    @Override
    public FCIcon backgroundColor(int color) {
        super.backgroundColor(color);
        return this;
    }

    /**
     * Without an icon (a placeholder) only the background colour is painted: IconicsDrawable
     * would size its blank default glyph by dividing by a zero-width path.
     */
    @Override
    public void draw(Canvas canvas) {
        if (getIcon() != null) {
            super.draw(canvas);
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getBackgroundColor());
        canvas.drawRect(getBounds(), paint);
    }
}
