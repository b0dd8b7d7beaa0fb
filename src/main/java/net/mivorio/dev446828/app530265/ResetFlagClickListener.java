/*
 * A click on any dialog button clears showingTrackInfo, whatever button index i it reports.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Audio99351 audio;

    ResetFlagClickListener(Audio99351 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int i) {
        audio.showingTrackInfo = false;
    }
}
