/*
 * Wraps the platform colour parser so callers get an ARGB int from a colour string.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.Color;

final class ColorUtil {

    /**
     * "#rrggbb", "#aarrggbb" or a colour name; throws IllegalArgumentException for anything else.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
