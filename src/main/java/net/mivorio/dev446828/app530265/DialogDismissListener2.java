/*
 * Clears the Audio99200 screen's showingTrackInfo flag on any dialog button click; the button
 * index is ignored.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnClickListener {
    final Audio99200 audio;

    DialogDismissListener2(Audio99200 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
