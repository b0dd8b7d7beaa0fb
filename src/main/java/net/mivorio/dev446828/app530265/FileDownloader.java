/*
 * The main thread sees each intent first in onStartCommand, where a CANCEL is matched against the
 * download in progress. Every intent is then queued for IntentService's single worker thread,
 * which runs onHandleIntent for one intent at a time. currentUri and cancelled are the only state
 * the two threads share; both are volatile, so the worker sees a cancel without locking. The
 * broadcast and broadcastError helpers build every outgoing intent with the default category and
 * the FROM_URI extra.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one request after another, sending ACCEPT_HEADER and refusing an
 * answer whose MIME type is in UNACCEPTABLE_MIME_TYPES. The file is written next to TO_PATH and
 * moved there once complete, so a cancelled or failed download leaves no file behind. It
 * broadcasts DOWNLOADING, then DOWNLOADED (with AUTOPLAY echoed), CANCELLED or ERROR.
 */
public final class FileDownloader extends IntentService {
	/**
	 * The uri being downloaded now. CANCEL stops only this one.
	 */
	private volatile String currentUri;
	/**
	 * Set only by onStartCommand for the current uri and reset at the start of each download; the
	 * copy loop polls it between chunks.
	 */
	private volatile boolean cancelled;

	public FileDownloader() {
		// IntentService uses this name for its worker thread.
		super("FileDownloader");
	}

	/**
	 * This runs on the main thread before the intent is queued, so CANCEL reaches the download in
	 * progress through the volatile fields instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "net.mivorio.dev446828.app530265.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			String uri = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
			// While uri A downloads, a CANCEL for a queued uri B matches nothing, and B still
			// downloads later.
			if (uri != null && uri.equals(currentUri)) {
				cancelled = true;
			}
		}
		// The CANCEL intent is queued as well, and onHandleIntent returns at once for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancelling is handled in onStartCommand
		if (intent == null || "net.mivorio.dev446828.app530265.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
		String fromUri = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
		String toPath = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.TO_PATH");
		currentUri = fromUri;
		// Resetting here keeps a cancel meant for an earlier download from stopping this one.
		cancelled = false;
		// For a toPath of /sdcard/a.mp3, the bytes go to /sdcard/a.mp3.part first.
		File partFile = new File(toPath + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
			try {
				String accept = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ACCEPT_HEADER");
				if (accept != null) {
					connection.setRequestProperty("Accept", accept);
				}
				// getResponseCode sends the request, so the Accept header has to be set before
				// this call.
				int responseCode = connection.getResponseCode();
				// Only 200 is accepted, and 206 is refused too. These early returns create no part
				// file, because it is opened only after both checks.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					broadcastError(fromUri, getString(R.string.cache_error_http, responseCode));
					return;
				}
				// For "Audio/MPEG; charset=x" this yields "audio/mpeg", so the list's entries must
				// be lower case to match.
				String mimeType = ContentTypeMatcher.mimeType(connection);
				ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("net.mivorio.dev446828.app530265.extra.UNACCEPTABLE_MIME_TYPES");
				// Without the extra, no MIME type is refused.
				if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
					broadcastError(fromUri, getString(R.string.cache_error_content_type, mimeType));
					return;
				}
				// DOWNLOADING carries TO_PATH and is sent only after the status and type checks
				// pass.
				broadcast("net.mivorio.dev446828.app530265.FileDownloader.broadcast.DOWNLOADING", fromUri, toPath);
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(partFile);
				try {
					byte[] buffer = new byte[8192];
					int count;
					// The flag is checked before each read, so a cancel takes effect after at most
					// one more 8192-byte chunk is written. A read that is waiting for data isn't
					// interrupted.
					while (!cancelled && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					// The output is closed before the rename, so all written bytes are in the part
					// file when it moves.
					out.close();
					in.close();
				}
			} finally {
				// This runs on every path, including the early returns after an HTTP or type
				// error.
				connection.disconnect();
			}
			// A cancel that lands after the last chunk but before this check still discards the
			// complete file.
			if (cancelled) {
				partFile.delete();
				broadcast("net.mivorio.dev446828.app530265.FileDownloader.broadcast.CANCELLED", fromUri, null);
			} else if (partFile.renameTo(new File(toPath))) {
				Intent broadcastIntent = new Intent("net.mivorio.dev446828.app530265.FileDownloader.broadcast.DOWNLOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("net.mivorio.dev446828.app530265.extra.TO_PATH", toPath);
				// AUTOPLAY is copied from the request and defaults to false.
				broadcastIntent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false));
				sendBroadcast(broadcastIntent);
			} else {
				partFile.delete();
				broadcastError(fromUri, getString(R.string.cache_error_write, toPath));
			}
		} catch (IOException e) {
			partFile.delete();
			broadcastError(fromUri, e.getMessage());
		} finally {
			// Cleared on every exit, so a CANCEL that arrives between downloads matches nothing.
			currentUri = null;
		}
	}

	/**
	 * TO_PATH is added only when non-null; CANCELLED passes null and so carries only FROM_URI.
	 */
	private void broadcast(String action, String fromUri, String toPath) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", fromUri);
		if (toPath != null) {
			intent.putExtra("net.mivorio.dev446828.app530265.extra.TO_PATH", toPath);
		}
		sendBroadcast(intent);
	}

	/**
	 * Sends FROM_URI with the given message as ERROR_MESSAGE.
	 */
	private void broadcastError(String fromUri, String message) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", fromUri);
		intent.putExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
