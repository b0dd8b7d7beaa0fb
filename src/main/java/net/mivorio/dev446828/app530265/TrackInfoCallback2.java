/*
 * Fills the player's track-info fields for one track and shows dialog 2 in place of loading dialog
 * 3, clearing the load task and pending track. Title and description come from the track itself,
 * and the shoutcast field is blanked each time.
 */
package net.mivorio.dev446828.app530265;

final class TrackInfoCallback2 implements TrackInfoListener {
	final Audio99350 player;
	final AudioItem track;

	TrackInfoCallback2(Audio99350 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.removeTrackInfoLoadTask();
		player.trackInfoTitle = track.getTitle();
		// A null TrackInfo still opens the dialog, with artist, album and year blanked so values
		// from an earlier track do not show.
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
		player.trackInfoDescription = track.getDescription();
		player.resetInfoScroll();
		player.showingTrackInfo = true;
		player.clearPendingTrack();
		player.showDialog(2);
	}
}
