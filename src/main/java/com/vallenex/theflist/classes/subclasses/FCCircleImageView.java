/*
 * An ImageView that clips its content to the largest circle that fits its bounds and then strokes
 * a border along that circle. A new Paint has stroke width 0, so no ring is drawn until
 * setBorderWidth gives a positive width; both setters invalidate the view so it redraws.
 */
package com.vallenex.theflist.classes.subclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import com.vallenex.theflist.classes.subclasses.view.FCView;

/**
 * Image cropped to a circle, with a border ring drawn on top.
 */
public class FCCircleImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();

    public FCCircleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public FCCircleImageView frame(int x, int y, int w, int h) {
        FCView.place(this, x, y, w, h);
        return this;
    }

    // Width in px
    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, e.g. a 100 by 60 view gets a circle of radius 30
        // centred at (50, 30).
        float r = Math.min(cx, cy);
        circle.reset();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        // save and restore keep the clip to the image alone, so the border drawn after restore is
        // not clipped.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
        float w = borderPaint.getStrokeWidth();
        if (w > 0) {
            // A stroke straddles its path, so the radius is reduced by half the width to keep the
            // whole ring inside the view; e.g. width 4 with r 30 draws at 28 and covers 26 to 30.
            canvas.drawCircle(cx, cy, r - w / 2, borderPaint);
        }
    }
}
