/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable, with the Audio99200
 * screen as context.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio99200 audio;

    UnableToGetInfoRunnable(Audio99200 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
