/*
 * Receives metadata load results for one track for Audio99350. A successful load goes to
 * showLoadedTrackInfo. An ERROR_NO_STATUS_PAGE or ERROR_BAD_PAGE code records the URI in
 * lastBadTrack, and other codes are ignored.
 */
package net.mivorio.dev446828.app530265;

final class TrackErrorListener implements TrackListener {
	final Audio99350 player;
	final AudioItem track;

	TrackErrorListener(Audio99350 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onError(String uri, int errorCode) {
		switch (errorCode) {
			case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
			case MetadataLoadTask.ERROR_BAD_PAGE:
				player.lastBadTrack = uri;
		}
	}

	@Override
	public final void onTrackLoaded(LoadResult result) {
		player.showLoadedTrackInfo(track, result);
	}
}
