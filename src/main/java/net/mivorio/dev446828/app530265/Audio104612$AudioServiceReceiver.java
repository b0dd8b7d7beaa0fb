/*
 * Turns AudioService broadcasts into updates of the activity's title, seek bar, time text, play
 * and pause buttons, and list rows. The activity registers it in onStart and unregisters it in
 * onStop, and every branch reads and writes the activity's fields directly. isPlayingPlaylist is
 * evaluated once per broadcast, so a service that is not yet bound drops the whole broadcast, as a
 * different playlist does.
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
public class Audio104612$AudioServiceReceiver extends BroadcastReceiver {
	final Audio104612 activity;

	public Audio104612$AudioServiceReceiver(Audio104612 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseAdapter adapter;

		// A null action matches none of the literals below and changes nothing. So does
		// TRACK_CHANGED, which the activity's filter also lets through.
		String action = intent.getAction();
		
		boolean isPlayingPlaylist = this.activity.isPlayingPlaylist();
		if (isPlayingPlaylist) {
			if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent
						.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE");
				intent.getIntExtra(
						"net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlaybackState constant name; valueOf throws for null
				// or unknown names.
				PlaybackState state = PlaybackState
						.valueOf(stateStr);
				switch (state) {
					case Preparing :
						// The service reference stays null until the activity's connection sets
						// it, so the title is left as it is in that window.
						if (this.activity.audioService != null) {
							this.activity
									.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						// Preparing already counts as playing here, so the pause button shows
						// while the track loads.
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						// The seek bar field is null after onStop until refreshControls finds it
						// again. The time text is reset either way.
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeText("0:00");
						break;
					// The title is cleared unless it is null or already the no_track placeholder.
					case Stopped :
						// resetSeekBar looks the bar up itself, so progress returns to zero even
						// when the field was null.
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopTimeBlink();
						if (this.activity.statusText == null
								|| this.activity.statusText.equals(this.activity
										.getString(R.string.no_track))) {
							// Leave the current status text
						} else {
							this.activity.setTrackTitle("");
						}
						break;
					case Playing :
						// refreshControls re-reads duration, position and title from the service
						// and, while it is playing, schedules the one-second progress update.
						this.activity.refreshControls();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						break;
					// The current time blinks while paused; the other states stop the blinking.
					case Paused :
						this.activity.updatePlayPauseButtons(false);
						Audio104612.startBlinking(this.activity);
						break;
					default :
						break;
				}
				// Rows are redrawn after every state change so they can show the new player state.
				// The adapter is null until updateListAdapter has run.
				adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (this.activity.seekBar != null) {
					// SEEK_POSITION falls back to 0 when it is missing, which puts the bar and the
					// time text back at the start.
					int seekPosition = intent
							.getIntExtra(
									"net.mivorio.dev446828.app530265.extra.SEEK_POSITION",
									0);
					this.activity.seekBar.setProgress(seekPosition);
					// The bar and the text take the same position value, the way refreshControls
					// fills them.
					this.activity.setTimeText(TimeFormat
							.format(seekPosition));
				}
			} else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String statusText = intent
						.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While the service is stopped, a new
				// title is blanked unless the shown text is null or the placeholder.
				if (statusText == null || statusText.length() == 0) {
					// There is no status text, show the default status text
					statusText = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null
						&& this.activity.audioService.getState() == PlaybackState.Stopped
						&& this.activity.statusText != null
						&& !this.activity.statusText.equals(this.activity
								.getString(R.string.no_track))) {
					statusText = "";
				}
				// The title goes through setTrackTitle so that statusText stays in step with the
				// view. The Stopped case and onSaveInstanceState both read statusText.
				this.activity.setTrackTitle(statusText);
			} else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
				// A missing message keeps the current title.
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
