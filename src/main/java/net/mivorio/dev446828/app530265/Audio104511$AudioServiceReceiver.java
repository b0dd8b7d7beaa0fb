/*
 * Receiver that the activity registers in onStart for AudioService's state, position, now-playing
 * text, track and error broadcasts, and unregisters in onStop. Each action is matched by name and
 * mapped onto the activity's view helpers, which look up and cache their views themselves.
 * Package-visible fields of the activity, such as progressBar and audioService, are read and
 * written directly.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's controls from AudioService broadcasts. Every broadcast is ignored while
 * the service is playing a different playlist.
 */
public class Audio104511$AudioServiceReceiver extends BroadcastReceiver {
	final Audio104511 activity;

	public Audio104511$AudioServiceReceiver(Audio104511 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The playlist check runs before the action is looked at, so even an error raised for
		// another page's playlist leaves this page's title alone.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		// PlaybackState.valueOf throws for a null or unknown name, so every STATE_CHANGED sender
		// has to set the STATE extra to a valid constant name.
		if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action)) {
			// The STATE extra holds a PlaybackState constant name.
			PlaybackState state = PlaybackState.valueOf(
					intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE"));
			switch (state) {
			// Preparing takes the title straight from the service instead of waiting for a text
			// broadcast, and zeroes the bar and the elapsed time for the new track.
			case Preparing:
				activity.setTrackTitle(activity.audioService.getNowPlayingText());
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				activity.resetSeekBar();
				break;
			// The title is cleared unless it is null or already the no_track placeholder.
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopTimeBlink();
				if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			// updateSeekBar also posts the one-second progressUpdater while the service plays, so
			// the position keeps moving between POSITION_CHANGED broadcasts.
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				break;
			// The current time blinks while paused; the other states stop the blinking.
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startTimeBlink();
				break;
			default:
				break;
			}
			// Every state, the default branch included, ends with the list rows being redrawn from
			// the adapter.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action)) {
			// Without a seek bar the broadcast is dropped entirely, elapsed-time text included.
			if (activity.progressBar != null) {
				// A missing extra gives 0, which rewinds the bar and shows the elapsed time for
				// zero milliseconds.
				int seekPosition = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
				activity.progressBar.setProgress(seekPosition);
				activity.setElapsedTimeText(Audio104511.formatTime(seekPosition));
			}
		} else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String statusText = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
			// Empty text shows the no_track placeholder.
			if (statusText == null || statusText.length() == 0) {
				statusText = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(statusText);
		} else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action)) {
			// A null message leaves the current title shown, while an empty one blanks it; the
			// now-playing branch above substitutes no_track instead.
			String errorMessage = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
