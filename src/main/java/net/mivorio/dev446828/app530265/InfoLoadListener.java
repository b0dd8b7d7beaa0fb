package net.mivorio.dev446828.app530265;

final class InfoLoadListener implements TrackInfoListener {
    final Audio99200 audio;
    final AudioItem item;

    InfoLoadListener(Audio99200 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        // Dialog 3 is removed before the info dialog is built.
        audio.removeDialog(3);
        Audio99200.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year so values from an earlier track do not linger.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared; title and description always come from the item.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio99200.resetScrollY(audio);
        audio.showingTrackInfo = true;
        // The pending track is cleared before dialog 2 is shown.
        Audio99200.clearPendingTrack(audio);
        audio.showDialog(2);
    }
}
