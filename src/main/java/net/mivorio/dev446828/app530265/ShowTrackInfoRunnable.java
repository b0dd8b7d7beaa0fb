package net.mivorio.dev446828.app530265;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio104511 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio104511 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    /**
     * The info dialog shows only the title and description. The other fields are emptied so nothing from
     * an earlier track remains.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
        activity.itemTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackSummary = "";
        activity.trackDescription = item.getDescription();
        activity.resetScrollPosition();
        activity.dialogShowing = true;
        activity.showDialog(2);
    }

}
