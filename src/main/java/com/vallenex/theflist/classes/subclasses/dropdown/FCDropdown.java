/*
 * Abstract base for the dropdown overlays: it tags each instance "fc_dropdown" and requires hide,
 * reset and show operations.
 */
package com.vallenex.theflist.classes.subclasses.dropdown;

import com.vallenex.theflist.classes.subclasses.view.FCView;

public abstract class FCDropdown extends FCView {

    FCDropdown() {
        super();
        setTag("fc_dropdown");
    }

    public abstract void hide(boolean deselect);

    public abstract void resetSelection();

    public abstract void show();
}
