package com.vallenex.theflist.classes.subclasses.view;

import android.widget.LinearLayout;

import com.vallenex.theflist.App;

/**
 * Vertical LinearLayout: children stack one under the other.
 */
public class FCViewLinear extends LinearLayout {

    public FCViewLinear() {
        super(App.context());
        setOrientation(VERTICAL);
    }
}
