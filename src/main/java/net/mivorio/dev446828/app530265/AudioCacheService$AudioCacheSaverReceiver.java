/*
 * Handles the completion broadcasts of AudioCacheSaver and drives the second half of a cache
 * switch. A broadcast counts only when its FILENAME extra equals savingFileName. Whether the save
 * succeeded, was cancelled or failed, the saving state is cleared, and if requestCache left a
 * pendingFileName, that file is loaded next. Example: with a.dat loaded, requestCache("b.dat")
 * sets pending to b.dat and saves a.dat; SAVED for a.dat then calls startLoading("b.dat") and
 * clears pending.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        // has Saved
        if ("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.SAVED".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
            if (s != null)
            {
                // Broadcasts for any other file, such as a save superseded by a later startSaving,
                // are dropped.
                if (s.equals(service.savingFileName)) {
                    service.broadcastSaved(s);
                    service.saving = false;
                    // startSaving skips a name equal to savingFileName, so it is reset here to
                    // allow saving the same file again.
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.startLoading(service.pendingFileName);
                        // startLoading already clears pendingFileName when it matches; this also
                        // clears it when startLoading returned early, for example because that
                        // file is already loading.
                        service.pendingFileName = "";
                    }
                } 
            }
        } else
        // cancelled
        if ("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.CANCELLED".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
            if (s != null) {
                
                if (s.equals(service.savingFileName)) {
                    service.broadcastCancelled(s);
                    service.saving = false;
                    service.savingFileName = "";
                    // A cancelled save does not block the pending load.
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.startLoading(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                } 
            }
        } else
        // has Error
        if ("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.ERROR".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
            if (s != null)
            {
                if (s.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    // Even after a failed save the pending file is loaded, and the unsaved map is
                    // replaced once its LOADED broadcast arrives.
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.startLoading(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                } 
            }
        }
    }
}
