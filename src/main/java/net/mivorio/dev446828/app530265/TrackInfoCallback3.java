package net.mivorio.dev446828.app530265;

final class TrackInfoCallback3 implements TrackInfoListener {
    final Audio99353 audio;
    final AudioItem item;

    TrackInfoCallback3(Audio99353 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year blank. Only the title
        // and description come from the item.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Always blank on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackItem = null;
        audio.showDialog(2);
    }
}
