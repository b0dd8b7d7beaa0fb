/*
 * Handles the completion broadcasts of AudioCacheLoader for AudioCacheService. A broadcast counts
 * only when its FILENAME extra equals the service's loadingFileName, so results of an older or
 * unrelated load are ignored. A successful load swaps the service's whole cache for the parcelled
 * map, records it as the loaded file and rebroadcasts LOADED. Cancel and error just rebroadcast
 * and clear the loading state.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The service whose fields this receiver reads and writes directly; the receiver keeps no
     * state of its own.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        // loaded
        if ("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.LOADED".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
            if (s != null)
            {
                if (s.equals(service.loadingFileName)) {
                    service.loadedFileName = s;
                    // Replaces the cache object itself, so anything still holding the previous map
                    // no longer sees changes; the extra must be an AudioCacheMap or the cast
                    // fails.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("net.mivorio.dev446828.app530265.extra.AUDIO_CACHE");
                    // The requested file has now arrived, so no load is left waiting for it.
                    if (s.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    // The newly unparcelled map is given a LoaderCacheListener built on this
                    // receiver.
                    service.cache.setListener(new LoaderCacheListener(this));
                    service.broadcastLoaded(s);
                    // Clearing loadingFileName lets startLoading accept the same name again later.
                    service.loading = false;
                    service.loadingFileName = "";
                } 
            }
        } else
        // cancelled
        if ("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.CANCELLED".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
            if (s != null)
            {
                if (s.equals(service.loadingFileName)) {
                    service.broadcastCancelled(s);
                    service.loading = false;
                    service.loadingFileName = "";
                } 
            }
        } else
        // has Error
        if ("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.ERROR".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
            if (s != null)
            {
                if (s.equals(service.loadingFileName)) {
                    // The error is rebroadcast without the file name, so the ERROR broadcast
                    // carries an empty FILE extra.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                } 
            }
        }
    }
}
