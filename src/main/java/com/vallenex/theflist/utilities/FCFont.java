/*
 * Loads the light and bold typefaces from assets once, at class load, and hands out the same
 * shared instances, so App.context() must be ready first.
 */
package com.vallenex.theflist.utilities;

import android.graphics.Typeface;

import com.vallenex.theflist.App;

public class FCFont {

    private static Typeface typeFaceLight = Typeface.createFromAsset(App.context().getAssets(), "fonts/GothamRoundedLight.ttf");
    private static Typeface typeFaceBold = Typeface.createFromAsset(App.context().getAssets(), "fonts/GothamRoundedBold.ttf");

    public static Typeface light(){
        return typeFaceLight;
    }

    public static Typeface bold(){
        return typeFaceBold;
    }

}
