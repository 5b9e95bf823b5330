// Stand-in for the Ionicons typeface of Android-Iconics (not served by any registry): only the icons this app uses,
// each drawn with a look-alike glyph of the font in assets/fonts/ionicons-standin.ttf (a copy of DejaVu Sans).
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public class Ionicons implements ITypeface {

    private static final String TTF_FILE = "fonts/ionicons-standin.ttf";
    private static Typeface typeface;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> chars = new HashMap<>();
        for (Icon icon : Icon.values()) {
            chars.put(icon.name(), icon.character);
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    /**
     * These credit fields are fixed empty strings in this stub, where the library's typeface
     * reports its font's author, site, description and license.
     */
    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    /**
     * Only the icons listed here exist, so valueOf, and with it getIcon, throws for any other
     * Ionicons name that the library's full enum would accept.
     */
    public enum Icon implements IIcon {
        ion_android_bar('\u2615'),
        ion_android_cancel('\u2297'),
        ion_android_refresh('\u21bb'),
        ion_checkmark_circled('\u2714'),
        ion_checkmark_round('\u2713'),
        ion_ios_arrow_down('\u25be'),
        ion_ios_arrow_right('\u203a'),
        ion_ios_arrow_up('\u25b4'),
        ion_ios_camera('\u25c9'),
        ion_ios_chatbubble_outline('\u2709'),
        ion_ios_checkmark_outline('\u2611'),
        ion_ios_close_empty('\u2715'),
        ion_ios_compose('\u270e'),
        ion_ios_heart('\u2665'),
        ion_ios_heart_outline('\u2661'),
        ion_ios_locked('\u25d8'),
        ion_ios_person('\u265f'),
        ion_ios_personadd_outline('\u2659'),
        ion_ios_play('\u25b6'),
        ion_ios_plus('+'),
        ion_ios_time_outline('\u25f7'),
        ion_ios_wineglass_outline('\u2615'),
        ion_trash_b('\u232b');

        private static ITypeface font;
        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (font == null) {
                font = new Ionicons();
            }
            return font;
        }
    }
}
