/*
 * Runs on the IntentService worker thread, so the file read never blocks the caller, and reports
 * back only by broadcast. The file holds an int count followed by, per entry, the uri, state name,
 * downloaded flag, file name and progress, read with DataInputStream in exactly that order.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the private file FILENAME written by AudioCacheSaver into a new map, then broadcasts
 * LOADED with FILENAME and the map as AUDIO_CACHE, or ERROR with FILENAME.
 */
public final class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
		AudioCacheMap cache = new AudioCacheMap();
		Intent broadcastIntent = new Intent("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.LOADED");
		// A file not saved yet loads as an empty map, so the service saves it under this name
		// later.
		if (getFileStreamPath(filename).exists()) {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					// A count of zero or less gives an empty map, and a truncated file ends in
					// EOFException, which is an IOException.
					for (int count = in.readInt(); count > 0; count--) {
						String uri = in.readUTF();
						CacheItem item = new CacheItem();
						// An unknown state name makes valueOf throw IllegalArgumentException,
						// which is handled like an I/O error.
						item.state = CacheState.valueOf(in.readUTF());
						item.downloaded = in.readBoolean();
						item.fileName = in.readUTF();
						item.progress = in.readInt();
						cache.items.put(uri, item);
					}
				} finally {
					in.close();
				}
			} catch (IOException | IllegalArgumentException e) {
				broadcastIntent.setAction("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.ERROR");
			}
		}
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", filename);
		broadcastIntent.putExtra("net.mivorio.dev446828.app530265.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcastIntent);
	}
}
