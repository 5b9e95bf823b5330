package com.vallenex.theflist.classes.subclasses.multicheck;

import android.text.TextUtils;

import com.vallenex.theflist.classes.subclasses.view.FCView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacked check rows, any number of which can be selected.
 */
public class FCMultiCheck extends FCView {
    private static final int ROW_HEIGHT = 36;
    private List<FCCheckButton> btns = new ArrayList<>();
    private Runnable change = () -> { };

    @Override
    public FCMultiCheck frame(int x, int y, int w, int h) {
        super.frame(x, y, w, h);
        return this;
    }

    // Must run after frame(): rows take the width.
    public void add(String title, String value, boolean selected) {
        FCCheckButton btn = new FCCheckButton(btns.size() * ROW_HEIGHT, width, ROW_HEIGHT, title, value, selected, () -> change.run());
        btns.add(btn);
        addView(btn);
    }

    // Runs after each tap on a row
    public void onChange(Runnable change) {
        this.change = change;
    }

    public int totSelected() {
        int n = 0;
        for (FCCheckButton btn : btns) {
            if (btn.selected) {
                n++;
            }
        }
        return n;
    }

    public List<FCCheckButton> getBtns() {
        return btns;
    }

    // Selected values in row order, joined with ","
    public String joinSelected() {
        List<String> values = new ArrayList<>();
        for (FCCheckButton btn : btns) {
            if (btn.selected) {
                values.add(btn.getValue());
            }
        }
        return TextUtils.join(",", values);
    }
}
