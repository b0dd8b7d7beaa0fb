/*
 * Clears Audio99186's showingTrackInfo when a button of its dialog is clicked; which is ignored,
 * so every button does this.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio99186 audio;

    TrackInfoOkListener(Audio99186 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
