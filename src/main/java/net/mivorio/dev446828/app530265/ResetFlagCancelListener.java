/*
 * Cancelling the dialog clears showingTrackInfo, the flag set to true just before dialog 2 is
 * shown.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio99351 audio;

    ResetFlagCancelListener(Audio99351 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
