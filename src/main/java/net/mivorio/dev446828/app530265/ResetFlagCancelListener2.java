/*
 * Cancelling the dialog clears showingTrackInfo, which is set to true right before dialog 2 opens.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class ResetFlagCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio99353 audio;

    ResetFlagCancelListener2(Audio99353 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
