package net.mivorio.dev446828.app530265;

final class ShowTrackInfoTask implements Runnable {
	final Audio99350 player;
	final AudioItem track;

	ShowTrackInfoTask(Audio99350 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	/**
	 * Shows dialog 2 with only title and description filled in. Artist, album, year and shoutcast are
	 * blanked rather than left from the previous track.
	 */
	@Override
	public final void run() {
		player.removeDialog(3);
		player.removeTrackInfoLoadTask();
		player.clearPendingTrack();
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = track.getDescription();
		player.resetInfoScroll();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
