/*
 * Ends an Audio99186 track-info request that has nothing to show: the progress dialog goes and a
 * long toast reports the failure.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
    final Audio99186 audio;

    NoItemRunnable(Audio99186 audio) {
        this.audio = audio;
    }

    /**
     * Drops dialog 3 and shows a long toast; showingTrackInfo is left unchanged.
     */
    public final void run() {
        audio.removeDialog(Audio99186.TRACK_INFO_PROGRESS_DIALOG);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
