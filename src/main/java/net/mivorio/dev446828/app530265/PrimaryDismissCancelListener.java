/*
 * Clears Audio104591's infoDialogShowing flag when the dialog is cancelled rather than closed
 * through a button.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class PrimaryDismissCancelListener implements DialogInterface.OnCancelListener {
    private final Audio104591 audio;

    PrimaryDismissCancelListener(Audio104591 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        audio.infoDialogShowing = false;
    }
}
