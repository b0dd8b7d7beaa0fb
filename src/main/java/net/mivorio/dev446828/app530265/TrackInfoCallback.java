package net.mivorio.dev446828.app530265;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio104511 activity;
    final AudioItem item;

    TrackInfoCallback(Audio104511 audio104511, AudioItem audioItem) {
        super();
        activity = audio104511;
        item = audioItem;
    }

    /**
     * A null trackInfo still shows the dialog. Artist, album and genre become empty strings, so
     * values from the previous track are not kept.
     */
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio104511.access$5100(activity);
        activity.itemTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.getArtist();
            activity.trackAlbum = trackInfo.getAlbum();
            activity.trackGenre = trackInfo.getGenre();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackSummary = "";
        activity.trackImageUrl = item.getImageUrl();
        Audio104511.access$4600(activity);
        // dialogShowing is set before showDialog(2); the cancel and OK listeners reset it to
        // false.
        activity.dialogShowing = true;
        Audio104511.access$5400(activity);
        activity.showDialog(2);
    }
}
