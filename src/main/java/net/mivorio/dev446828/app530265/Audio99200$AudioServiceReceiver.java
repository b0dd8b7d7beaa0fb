/*
 * Relays the audio service's broadcasts to one Audio99200 activity, which registers this receiver
 * in onStart and unregisters it in onStop. Every broadcast is ignored unless isPlayingPlaylist is
 * true, so a service busy with another playlist leaves this screen alone. STATE_CHANGED sets the
 * play/pause buttons, the paused-time blink, the seek bar and the title, then redraws the list.
 * POSITION_CHANGED moves the seek bar and the time, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite
 * the title.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio99200$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio99200 activity;
  
  public Audio99200$AudioServiceReceiver(Audio99200 audio)
  {
    activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (activity.isPlayingPlaylist())
    {
      if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE");
        intent.getIntExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
        // PlaybackState.valueOf throws if the STATE extra is missing or names no constant, so the
        // service must send an exact constant name.
        switch (PlaybackState.valueOf(state))
        {
        case Preparing: 
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          // Preparing already shows the pause button and a zeroed position, before any
          // POSITION_CHANGED arrives.
          Audio99200.setPlayPauseState(activity, true);
          Audio99200.stopTimeBlink(activity);
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          break;
        case Stopped: 
          Audio99200.resetSeekBar(activity);
          Audio99200.setPlayPauseState(activity, false);
          Audio99200.stopTimeBlink(activity);
          // The title is blanked only if it is not already the "no track" text, so that
          // placeholder survives a stop.
          if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            activity.setTrackTitle("");
          }
          break;
        case Playing: 
          Audio99200.isDebugPlaying();
          activity.updateSeekBar();
          Audio99200.setPlayPauseState(activity, true);
          Audio99200.stopTimeBlink(activity);
          break;
        case Paused: 
          Audio99200.setPlayPauseState(activity, false);
          Audio99200.startTimeBlink(activity);
          break;
        default: 
          break;
        }
        // A state change can change how rows draw, so the whole list is redrawn after any of the
        // cases.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          int position = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
          // The position uses the same units as the seek bar's maximum, which updateSeekBar takes
          // from the service's duration.
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(Audio99200.formatPosition(position));
        }
        else
        {
          Audio99200.isDebugSeek();
        }
      }
      else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        Audio99200.isDebugNowPlaying();
        String text = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
        // A non-empty text is blanked while the service is stopped, unless the title shows "no
        // track". A null or empty text shows "no track" instead.
        if ((text != null) && (text.length() != 0))
        {
          if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            text = "";
          }
        }
        else
        {
          text = activity.getString(R.string.no_track);
        }
        activity.setTrackTitle(text);
      }
      else if ((!"net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED".equals(action)) && ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action)))
      {
        // A null message leaves the title as it is.
        String message = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
}
