/*
 * A ScrollView built on the application context that frame() places in the same chained style as
 * the other views, returning itself.
 */
package com.vallenex.theflist.classes.subclasses;

import android.widget.ScrollView;

import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.view.FCView;

public class FCScrollView extends ScrollView {

    public FCScrollView() {
        super(App.context());
    }

    public FCScrollView frame(int x, int y, int w, int h) {
        FCView.place(this, x, y, w, h);
        return this;
    }
}
