/*
 * Keeps the app's audio download cache as a started and bound Android service. It delegates
 * AudioCacheStore calls to an in-memory map, hands downloads to FileDownloader, and hands saving
 * and loading of the whole map to AudioCacheSaver and AudioCacheLoader. Those three report back by
 * broadcast to receivers registered in onCreate, which update the map and the saving and loading
 * fields here, and the service relays the results to the rest of the app with its own AudioCache
 * broadcasts. Switching to another cache file is a chain: requestCache saves the loaded file, the
 * saver receiver then loads the pending one, and the loader receiver installs the new map.
 * onDestroy unregisters the receivers, saves the loaded file and drops the map, so every
 * delegating method tolerates a null cache.
 */
package net.mivorio.dev446828.app530265;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

	/**
	 * True between starting a save or load job and the completion broadcast that matches it.
	 */
	boolean saving;
	boolean loading;

	/**
	 * Name of the file the current map was loaded from. It is empty until a load completes, and it
	 * is what requestCache compares against and what onDestroy saves to.
	 */
	String loadedFileName = "";
	/**
	 * File to load once the current save finishes; requestCache sets it and the saver receiver
	 * consumes it.
	 */
	String pendingFileName = "";
	/**
	 * Names of the save and load jobs in flight. They are matched against the FILENAME of
	 * completion broadcasts and used to skip a repeated start of the same file; both are null
	 * until onCreate sets them to empty.
	 */
	String savingFileName;
	String loadingFileName;

	// Infrastructure
	AudioCacheStore cache = new AudioCacheMap();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private final Handler handler = new Handler();
	/**
	 * This field is only stored by setListener; the map's own listener is the ServiceCacheListener
	 * attached in onCreate.
	 */
	AudioCacheListener listener;

	// Methods
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		// From API 33 the receivers are registered with RECEIVER_NOT_EXPORTED, so they take no
		// broadcasts from other apps; older versions lack that parameter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}
	void startLoading(String filename) {
		if (filename== null) return;
		if (filename.length() == 0) return;
		if (cache == null) return;
		// A load of this file is already running, and loadingFileName stays set until the loader
		// receiver sees its outcome.
		if (filename.equals(loadingFileName)) return;
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", filename);
		// The state is set before startService, so the completion broadcast is matched against
		// this name.
		loading = true;
		loadingFileName = filename;
		startService(intent);
		// Starting the pending file fulfils that request, so it is no longer pending.
		if (filename.equals(pendingFileName)) {
			pendingFileName = "";
		}
	}
	private void startSaving(String filename) {
		if (filename== null) return;
		if (filename.length() == 0) return;
		if (cache == null) return;
		if (filename.equals(savingFileName)) return;
		Intent intent = new Intent(this, AudioCacheSaver.class);
		// The map travels in the intent as a Parcelable, so the cache must be an AudioCacheMap
		// here or the cast throws.
		intent.putExtra("net.mivorio.dev446828.app530265.extra.AUDIO_CACHE", (AudioCacheMap) cache);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", filename);
		saving = true;
		savingFileName = filename;
		startService(intent);
	}

	// AudioCacheStore implementation
	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}
	@Override
	public CacheItem getItem(String key) {
		// Every delegate checks for null because onDestroy sets cache to null; missing values read
		// as an empty item, an empty string, false or NONE.
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}
	@Override
	public boolean hasItem(String key) {
		return cache != null ? cache.hasItem(key) : false;
	}

	@Override
	public boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}
	public boolean downloadAudio(String url, boolean overwrite, boolean autoplay) {
		if (cache == null) return false;
		if (url == null) return false;
		if (url.length() == 0) return false;
		// With overwrite false, a cached entry whose file still exists is reused: the state goes
		// to READY and ALREADY_IN_CACHE is broadcast with the path and AUTOPLAY, with no network
		// needed. An entry whose file is gone falls through to a fresh download.
		if (!overwrite && cache.isCached(url)) {
			String path = cache.getFilePath(url);
			if (new File(path).exists()) {
				cache.setState(url, CacheState.READY);
				Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", url);
				intent.putExtra("net.mivorio.dev446828.app530265.extra.TO_PATH", path);
				intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		// Allow only if network is available
		if (!NetworkUtils.isNetworkAvailable()) {
			return false;
		}
		// Download
		cache.setState(url, CacheState.QUEUED);
		File tempDir = new File(cache.getDirectory());
		// The cache directory is created if missing, so the downloader can write into it.
		tempDir.mkdirs();
		String fileName = cache.getCacheFileName(url);
		// The generated file name is stored first, so getFilePath below returns the full target
		// path for it.
		cache.setFileName(url, fileName);

		Intent intent = new Intent(this, FileDownloader.class);

		// Add params to the intent
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", url);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.TO_PATH", cache.getFilePath(url));
		intent.putExtra("net.mivorio.dev446828.app530265.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", autoplay);
		// The downloader is always sent OVERWRITE false; the overwrite argument only decides
		// whether the existing cached file above is reused.
		intent.putExtra("net.mivorio.dev446828.app530265.extra.OVERWRITE",false);
		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		// text/html is listed as an unacceptable response type for the downloader.
		unacceptableMimeTypes.add("text/html");
		intent.putStringArrayListExtra("net.mivorio.dev446828.app530265.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
		startService(intent);
		// A true result means the request was handed to FileDownloader, not that the download
		// finished; the outcome arrives later as FileDownloader broadcasts.
		return true;
	}

	public void cancelDownload(String uri) {
		if (cache == null) return;
		if (uri == null) return;
		if (uri.length() == 0) return;
		CacheState state = cache.getState(uri);
		if (state == CacheState.QUEUED) return; // queued downloads are not cancelled
		// Only a running download is cancelled, by sending the CANCEL action to FileDownloader.
		// The state changes later, when its CANCELLED broadcast reaches the downloader receiver.
		// Any other state is left alone.
		if (state == CacheState.DOWNLOADING) {
			Intent intent = new Intent("net.mivorio.dev446828.app530265.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);

			// Add params to the intent
			intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", uri);
			startService(intent);
		}

	}
	/**
	 * Returns false with no cache, an empty uri, no network or no cache entry. An empty stored
	 * path returns true without checking anything. An existing file is deleted asynchronously by
	 * FileDeleteTask, which reports to FileDeleteCallback. A missing file resets the entry to not
	 * downloaded and READY.
	 */
	public boolean deleteFromCache(String uri) {
		if (cache == null) return false;
		if (uri == null) return false;
		if (uri.length() == 0) return false;
		if (!NetworkUtils.isNetworkAvailable()) return false;
		if (!cache.isCached(uri)) return false;
		String path = cache.getFilePath(uri);
		if (path == null) return true;
		if (path.length() == 0) return true;
		if (new File(path).exists()) {
			new FileDeleteTask(new FileDeleteCallback(this, uri, path)).execute(path);
		} else {
			cache.setDownloaded(uri, false);
			cache.setState(uri, CacheState.READY);
		}
		return true;
	}
	@Override
	public String getDirectory() {
		return cache != null ? cache.getDirectory() : "";
	}
	@Override
	public CacheState getState(String uri) {
		return cache != null ? cache.getState(uri) : CacheState.NONE;
	}
	@Override
	public void setState(String uri, CacheState state) {
		if (cache != null) {
			cache.setState(uri, state);
		}
	}
	@Override
	public String getFilePath(String uri) {
		return cache != null ? cache.getFilePath(uri) : "";
	}
	@Override
	public void setFileName(String uri, String fileName) {
		if (cache != null) {
			cache.setFileName(uri, fileName);
		}
	}
	@Override
	public String getCachePath(String uri) {
		return cache != null ? cache.getCachePath(uri) : "";
	}
	@Override
	public String getCacheFileName(String uri) {
		return cache != null ? cache.getCacheFileName(uri) : "";
	}
	@Override
	public void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}
	@Override
	public void setProgressWithState(String uri, int progress, CacheState state) {
		if (cache != null) {
			cache.setProgressWithState(uri, progress, state);
		}
	}
	@Override
	public void setDownloaded(String uri, boolean downloaded) {
		if (cache != null) {
			cache.setDownloaded(uri, downloaded);
		}
	}

	public void requestCache(String filename) {
		if (filename== null) return;
		if (filename.length() == 0) return;
		// There are three cases. With nothing loaded yet, the file is loaded directly. With
		// another file loaded, the request is remembered and the current file is saved first, and
		// the saver receiver starts the load afterwards. With the same file already loaded, any
		// pending request is simply dropped.
		if (loadedFileName == null || loadedFileName.length() == 0) {
			// If a different load is still running, it is superseded: loadingFileName now names
			// this file, so the earlier load's LOADED broadcast no longer matches and is ignored.
			startLoading(filename);
		} else if (!filename.equals(loadedFileName)) {
			pendingFileName = filename;
			startSaving(loadedFileName);
		} else {
			pendingFileName = "";
		}
	}

	//// Activity communication - broadcast intents
	void broadcastStatusChange(String uri, CacheState state) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.STATUS_CHANGE");
		// Android delivers an intent that carries a category only to filters listing that
		// category, so listeners for these AudioCache broadcasts must include CATEGORY_DEFAULT;
		// the same holds for every broadcast below.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state is sent as its enum name, so receivers compare strings or use
		// CacheState.valueOf.
		intent.putExtra("net.mivorio.dev446828.app530265.extra.STATUS", state.name());
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILE", uri);
		sendBroadcast(intent);
	}
	void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", fromUri);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", fromUri);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.TO_PATH", toPath);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	void broadcastError() {
		// broadcastError, broadcastErrorMessage and broadcastFileError share the ERROR action and
		// differ only in their extras; here FILE is empty and no message is sent.
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILE", "");
		sendBroadcast(intent);
	}
	void broadcastErrorMessage(String uri, String message) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE", message);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILE", uri);
		sendBroadcast(intent);
	}
	void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", fromUri);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	void broadcastFileError(String filename) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILE", filename);
		sendBroadcast(intent);
	}

	void broadcastSaved(String filename) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	void broadcastLoaded(String filename) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	void broadcastCancelled(String filename) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	// Internal services
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder around this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all of
		// them have unbound.
		return true;
	}

	/**
	 * Called by the system when the service is first created.  Do not call this method directly.
	 */
	@Override
	public void onCreate() {
		// A fresh map replaces a missing one or the shared AudioCacheMap.EMPTY instance.
		if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
		// The application context, not the service itself, is stored in NetworkUtils' static
		// field.
		NetworkUtils.context = getApplicationContext();
		// Changes to this map now reach ServiceCacheListener; a later completed load replaces the
		// map, and this listener with it.
		cache.setListener(new ServiceCacheListener(this));
		// Register for broadcasts from the service
		if (downloaderReceiver == null) {
			// Filter for incoming broadcasts from FileDownloader.
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("net.mivorio.dev446828.app530265.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Instantiates the receiver
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			// Registers the receiver and its intent filters
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, intentFilter);
			}
		}
		// Register for broadcasts from the service
		if (saverReceiver == null) {
			// Filter for incoming broadcasts from AudioCacheSaver.
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Instantiates the receiver
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			// Registers the receiver and its intent filters
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, intentFilter);
				// flags
				saving = false;
				savingFileName = "";
			}
		}
		// Register for broadcasts from the service
		if (loaderReceiver == null) {
			// Filter for incoming broadcasts from AudioCacheLoader.
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Instantiates the receiver
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			// Registers the receiver and its intent filters
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, intentFilter);
				// flags
				loading = false;
				// The load state likewise starts with an empty loadingFileName.
				loadingFileName = "";
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// START only makes sure the service is running; SET_ITEM is accepted but changes nothing.
		if (action.equals("net.mivorio.dev446828.app530265.AudioCache.action.START")) {
			// nothing to do
		} else if (action.equals("net.mivorio.dev446828.app530265.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// A missing or empty FILENAME falls back to the default cache file; LOAD_CACHE
				// does the same below.
				filename = "net.mivorio.dev446828.app530265_cache.dat";
			}
			startSaving(filename);
		} else if (action.equals("net.mivorio.dev446828.app530265.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "net.mivorio.dev446828.app530265_cache.dat";
			}
			startLoading(filename);
		} else if (action.equals("net.mivorio.dev446828.app530265.AudioCache.action.SET_ITEM")) {
			// nothing to do
		} else if (action.equals("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false);
			// The boolean result is not passed back to the sender of the intent; it learns the
			// outcome from the AudioCache broadcasts.
			downloadAudio(uri, overwrite, autoplay);
		} else if (action.equals("net.mivorio.dev446828.app530265.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
			deleteFromCache(uri);
		}
		// With START_NOT_STICKY, the system does not restart the service after its process is
		// killed unless new intents are delivered.
		return START_NOT_STICKY;
	}

	/**
	 * Called by the system to notify a Service that it is no longer used and is being removed.  The
	 * service should clean up any resources it holds (threads, registered
	 * receivers, etc) at this point.  Upon return, there will be no more calls
	 * in to this Service object and it is effectively dead.  Do not call this method directly.
	 */
	@Override
	public void onDestroy() {
		// Unregister broadcast listeners
		if (downloaderReceiver != null) {
			// The receivers are unregistered first, so no broadcast can change the map or these
			// fields once cache is set to null below.
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// Resetting savingFileName keeps startSaving below from skipping loadedFileName as a
			// duplicate of a save still in flight.
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// Saves the current map under the file it came from. This must run before cache is nulled,
		// since startSaving returns early without a cache and puts the map into the intent. With
		// nothing loaded the name is empty and nothing is saved, and the outcome is not observed
		// because the saver receiver is already gone.
		startSaving(loadedFileName);
		// The listener is detached so the map no longer calls back into this service.
		if (cache != null) cache.setListener(null);
		cache = null;
	}

}
