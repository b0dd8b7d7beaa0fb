package net.mivorio.dev446828.app530265;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wrapper for Android's MediaPlayer that keeps track of playback state, etc.
 */
public final class MediaPlayerWrapper {

	/**
	 * Replaced by recreatePlayer() and set to null by release().
	 */
	MediaPlayer mediaPlayer;
	
	/**
	 * Volatile because the forwarders change it from MediaPlayer callbacks.
	 */
	volatile PlayerState state;
	volatile PlayerAction lastAction;
	
	MediaPlayer.OnPreparedListener preparedCallback;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeCallback;
	MediaPlayer.OnCompletionListener completionCallback;
	MediaPlayer.OnErrorListener errorCallback;
	MediaPlayer.OnSeekCompleteListener seekCompleteCallback;
	MediaPlayer.OnInfoListener infoCallback;
	private MediaPlayer.OnBufferingUpdateListener bufferingCallback;
	
	private MediaPlayer.OnPreparedListener preparedForwarder;
	private MediaPlayer.OnCompletionListener completionForwarder;
	private MediaPlayer.OnErrorListener errorForwarder;
	
	private StateListener stateListener;
	private ActionListener actionListener;
	
	DataSourceType sourceType;
	String dataSource;
	
	boolean isStreaming;
	long playStartMillis;
	long accumulatedMillis;
	
	PlayerReference wrapper;
	
	/**
	 * Starts in IDLE with no source. The forwarders are created once here and reattached to every
	 * new player.
	 */
	MediaPlayerWrapper() {
		sourceType = DataSourceType.NONE;
		dataSource = "";
		
		preparedForwarder = new PreparedForwarder(this);
		completionForwarder = new CompletionForwarder(this);
		errorForwarder = new ErrorForwarder(this);
		
		mediaPlayer = new MediaPlayer();
		state = PlayerState.IDLE;
		lastAction = PlayerAction.NONE;
		
		// set on prepared/completed/error callbacks
		mediaPlayer.setOnPreparedListener(preparedForwarder);
		mediaPlayer.setOnCompletionListener(completionForwarder);
		mediaPlayer.setOnErrorListener(errorForwarder);
	}
	
	private boolean isPreparing() {
		return state == PlayerState.PREPARING;
	}
	
