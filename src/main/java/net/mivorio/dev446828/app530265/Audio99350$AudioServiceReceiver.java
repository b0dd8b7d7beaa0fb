/*
 * Turns the player service's broadcasts into UI updates on the owning activity. State changes
 * drive the play and pause buttons, the seek bar, the title and the time blink. Position changes
 * move the seek bar and the current time, and text and error broadcasts set the title. The
 * receiver reads the activity's package-private fields and calls its setters, which look up their
 * views lazily. onStart also registers TRACK_CHANGED, which matches none of the branches here and
 * so changes nothing.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts, as Audio99200's does. Every broadcast
 * is ignored unless the service is playing this activity's playlist.
 */
public class Audio99350$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio99350 activity;

  public Audio99350$AudioServiceReceiver(Audio99350 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // isPlayingPlaylist is false while audioService is null, so every branch below may call the
    // service without a null check.
    if (!activity.isPlayingPlaylist()) {
      return;
    }
    if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action))
    {
      // The STATE extra must hold a PlaybackState name, because valueOf throws on any other string
      // and on a missing extra.
      switch (PlaybackState.valueOf(intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE")))
      {
      case Preparing:
        // The title comes from the service rather than from the intent, and the seek bar restarts
        // at 0:00 for the new track.
        activity.setTrackTitle(activity.audioService.getNowPlayingText());
        activity.updatePlayPauseButtons(true);
        activity.stopTimeBlink();
        activity.resetSeekBar();
        break;
      case Stopped:
        activity.resetSeekBar();
        activity.updatePlayPauseButtons(false);
        activity.stopTimeBlink();
        // The title is blanked unless it already shows the "no track" string.
        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          activity.setTrackTitle("");
        }
        break;
      case Playing:
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(true);
        activity.stopTimeBlink();
        break;
      case Paused:
        activity.updatePlayPauseButtons(false);
        // Paused is the only state that starts the blink. Every other state stops it, and stopping
        // also makes the current time visible again.
        Audio99350.startTimeBlink(activity);
        break;
      }
      // The rows follow the player.
      ((BaseAdapter)activity.getListAdapter()).notifyDataSetChanged();
    }
    else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action))
    {
      if (activity.seekBar != null)
      {
        // A missing extra defaults to 0, which puts the bar and the time back at the start.
        int position = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(position);
        activity.setCurrentTime(Audio99350.formatTime(position));
      }
    }
    else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      String text = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
      // Empty text becomes "no track"; while stopped, new text is blanked unless the title shows
      // "no track".
      if ((text == null) || (text.length() == 0)) {
        text = activity.getString(R.string.no_track);
      } else if ((activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
        text = "";
      }
      activity.setTrackTitle(text);
    }
    else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action))
    {
      String message = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
      // A missing message leaves the current title as it was.
      if (message != null) {
        activity.setTrackTitle(message);
      }
    }
  }
}
