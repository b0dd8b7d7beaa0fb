/*
 * Clears infoDialogShowing on a button press. The which argument is ignored, so every button acts
 * the same.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class SecondaryDismissClickListener implements DialogInterface.OnClickListener {
    private final Audio104612 audio;

    SecondaryDismissClickListener(Audio104612 audio) {
        this.audio = audio;
    }

    public void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShowing = false;
    }
}
