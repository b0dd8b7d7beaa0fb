/*
 * Clears Audio99186's showingTrackInfo when its dialog is cancelled; TrackInfoOkListener clears
 * the same flag on a click.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnCancelListener {
    final Audio99186 audio;

    TrackInfoDismissListener(Audio99186 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
