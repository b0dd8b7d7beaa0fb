/*
 * Pairs a background file removal with FileDeleteCallback, which AsyncTask runs on the main thread
 * with the outcome.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;

import java.io.File;

/**
 * Removes a cached file off the main thread, then tells its callback whether the file is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteCallback callback;

	FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		// A file that was already missing counts as removed: delete() returns false, but exists()
		// is false too, so the result is true.
		return file.delete() || !file.exists();
	}

	@Override
	protected final void onPostExecute(Boolean removed) {
		callback.onDeleteFinished(removed);
	}
}
