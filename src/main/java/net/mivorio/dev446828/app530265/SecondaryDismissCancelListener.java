/*
 * Clears Audio104612's infoDialogShowing flag when the dialog is cancelled rather than closed
 * through a button.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class SecondaryDismissCancelListener implements DialogInterface.OnCancelListener {
    private final Audio104612 audio;

    SecondaryDismissCancelListener(Audio104612 audio) {
        this.audio = audio;
    }

    public void onCancel(DialogInterface dialogInterface) {
        audio.infoDialogShowing = false;
    }
}
