/*
 * Clears the Audio99200 screen's showingTrackInfo flag when the dialog it listens to is cancelled,
 * such as by the back key.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Audio99200 audio;

    PlaybackCancelListener(Audio99200 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
