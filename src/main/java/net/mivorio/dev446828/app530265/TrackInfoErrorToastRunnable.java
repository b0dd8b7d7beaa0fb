/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text. The task and
 * pending-item fields are left as they are.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
    final Audio99351 audio;

    TrackInfoErrorToastRunnable(Audio99351 audio) {
        this.audio = audio;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
