/*
 * Mirrors AudioService broadcasts onto the owning activity's controls, and does nothing unless
 * isPlayingPlaylist holds, so a service busy with another playlist leaves this screen alone.
 * STATE_CHANGED sets the play and pause buttons, the blink ticker, the seek bar and the title,
 * then redraws the rows and restarts the cache sync. POSITION_CHANGED moves the seek bar and the
 * time text. NOW_PLAYING_TEXT_CHANGED and ERROR replace the title line.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts. It is registered in onStart and
 * removed in onStop.
 */
public class Audio99385$AudioServiceReceiver extends BroadcastReceiver {
    final Audio99385 activity;

    public Audio99385$AudioServiceReceiver(Audio99385 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio99385 audio = this.activity;
        String action = intent.getAction();
        // Events are ignored unless the service's playlist matches this activity's.
        if (!audio.isPlayingPlaylist()) {
            return;
        }
        if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action)) {
            // valueOf throws on a missing or unknown state name.
            PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE"));
            // A state with no case here changes no control, but it still reaches the list redraw
            // and cache sync after the switch.
            switch (state) {
                case Preparing:
                    // The new title and the pause button show, and the position is reset.
                    audio.setTrackTitle(audio.audioService.getNowPlayingText());
                    audio.updatePlayPauseButtons(true);
                    audio.stopBlinking();
                    audio.resetSeekBar();
                    break;
                case Playing:
                    // refreshPlayer reloads the duration, position and title from the service and
                    // queues the progress updater; the explicit true after it fixes the buttons to
                    // the playing layout whatever isPlaying reported.
                    audio.refreshPlayer();
                    audio.updatePlayPauseButtons(true);
                    audio.stopBlinking();
                    break;
                case Paused:
                    // While paused, the current time blinks.
                    audio.updatePlayPauseButtons(false);
                    // startBlinking only starts the ticker; stopBlinking in the other cases also
                    // makes the time visible again after a blink has hidden it.
                    audio.startBlinking();
                    break;
                case Stopped:
                    audio.resetSeekBar();
                    audio.updatePlayPauseButtons(false);
                    audio.stopBlinking();
                    // Stopping blanks the title unless it shows the "no track" placeholder.
                    if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                        audio.setTrackTitle("");
                    }
                    break;
            }
            // The rows and the items' cache states follow every state change.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            // The adapter is null until restoreListState has bound the playlist, for example while
            // the manager is still loading.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            audio.syncCacheStates();
        } else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action)) {
            if (audio.seekBar != null) {
                // A missing extra reads as 0. refreshPlayer set the bar's max from getDuration, so
                // this value shares a scale with both the bar and the time text.
                int position = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
                audio.seekBar.setProgress(position);
                audio.setTimeText(Audio99385.formatTime(position));
            }
        } else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
            // An empty text shows the placeholder. While stopped, a new text blanks the title
            // unless the placeholder is showing, as in the Stopped case.
            if (text == null || text.length() == 0) {
                text = audio.getString(R.string.no_track);
            } else if (audio.audioService.getState() == PlaybackState.Stopped && audio.statusText != null
                    && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                text = "";
            }
            audio.setTrackTitle(text);
        } else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action)) {
            String errorText = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
            // A null message leaves the title as it was.
            if (errorText != null) {
                audio.setTrackTitle(errorText);
            }
        }
    }
}
