/*
 * Keeps per-uri cache entries and creates one on the first write to a uri. Reads for unknown uris
 * get a fresh empty item, which is not stored. State changes go to one listener, fired inside the
 * lock and only when the state differs. File paths join the external cache folder with either a
 * stored name or a name built from the uri's hash. The parcel form writes a count and then five
 * fields per entry, and the Parcel constructor reads them back in that order, without a listener.
 */
package net.mivorio.dev446828.app530265;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by track uri, with the download directory. It tells its listener of every
 * state change. Parcelled whole to AudioCacheSaver and back from AudioCacheLoader. The cache tasks
 * call it from their own threads, so every method holds the map's lock.
 */
final class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

	/**
	 * Package-visible so AudioCacheLoader fills it directly, before the map reaches other threads.
	 */
	final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	AudioCacheMap() {
	}

	AudioCacheMap(Parcel in) {
		for (int count = in.readInt(); count > 0; count--) {
			String uri = in.readString();
			CacheItem item = new CacheItem();
			item.state = CacheState.valueOf(in.readString());
			item.downloaded = in.readInt() != 0;
			item.fileName = in.readString();
			item.progress = in.readInt();
			items.put(uri, item);
		}
	}

	/**
	 * Callers hold the lock, and a new entry starts with CacheItem's defaults.
	 */
	private CacheItem obtain(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// The empty item is not stored, so unknown uris read as not downloaded and hasItem stays
		// false for them.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean hasItem(String key) {
		return items.containsKey(key);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		return getItem(uri).downloaded;
	}

	/**
	 * The app's cache folder on external storage; empty while that storage is not there.
	 */
	@Override
	public String getDirectory() {
		File directory = NetworkUtils.context.getExternalCacheDir();
		return directory != null ? directory.getPath() : "";
	}

	@Override
	public synchronized CacheState getState(String uri) {
		return getItem(uri).state;
	}

	@Override
	public synchronized void setState(String uri, CacheState state) {
		CacheItem item = obtain(uri);
		// Setting the current state again fires nothing, so the listener sees only real
		// transitions.
		if (item.state != state) {
			item.state = state;
			if (listener != null) {
				listener.onStateChanged(uri, state);
			}
		}
	}

	/**
	 * The stored file name inside the cache directory, or "" when none is stored.
	 */
	@Override
	public synchronized String getFilePath(String uri) {
		String fileName = getItem(uri).fileName;
		return fileName.length() > 0 ? new File(getDirectory(), fileName).getPath() : "";
	}

	@Override
	public synchronized void setFileName(String uri, String fileName) {
		obtain(uri).fileName = fileName;
	}

	@Override
	public String getCachePath(String uri) {
		return new File(getDirectory(), getCacheFileName(uri)).getPath();
	}

	/**
	 * The name the uri's file gets in the cache directory: the uri's hash, then its last segment.
	 */
	@Override
	public String getCacheFileName(String uri) {
		String name = Uri.parse(uri).getLastPathSegment();
		// For example, a last segment "a b.mp3" becomes "a_b.mp3". toHexString treats a negative
		// hash as unsigned, so a hash of -1 gives "ffffffff_a_b.mp3". A uri with no path segment
		// gets the hash alone.
		return Integer.toHexString(uri.hashCode()) + (name != null ? "_" + name.replaceAll("[^\\w.-]", "_") : "");
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		obtain(uri).progress = progress;
	}

	@Override
	public synchronized void setProgressWithState(String uri, int progress, CacheState state) {
		// Progress is set first so a listener fired by setState already sees it. The lock is
		// reentrant, so the nested synchronized calls don't block.
		setProgress(uri, progress);
		setState(uri, state);
	}

	@Override
	public synchronized void setDownloaded(String uri, boolean downloaded) {
		obtain(uri).downloaded = downloaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// The field order here must match the Parcel constructor, and the listener is not written.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.state.name());
			out.writeInt(item.downloaded ? 1 : 0);
			out.writeString(item.fileName);
			out.writeInt(item.progress);
		}
	}
}
