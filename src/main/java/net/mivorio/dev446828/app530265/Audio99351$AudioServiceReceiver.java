/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. State
 * changes switch the play and pause buttons, reset or keep the seek bar and time label, and stop
 * or start the blinking ticker. Position broadcasts move the seek bar, text broadcasts set the
 * title line, and error broadcasts show their message. Every broadcast is ignored unless the
 * activity's playlist matches the service's playlist. The receiver keeps no state of its own and
 * works only through the activity's package-visible fields and methods.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio99351$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity that every branch reads and writes; it is set once in the constructor.
     */
    final Audio99351 activity;

	public Audio99351$AudioServiceReceiver(Audio99351 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Checked before any action is looked at: while the service holds a list that does not
		// match the activity's list, nothing here runs.
		if (activity.isPlayingPlaylist())
		{
			if ("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED".equals(action))
	        {
	            String stateName = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.STATE");
	            intent.getIntExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
	            // valueOf throws when the STATE extra is missing or is not the name of a
	            // PlaybackState constant, so the sender must always put a valid name there.
	            PlaybackState state = PlaybackState.valueOf(stateName);
	            switch (state)
	            {
	            	// Preparing counts as playing for the buttons, so pause shows while the next
	            	// track loads, and the bar and time restart from zero.
	            	case Preparing:
	            		if (activity.audioService != null)
	            			activity.setTrackTitle(activity.audioService.getNowPlayingText());
	            		activity.updatePlayPauseButtons(true);
	            		// Stopping the ticker and forcing the label visible ends any blink left
	            		// over from a pause.
	            		if (activity.progressTicker != null && activity.currentTimeView != null)
	            		{
		        			activity.progressTicker.stop();
		        			activity.currentTimeView.setVisibility(View.VISIBLE);
	            		}
	            		if (activity.seekBar != null)
	            			activity.seekBar.setProgress(0);
	            		activity.setCurrentTime("0:00");
	            		break;

                	case Stopped:
                   		// onStop clears the seek bar reference, so it is looked up again before
                   		// the reset.
                   		if (activity.seekBar == null)
            				activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                   		if (activity.seekBar != null)
                			activity.seekBar.setProgress(0);
                   		activity.setCurrentTime("0:00");
                		activity.updatePlayPauseButtons(false);
            			if (activity.progressTicker != null && activity.currentTimeView != null)
            			{
		        			activity.progressTicker.stop();
		        			activity.currentTimeView.setVisibility(View.VISIBLE);
            			}
                		// The title is blanked only when it is not already the no-track text, so
                		// that placeholder survives a stop.
                		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                			activity.setTrackTitle("");
                		break;

	            	case Playing:
	            		activity.updateSeekBar();
	            		activity.updatePlayPauseButtons(true);
	            		if (activity.progressTicker != null && activity.currentTimeView != null)
	            		{
		        			activity.progressTicker.stop();
		        			activity.currentTimeView.setVisibility(View.VISIBLE);
	            		}
	            		break;

	            	case Paused:
                		activity.updatePlayPauseButtons(false);
            			// Pausing starts the ticker, so the time display blinks.
            			if (activity.progressTicker != null)
            				activity.progressTicker.start();
	            		break;

	            	default:
	            		break;
	            }
            	// The list is redrawn after every state broadcast, whatever the state was.
            	BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            	if (listAdapter != null)
            		listAdapter.notifyDataSetChanged();
	        }
	        else if ("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED".equals(action))
	        {
				// Without a seek bar the position is dropped, and the time label is not updated
				// either.
				if (activity.seekBar != null)
				{
		            int position = intent.getIntExtra("net.mivorio.dev446828.app530265.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
		           	activity.setCurrentTime(TimeFormat.format(position));
				}
        	 }
	        else if ("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	            String title = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.NOW_PLAYING_TEXT");
        		// Missing or empty text becomes the no-track string; real text is replaced by an
        		// empty title when the service is stopped and the title is not the no-track text,
        		// as in the Stopped case above.
        		if (title == null || title.length() == 0)
    				title = activity.getString(R.string.no_track);
        		else
        			if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
        			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
        				title = "";
    			activity.setTrackTitle(title);
	        }
	        else if ("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED".equals(action))
	        {
	        }
	        else if ("net.mivorio.dev446828.app530265.broadcast.ERROR".equals(action))
	        {
	        	// A broadcast without a message leaves the title unchanged.
	        	String message = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.ERROR_MESSAGE");
	            if (message != null)
	            	activity.setTrackTitle(message);
	        }
		}
	}
}
