/*
 * Pairs an icon with a view name for a top bar button; both are fixed at construction.
 */
package com.vallenex.theflist.views.tabbar;

import com.mikepenz.iconics.typeface.IIcon;

class TopBarButtonAction {

    private IIcon icon;
    private String viewName;

    TopBarButtonAction(IIcon icon, String viewName) {
        this.icon = icon;
        this.viewName = viewName;
    }

    public IIcon getIcon() {
        return icon;
    }

    String getViewName() {
        return viewName;
    }

}
