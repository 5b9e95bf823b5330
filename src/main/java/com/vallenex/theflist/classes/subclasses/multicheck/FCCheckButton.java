/*
 * One row of a multi-check: a square icon box on the left and the title to its right, both centred
 * vertically. The public selected flag is the row's state, and check() sets it and redraws the
 * icon together. A tap flips the state and then runs the shared change callback.
 */
package com.vallenex.theflist.classes.subclasses.multicheck;

import android.view.Gravity;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.utilities.FCColor;

/**
 * One row of an FCMultiCheck: a check box and a title. A tap toggles it, then runs changed.
 */
public class FCCheckButton extends FCView {
    /**
     * Side of the box in dp, also used as the icon size.
     */
    private static final int BOX_SIZE = 24;
    public boolean selected;
    private String value;
    private FCImageView box;

    /**
     * Package-private. y places the row inside its parent, so each row passes a larger y to stack
     * below the others.
     */
    FCCheckButton(int y, int w, int h, String title, String value, boolean selected, Runnable changed) {
        super();
        this.value = value;
        frame(0, y, w, h);
        // (h - BOX_SIZE) / 2 centres the box: a row height of 36 puts its top at 6.
        box = new FCImageView().frame(0, (h - BOX_SIZE) / 2, BOX_SIZE, BOX_SIZE);
        addView(box);
        // The title starts 10 dp after the box and takes the rest of the width.
        addView(new FCTextView().frame(BOX_SIZE + 10, 0, w - BOX_SIZE - 10, h).text(title).gravity(Gravity.CENTER_VERTICAL));
        check(selected);
        setOnClickListener(v -> {
            // The state is toggled before changed runs, so the callback reads the new state.
            check(!this.selected);
            changed.run();
        });
    }

    private void check(boolean selected) {
        this.selected = selected;
        box.image(new FCIcon().icon(selected ? FontAwesome.Icon.faw_check_square_o : FontAwesome.Icon.faw_square_o)
                .color(FCColor.appColor).sizeDp(BOX_SIZE));
    }

    public String getValue() {
        return value;
    }
}
