/*
 * Receives a track's tag result for one Audio99186 page and item, then closes the progress dialog,
 * copies the tags into the page's track-info fields and shows the info dialog.
 * MetadataErrorRunnable fills the same fields when no tags could be read.
 */
package net.mivorio.dev446828.app530265;

final class MetadataLoadCallback implements TrackInfoListener {
    final Audio99186 audio;
    final AudioItem item;

    MetadataLoadCallback(Audio99186 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * A null info still opens the dialog, with artist, album and year blank. Title and
     * description come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(Audio99186.TRACK_INFO_PROGRESS_DIALOG);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The Shoutcast field is always blank on this path; only tag values reach the dialog.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio99186.TRACK_INFO_DIALOG);
    }
}
