/*
 * Reads the user's streaming mode from the default shared preferences under one fixed key.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.preference.PreferenceManager;

final class PodcastPreferences {

    static final String STREAMING_MODE_KEY = "net.mivorio.dev446828.app530265.STREAMING_MODE";

    /**
     * The stored StreamingMode name from the default preferences; STREAM until one is stored.
     */
    static StreamingMode getStreamingMode(Context context) {
        // valueOf throws IllegalArgumentException if the stored string names no StreamingMode
        // constant.
        return StreamingMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(STREAMING_MODE_KEY, StreamingMode.STREAM.name()));
    }
}
