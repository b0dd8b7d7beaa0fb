package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts. It is registered in onStart and
 * removed in onStop.
 */
public class Audio99186$AudioServiceReceiver extends BroadcastReceiver {
    final Audio99186 activity;

    public Audio99186$AudioServiceReceiver(Audio99186 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title;
        Audio99186 audio99186 = this.activity;
        String action = intent.getAction();
        // Events are ignored unless the service's playlist matches this activity's, so playback of
        // another playlist leaves these controls alone.
        if (audio99186.isPlaylistPlaying()) {
            if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE");
                intent.getIntExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
                // valueOf throws on a missing or unknown state name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the new title and the pause button, and resets the position
                    // to zero.
                    case Preparing:
                        if (audio99186.audioService != null) {
                            audio99186.setTrackTitle(audio99186.audioService.getNowPlayingText());
                        }
                        audio99186.updatePlayPauseButtons(true);
                        audio99186.stopBlinking();
                        if (audio99186.seekBar != null) {
                            audio99186.seekBar.setProgress(0);
                        }
                        audio99186.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        audio99186.updateSeekBar();
                        audio99186.updatePlayPauseButtons(true);
                        audio99186.stopBlinking();
                        break;
                    case Paused:
                        audio99186.updatePlayPauseButtons(false);
                        // While paused, the current time blinks.
                        audio99186.startBlinking();
                        break;
                    case Stopped:
                        audio99186.resetSeekBar();
                        audio99186.updatePlayPauseButtons(false);
                        audio99186.stopBlinking();
                        // Stopping blanks the title unless it already shows the "no track"
                        // placeholder.
                        if (audio99186.statusText != null && !audio99186.statusText.equals(audio99186.getString(R.string.no_track))) {
                            audio99186.setTrackTitle("");
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn on every state change so its rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter) audio99186.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action)) {
                int position = 0;
                if (audio99186.seekBar != null) {
                    position = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
                    audio99186.seekBar.setProgress(position);
                    audio99186.setTimeCurrent(TimeFormat.format(position));
                }
            } else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title2 = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
                // An empty text shows the placeholder. While stopped, a new text blanks the title
                // unless the placeholder is showing, matching the Stopped case.
                if (title2 == null || title2.length() == 0) {
                    title = audio99186.getString(R.string.no_track);
                } else if (audio99186.audioService != null && audio99186.audioService.getState() == PlaybackState.Stopped && audio99186.statusText != null && !audio99186.statusText.equals(audio99186.getString(R.string.no_track))) {
                    title = "";
                } else {
                    title = title2;
                }
                audio99186.setTrackTitle(title);
            } else if ("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    audio99186.setTrackTitle(errorText);
                }
            }
        }
    }
}
