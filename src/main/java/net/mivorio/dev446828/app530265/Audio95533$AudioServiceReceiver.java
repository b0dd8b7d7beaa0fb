/*
 * Turns player broadcasts into updates of the owning Audio95533's controls, branching on the
 * intent action. State changes reset or refresh the seek bar, time text, title and play/pause
 * buttons; position updates move the seek bar; title and error broadcasts replace the title text.
 * Every broadcast is dropped first unless the activity reports that it is playing its own
 * playlist, and the list adapter is refreshed after each state change.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Applies player broadcasts to the page's controls. Broadcasts are ignored unless the player
 * holds this page's playlist. The current time blinks while paused.
 */
public class Audio95533$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio95533 activity;

    public Audio95533$AudioServiceReceiver(Audio95533 aActivity)
    {
        super();
        activity = aActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // This is checked before the action is read, so playback of another playlist never touches
        // these controls.
        if (!activity.isPlayingPlaylist())
            return;
        if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action))
        {
            // The STATE extra names a PlaybackState constant.
            PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE"));
            // valueOf above throws IllegalArgumentException for a name that is no PlaybackState
            // constant, and NullPointerException when the extra is absent.
            switch (state)
            {
                // Preparing shows the playing buttons at position zero, and the title is read from
                // the service rather than from this broadcast.
                case Preparing:
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    // Every state except Paused calls stopBlink, so blinking left over from a
                    // pause ends.
                    activity.stopBlink();
                    // seekBar may be null; the time text is reset either way.
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;

                case Stopped:
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlink();
                    // A stop clears the title, unless it is the no-track placeholder.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                // Playing takes its displayed state from the activity, not from this broadcast's
                // extras.
                case Playing:
                    activity.refreshPlayerState();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlink();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.onPlaybackPaused();
                    break;
            }
            // This runs after every state, so the list rows are redrawn to match the new state.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
        else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action))
        {
            if (activity.seekBar != null)
            {
                // A missing extra gives 0 and moves the bar to the start, and the same value,
                // formatted, becomes the time text.
                int position = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                activity.setTimeText(Audio95533.formatTime(position));
            }
        }
        else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String title = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
            // An empty title becomes the no-track placeholder. While stopped, a real title is
            // blanked unless the placeholder is showing.
            if (title == null || title.length() == 0)
                title = activity.getString(R.string.no_track);
            else if (activity.audioService.getState() == PlaybackState.Stopped
                    && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                title = "";
            // For example, an empty title gives the placeholder; title "A" while stopped with "B"
            // shown gives ""; "A" while playing is shown as is.
            activity.setTrackTitle(title);
        }
        else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action))
        {
            String message = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
            // A null message leaves the current title unchanged.
            if (message != null)
                activity.setTrackTitle(message);
        }
    }
}