	/**
	 * Releases the current player and starts over with a new one in IDLE with no source. A player
	 * that is still preparing is released on its own thread. Optional callbacks are bound again
	 * only if they are set.
	 */
	public final void recreatePlayer() {
		boolean isPreparing = this.isPreparing();
		
		// The state is read before the new player replaces the old one.
		if(isPreparing) {
			new Thread(new MediaReleaser(mediaPlayer)).start();
		} else if(mediaPlayer != null) {
			mediaPlayer.release();
		}
	
		mediaPlayer = new MediaPlayer();
		setState(PlayerState.IDLE);
		lastAction = PlayerAction.NONE;
		
		sourceType = DataSourceType.NONE;
		dataSource = "";
		
		// set on prepared/completed/error callbacks
		mediaPlayer.setOnPreparedListener(preparedForwarder);
		mediaPlayer.setOnCompletionListener(completionForwarder);
		mediaPlayer.setOnErrorListener(errorForwarder);
		
		// rebind (optional) callbacks
		if(bufferingCallback != null) {
			mediaPlayer.setOnBufferingUpdateListener(bufferingCallback);
		}
		if(infoCallback != null) {
			mediaPlayer.setOnInfoListener(infoCallback);
		}
		if(seekCompleteCallback != null) {
			mediaPlayer.setOnSeekCompleteListener(seekCompleteCallback);
		}
		if(videoSizeCallback != null) {
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeCallback);
		}
	}
	
	public final void setVolume(float leftVolume, float rightVolume) {
		
		setLastAction(PlayerAction.SET_VOLUME);
		
		if(!isActionAllowed(PlayerAction.SET_VOLUME)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.setVolume(leftVolume, rightVolume);
	}
	
	public final void seekTo(int msec) {
		
		setLastAction(PlayerAction.SEEK_TO);
		
		if(!isActionAllowed(PlayerAction.SEEK_TO)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.seekTo(msec);
		
		if(this.isStreaming) {
			// While streaming, the seek target becomes the base for the estimated position.
			this.accumulatedMillis = msec;
		
			// The clock restarts only when playing. Otherwise a later pause or position read adds
			// no elapsed time.
			this.playStartMillis = (this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0L);
		}		
	}
	
	/**
	 * Forwards call to MediaPlayer.
	 * 
	 * @param path
	 * @throws IOException
	 */
	public final void setDataSource(String path) throws IOException {
		
		setLastAction(PlayerAction.SET_DATA_SOURCE);
		
		// A source can be set only from IDLE. Any failure from MediaPlayer moves to ERROR and is
		// rethrown.
		if(this.state != PlayerState.IDLE) {
			throw new IllegalStateException();
		}
		
		try {
			mediaPlayer.setDataSource(path);
			
			this.sourceType = DataSourceType.PATH_OR_URL;
			this.dataSource = path;
			
			// Must come before isStreamingUrl(), which returns false until canStart() holds.
			setState(PlayerState.INITIALIZED);
			
			this.isStreaming = isStreamingUrl();
			
		} catch(IllegalArgumentException e) {
			setState(PlayerState.ERROR);
			throw e;
			
		} catch(IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
			
		} catch(IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}
	
	/**
	 * Forwards call to MediaPlayer, for a region of a file such as an asset. Like the path form, it
	 * works only from IDLE and moves to ERROR on a failure, which is rethrown.
	 */
	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		
		setLastAction(PlayerAction.SET_DATA_SOURCE);
		
		if(this.state != PlayerState.IDLE) {
			throw new IllegalStateException();
		}
		
		try {
			mediaPlayer.setDataSource(fd, offset, length);
			
			this.sourceType = DataSourceType.FILE_DESCRIPTOR;
			this.dataSource = "";
			this.isStreaming = false;
			
			setState(PlayerState.INITIALIZED);
			
		} catch(IllegalArgumentException | IllegalStateException | IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}
	
	/**
	 * PREPARED is set by the prepared forwarder once MediaPlayer has finished.
	 */
	public final void prepareAsync() {
		
		setLastAction(PlayerAction.PREPARE_ASYNC);
		
		if(!isActionAllowed(PlayerAction.PREPARE_ASYNC)) {
			throw new IllegalStateException();
		}
		setState(PlayerState.PREPARING);
		this.mediaPlayer.prepareAsync();
	}
	
	public final void start() {
		
		setLastAction(PlayerAction.START);
		
		if(!isActionAllowed(PlayerAction.START)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.start();
		
		// While streaming, the clock for the estimated position runs from here.
		if(this.isStreaming) {
			this.playStartMillis = System.currentTimeMillis();
		}
		
		setState(PlayerState.STARTED);
	}
	
	/**
	 * -1 when there is no duration: before the player is prepared, or for a live stream.
	 */
	public final int getDuration() {
		
		setLastAction(PlayerAction.GET_DURATION);
		
		if(!isActionAllowed(PlayerAction.GET_DURATION)) {
			return -1;
		}
		return this.mediaPlayer.getDuration();
	}
	
	final void setLastAction(PlayerAction action) {
		if(action.isTrackable()) {
			this.lastAction = action;
		}
	}
	
	final void setState(PlayerState newState) {
		// Writes only on a real change, so the volatile field is not touched needlessly.
		if(newState != this.state) {
			this.state = newState;
		}
	}
	
	/**
	 * True only for a PATH_OR_URL source starting with "http:", "https:" or "rtsp:", in any case,
	 * once a source is set.
	 */
	public final boolean isStreamingUrl() {
		
		// if we haven't initialized the player yet, we can't make a good guess if a streaming URL was given or not
		if(!this.canStart()) {
			return false;
		}
		
		// if we can initialized, then we can assume that first the data source was set by URL, which means
		// the URL would be in this.dataSource
		if(this.sourceType != DataSourceType.PATH_OR_URL) {
			return false;
		}
		
		// now check if URL is prefixed with popular protocol for streaming
		String dataSource = this.dataSource;
		
		// Each length check keeps substring() in range. For example, "http:" needs at least 5
		// characters.
		return !(dataSource == null) && ((dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5))) || (dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6))) || (dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5))));
	}
	
	/**
	 * Checks if currently playing media.
	 * 
	 * @return
	 */
	public final boolean isPlaying() {
		boolean ret = false;
		
		setLastAction(PlayerAction.IS_PLAYING);
		
		if(isActionAllowed(PlayerAction.IS_PLAYING)) {
			ret = this.mediaPlayer.isPlaying();
		}
		
		return ret;
	}
	
	public final boolean isPaused() {
		return this.state == PlayerState.PAUSED;
	}
	
	/**
	 * Whether or not data source has been set and we can call prepare(), prepareAsync(), or start().
	 * 
	 * @return
	 */
	public final boolean canStart() {
		// Goes through isPlaying(), so it also records IS_PLAYING as the last action when that
		// action is trackable.
		return this.isPlaying() || this.isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
	}
	
	public final void setLooping(boolean looping) {
		
		setLastAction(PlayerAction.SET_LOOPING);
		
		if(!isActionAllowed(PlayerAction.SET_LOOPING)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.setLooping(looping);
	}
	
	public final boolean isActionAllowed(PlayerAction action) {
		return action.isAllowedIn(this.state);
	}
	
	public final void pause() {
		
		setLastAction(PlayerAction.PAUSE);
		
		if(!isActionAllowed(PlayerAction.PAUSE)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.pause();
		
		// Adds the time since playback started. For example, 5000 ms accumulated plus 3000 ms
		// elapsed gives 8000 ms.
		if(this.isStreaming && this.playStartMillis > 0L) {
			this.accumulatedMillis += (System.currentTimeMillis() - this.playStartMillis);
			
			this.playStartMillis = 0L;
		}
		
		setState(PlayerState.PAUSED);
	}

	public final void reset() {
		
		setLastAction(PlayerAction.RESET);
		
		this.mediaPlayer.reset();
		
		if(this.isStreaming) {
			this.playStartMillis = 0L;
			this.accumulatedMillis = 0L;
		}
		
		setState(PlayerState.IDLE);
	}
	
	/**
	 * RELEASING covers the release itself. Afterwards the state is RELEASED and no player is held.
	 */
	public synchronized final void release() {
		
		boolean isPreparing = this.isPreparing();
		
		setLastAction(PlayerAction.RELEASE);
		
		// a player that is still preparing is released on a background thread
		setState(PlayerState.RELEASING);
		
		if(isPreparing) {
			new Thread(new MediaReleaser(mediaPlayer)).start();

		} else {
			mediaPlayer.release();
		}

		setState(PlayerState.RELEASED);
		
		// drop our reference to the player
		this.mediaPlayer = null;
	}
	
	public final int getCurrentPosition() {
		
		int pos = 0;
		
		setLastAction(PlayerAction.GET_CURRENT_POSITION);
		
		if(isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) {
			
			// handle the case where using a web URL and were previously leaching
			if(this.isStreaming) {
				// A streamed source can report 0 while buffering, so the position is estimated
				// from the tracked time.
				pos = this.mediaPlayer.getCurrentPosition();
				
				if(pos == 0) {
					// Estimate = accumulated time plus time since start. For example, 4000 ms plus
					// 1500 ms gives 1500 + 4000 = 5500 ms.
					if(this.accumulatedMillis > 0L || this.playStartMillis > 0L) {
						long accumulatedTime = this.accumulatedMillis;
						
						if(this.playStartMillis > 0L) {
							accumulatedTime += (System.currentTimeMillis() - this.playStartMillis);
						}
						
						pos = (int)accumulatedTime;
					}
				} else {
					// Once the player reports a real position, tracking stops for this source.
					this.accumulatedMillis = 0L;
					this.playStartMillis = 0L;
					
					this.isStreaming = false;
				}
			} else {
				// just forward to MediaPlayer
				pos = mediaPlayer.getCurrentPosition();
			}
		}
		return pos;
	}	

}
