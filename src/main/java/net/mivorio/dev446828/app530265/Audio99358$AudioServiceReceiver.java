/*
 * Turns AudioService broadcasts into view updates on the activity it holds. A state change
 * switches the play and pause buttons, the seek bar and the blinking time, then redraws the rows
 * and refreshes the cache states. A position change moves the seek bar and time text, and a new
 * now-playing text or an error message replaces the title. It reads the activity's package-visible
 * fields and calls its package-level methods directly, so those members must stay reachable from
 * this class.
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
public class Audio99358$AudioServiceReceiver extends BroadcastReceiver {
    final Audio99358 activity;

    public Audio99358$AudioServiceReceiver(Audio99358 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is also false while no service is bound or the activity has no
        // playlist yet, so broadcasts arriving then are dropped as well.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        if (AudioService.STATE_CHANGED.equals(action)) {
            // The STATE extra must name a PlaybackState; valueOf throws otherwise.
            switch (PlaybackState.valueOf(intent.getStringExtra(AudioService.EXTRA_STATE))) {
            case Preparing:
                // The title is read straight from the service; the isPlayingPlaylist check above
                // has already proven audioService is non-null.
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
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;
            case Playing:
                // onPlaybackServiceBound re-reads duration and position and, while the service
                // plays, posts the progress updater again.
                activity.onPlaybackServiceBound();
                activity.updatePlayPauseButtons(true);
                activity.stopTimeBlink();
                break;
            // The current time blinks while paused.
            case Paused:
                activity.updatePlayPauseButtons(false);
                activity.startTimeBlink();
                break;
            default:
                break;
            }
            // Rows are redrawn after every state change; the adapter is still null before
            // updateListAdapter first runs, and then nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            activity.refreshCacheStates();
        } else if (AudioService.POSITION_CHANGED.equals(action)) {
            // seekBar is only found by updateSeekBar or resetSeekBar, so it can still be null
            // here; the position broadcast is then ignored.
            if (activity.seekBar != null) {
                int seekPosition = intent.getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0);
                activity.seekBar.setProgress(seekPosition);
                // The position uses the same unit as the seek bar's max, which updateSeekBar takes
                // from the service's duration; a missing extra gives 0, shown as the start.
                activity.setTimeText(TimeFormat.format(seekPosition));
            }
        } else if (AudioService.NOW_PLAYING_TEXT_CHANGED.equals(action)) {
            String statusText = intent.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT);
            // Empty text shows the no_track placeholder.
            if (statusText == null || statusText.length() == 0) {
                statusText = activity.getString(R.string.no_track);
            }
            activity.setTrackTitle(statusText);
        } else if (AudioService.ERROR.equals(action)) {
            String errorMessage = intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE);
            // A null message leaves the current title in place.
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
