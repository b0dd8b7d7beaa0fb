/*
 * Formats a playback position as a clock string with Locale.US, so the digits stay ASCII whatever
 * the device locale.
 */
package net.mivorio.dev446828.app530265;

import java.util.Locale;

final class TimeFormat {

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on: 75000 gives "1:15", 3725000 gives
     * "1:02:05".
     */
    static String format(int millis) {
        // Integer division drops leftover milliseconds, so 1999 gives "0:01". Minutes are unpadded
        // below an hour, so 600000 gives "10:00".
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
