/*
 * Holds the app's shared palette as packed ARGB ints, parsed once from hex strings when the class
 * loads. It also has helpers that give pure black or white with a caller-chosen transparency.
 */
package com.vallenex.theflist.utilities;

import android.graphics.Color;

public class FCColor {

    public static int appColor = Color.parseColor("#266bb9");

    public static int flatBlack = Color.parseColor("#2D2D38");
    public static int flatBlackDark = Color.parseColor("#282830");
    public static int flatGray = Color.parseColor("#bdc3c7");
    public static int flatGrayLight = Color.parseColor("#E6E6E6");
    public static int flatGrayDark = Color.parseColor("#7f8c8d");
    public static int flatWhite = Color.parseColor("#EFEFEF");
    public static int flatWhiteDark = Color.parseColor("#EDEDED");
    public static int flatYellow = Color.parseColor("#f1c40f");
    public static int flatYellowDark = Color.parseColor("#f39c12");
    public static int flatRed = Color.parseColor("#e74c3c");
    public static int flatRedDark = Color.parseColor("#c0392b");
    public static int flatBlue = Color.parseColor("#4183D7");
    public static int flatBlueDark = Color.parseColor("#446CB3");
    public static int flatGreen = Color.parseColor("#00B16A");
    public static int flatGreenDark = Color.parseColor("#1E824C");

    /**
     * The alpha runs from 0 (fully transparent) to 255 (opaque) and goes into the top byte. For
     * example, alphaBlack(128) is roughly half-transparent black.
     */
    public static int alphaBlack(int alpha){
        return Color.argb(alpha, 0, 0, 0);
    }

    public static int alphaWhite(int alpha){
        return Color.argb(alpha, 255, 255, 255);
    }
}
