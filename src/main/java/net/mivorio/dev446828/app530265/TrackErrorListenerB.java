package net.mivorio.dev446828.app530265;

final class TrackErrorListenerB implements TrackListener {
	final Audio99351 player;
	final AudioItem track;

	TrackErrorListenerB(Audio99351 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onError(String trk, int err) {
		String msg = "onError: " + err + " for: " + trk;

		switch (err) {
			case -1:
			case -3:
				player.lastBad7Html = trk;
		}
	}

	@Override
	public final void onTrackLoaded(LoadResult result) {
		player.postTrackInfo(track, result);
	}
}
