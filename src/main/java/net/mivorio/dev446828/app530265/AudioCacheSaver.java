/*
 * Background writer that turns the AudioCacheMap from its start intent into a private app file,
 * then reports the outcome by broadcast. The intent service handles intents one at a time on a
 * worker thread. The action starts as SAVED and becomes ERROR only when an IOException occurs, so
 * receivers get one broadcast carrying the file name for every intent.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map to the private file FILENAME, then broadcasts SAVED or ERROR with
 * FILENAME. The file holds the entry count, then per entry its uri, state name, downloaded flag,
 * file name and progress.
 */
public final class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("net.mivorio.dev446828.app530265.extra.AUDIO_CACHE");
		Intent broadcastIntent = new Intent("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.SAVED");
		try {
			// MODE_PRIVATE replaces any existing file, so each save rewrites the whole cache
			// rather than appending to it.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
			try {
				// Within one process the extra can be the service's own map, so its lock is held.
				synchronized (cache) {
					// The count comes first so a reader knows how many five-field records follow;
					// records are written in the map's iteration order.
					out.writeInt(cache.items.size());
					for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
						CacheItem item = entry.getValue();
						out.writeUTF(entry.getKey());
						out.writeUTF(item.state.name());
						out.writeBoolean(item.downloaded);
						out.writeUTF(item.fileName);
						out.writeInt(item.progress);
					}
				}
			} finally {
				// Closing flushes the buffered data, so a failure there is also caught below and
				// turns the broadcast into ERROR.
				out.close();
			}
		} catch (IOException e) {
			broadcastIntent.setAction("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.ERROR");
		}
		// Receivers that register with the DEFAULT category match this broadcast.
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
}
