/*
 * Holds a cache entry's uri and file path so that FileDeleteTask's outcome can update
 * AudioCacheService and notify receivers.
 */
package net.mivorio.dev446828.app530265;

/**
 * Ends AudioCacheService.deleteFromCache: once the file is gone the entry is reset to not
 * downloaded and READY and DELETED is broadcast; a file that stays is an error.
 */
final class FileDeleteCallback {
	final AudioCacheService service;
	final String uri;
	final String path;

	FileDeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onDeleteFinished(boolean removed) {
		if (removed) {
			// The entry is marked not downloaded and READY before DELETED is broadcast. The error
			// branch instead names the path that could not be removed.
			service.setDownloaded(uri, false);
			service.setState(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorMessage(uri, service.getString(R.string.cache_error_delete, path));
		}
	}
}
