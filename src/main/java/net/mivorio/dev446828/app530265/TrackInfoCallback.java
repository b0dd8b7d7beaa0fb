/*
 * Takes a track info lookup result for an Audio104511 screen, closes dialog 3, copies title and
 * description from the item and artist, album and genre from the result, then opens dialog 2 with
 * dialogShowing set.
 */
package net.mivorio.dev446828.app530265;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio104511 activity;
    final AudioItem item;

    TrackInfoCallback(Audio104511 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.itemTitle = item.getTitle();
        // A null result leaves artist, album and genre empty rather than keeping a previous
        // track's values; trackSummary is always emptied.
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
        activity.trackDescription = item.getDescription();
        activity.resetScrollPosition();
        activity.dialogShowing = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
