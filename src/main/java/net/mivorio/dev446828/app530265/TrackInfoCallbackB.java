/*
 * Fills the track-info fields of Audio99351 for one track, then swaps loading dialog 3 for dialog
 * 2. The fields are written directly: the load task and pending item are nulled, and scrolling is
 * reset to 0. Title and description are taken from the track.
 */
package net.mivorio.dev446828.app530265;

final class TrackInfoCallbackB implements TrackInfoListener {
	final Audio99351 player;
	final AudioItem track;

	TrackInfoCallbackB(Audio99351 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.trackInfoLoadTask = null;
		player.trackInfoTitle = this.track.getTitle();
		// With no TrackInfo, artist, album and year become empty strings rather than keeping the
		// previous track's values.
		if (trackInfo != null) {
			player.trackInfoArtist = trackInfo.getArtist();
			player.trackInfoAlbum = trackInfo.getAlbum();
			player.trackInfoYear = trackInfo.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = this.track.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.pendingTrackInfoItem = null;
		player.showDialog(2);
	}
}
