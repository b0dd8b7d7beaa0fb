/*
 * Clears infoDialogShowing on a button press. The which argument is ignored, so every button has
 * the same effect.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class PrimaryDismissClickListener implements DialogInterface.OnClickListener {
    private final Audio104591 audio;

    PrimaryDismissClickListener(Audio104591 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShowing = false;
    }
}
