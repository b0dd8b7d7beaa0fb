/*
 * Reacts to the audio service's broadcasts by updating the activity's playback controls. It acts
 * only while the activity's playlist matches the one the service holds, so playback of any other
 * playlist leaves this screen untouched. A state change sets the play and pause buttons, the
 * blinking time display and the seek bar, then redraws the list. Position changes move the seek
 * bar and the current-time text, and now-playing text and error messages go to the track title.
 * onStart registers it and onStop unregisters it, and it writes straight into the activity it was
 * built with.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio99186$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver reads and changes; it is fixed at
     * construction.
     */
    final Audio99186 activity;

    public Audio99186$AudioServiceReceiver(Audio99186 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title;
        Audio99186 audio = this.activity;
        String action = intent.getAction();
        // Every broadcast is dropped unless the service's playlist matches the activity's
        // playlist, so a player started from another list cannot overwrite this title or seek bar.
        if (audio.isPlaylistPlaying()) {
            if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE");
                intent.getIntExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the STATE extra is absent, so every
                // STATE_CHANGED sender must include a valid state name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // A track is starting: the title comes from the service, the pause button
                    // shows, blinking stops, and the position is reset to 0:00 before the first
                    // POSITION_CHANGED arrives.
                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }
                        audio.updatePlayPauseButtons(true);
                        audio.stopBlinking();
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        // updateSeekBar reloads duration and position from the service and
                        // schedules the periodic updater.
                        audio.updateSeekBar();
                        audio.updatePlayPauseButtons(true);
                        audio.stopBlinking();
                        break;
                    case Paused:
                        // Shows the play button and blinks the current time to mark the pause.
                        audio.updatePlayPauseButtons(false);
                        audio.startBlinking();
                        break;
                    case Stopped:
                        // Rewinds to 0:00 and clears the title, but only when a title is set and
                        // it is not the no-track text, so that placeholder survives a stop.
                        audio.resetSeekBar();
                        audio.updatePlayPauseButtons(false);
                        audio.stopBlinking();
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // A state change can alter how the current row is drawn, so the list is redrawn
                // after every state.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action)) {
                int position = 0;
                // Without a seek bar the position is ignored; otherwise both the bar and the
                // current-time text, formatted by TimeFormat, follow the broadcast value.
                if (audio.seekBar != null) {
                    position = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(TimeFormat.format(position));
                }
            } else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
                // Three cases: a missing or empty text shows the no-track placeholder; a stopped
                // service with a real title blanks the title, in step with the Stopped handling
                // above; anything else shows the broadcast text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    title = audio.getString(R.string.no_track);
                } else if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                    title = "";
                } else {
                    title = nowPlayingText;
                }
                audio.setTrackTitle(title);
            } else if ("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if (errorText != null) {
                    audio.setTrackTitle(errorText);
                }
            }
        }
    }
}
