/*
 * Mirrors FileDownloader progress into the service's cache and rebroadcasts it under the
 * AudioCache actions. Each broadcast is keyed by its FROM_URI extra. Null or empty URIs, and URIs
 * with no cache entry, are ignored. DOWNLOADING and DOWNLOADED update the entry's state and are
 * forwarded with the target path; DOWNLOADED also sets the downloaded flag and forwards AUTOPLAY.
 * CANCELLED only records the state, while ERROR records it and sends an ERROR broadcast. The
 * receiver reads service.cache on every call, so it follows a map swapped in by a completed load.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//// Receive messages from FileDownloader
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        // File is downloading
        if ("net.mivorio.dev446828.app530265.FileDownloader.broadcast.DOWNLOADING".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
            if (s != null)
            {
                if (s.length() > 0) {
                    // The lookup uses the current cache, which a completed load may have replaced
                    // since the download started; if the URI is absent there, the event is
                    // dropped.
                    if (service.cache.hasItem(s)) {
                        String toPath = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.TO_PATH");
                        service.cache.setState(s, CacheState.DOWNLOADING);
                        service.broadcastDownloading(s, toPath);
                    }
                } 
            }
        } else
        // File is downloaded
        if ("net.mivorio.dev446828.app530265.FileDownloader.broadcast.DOWNLOADED".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
            if (s != null)
            {
                if (s.length() > 0) {
                    if (service.cache.hasItem(s)) {
                        String toPath = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.TO_PATH");
                        // Both the downloaded flag and the DOWNLOADED state are recorded;
                        // deleteFromCache later resets them to false and READY.
                        service.cache.setDownloaded(s, true);
                        service.cache.setState(s, CacheState.DOWNLOADED);
                        // AUTOPLAY defaults to false when the broadcast does not carry it.
                        boolean autoplay = intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(s, toPath, autoplay);
                    }
                } 
            }
        } else
        // Download cancelled for some reason
        if ("net.mivorio.dev446828.app530265.FileDownloader.broadcast.CANCELLED".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
            if (s != null) {
                
                if (s.length() > 0) {
                    if (service.cache.hasItem(s)) {
                        // Only the state is recorded; no AudioCache broadcast is sent for a
                        // cancellation.
                        service.cache.setState(s, CacheState.CANCELLED);
                    }
                } 
            }

        } else
        // Error while downloading the file
        if ("net.mivorio.dev446828.app530265.FileDownloader.broadcast.ERROR".equals(s)) {
            s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
            if (s != null)
            {
                if (s.length() > 0) {
                    if (service.cache.hasItem(s)) {
                        service.cache.setState(s, CacheState.ERROR);
                        // The variable s is reused for the error text. A non-empty message goes
                        // out through broadcastFileError, which places it in the FILE extra;
                        // otherwise a plain ERROR with an empty FILE is sent.
                        s = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
                        if (s != null && s.length() > 0) {
                            service.broadcastFileError(s);
                        }
                        else {
                            service.broadcastError();
                        }
                    } 
                }
            
            }
        }
    }
}
