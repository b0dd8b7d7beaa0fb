/*
 * Replaces loading dialog 3 with track-info dialog 2, filled from a stream load result and
 * scrolled to the top. The track's URI is then passed to isDifferentFromLastBad.
 */
package net.mivorio.dev446828.app530265;

final class ShowLoadedTrackTask implements Runnable {
	final Audio99351 player;
	final AudioItem track;
	final LoadResult result;

	ShowLoadedTrackTask(Audio99351 player, AudioItem track,
			LoadResult result) {
		this.player = player;
		this.track = track;
		this.result = result;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.setStreamTrackInfo(this.track, this.result);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		player.isDifferentFromLastBad(this.track.getUri());
	}
}
