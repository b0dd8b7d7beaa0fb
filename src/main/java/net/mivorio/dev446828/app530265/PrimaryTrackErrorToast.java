/*
 * Removes dialog id 3 and shows a long toast saying the track info could not be fetched. Both
 * steps touch the UI, so this runs on the main thread.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class PrimaryTrackErrorToast implements Runnable {
    private final Audio104591 audio;

    PrimaryTrackErrorToast(Audio104591 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
