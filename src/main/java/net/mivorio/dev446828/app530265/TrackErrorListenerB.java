/*
 * Handles metadata load outcomes for one track on Audio99351. A loaded result is passed to
 * postTrackInfo. ERROR_NO_STATUS_PAGE and ERROR_BAD_PAGE store the URL in lastBad7Html, and any
 * other code changes nothing.
 */
package net.mivorio.dev446828.app530265;

final class TrackErrorListenerB implements TrackListener {
	final Audio99351 player;
	final AudioItem track;

	TrackErrorListenerB(Audio99351 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onError(String url, int code) {
		switch (code) {
			case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
			case MetadataLoadTask.ERROR_BAD_PAGE:
				player.lastBad7Html = url;
		}
	}

	@Override
	public final void onTrackLoaded(LoadResult result) {
		player.postTrackInfo(track, result);
	}
}
