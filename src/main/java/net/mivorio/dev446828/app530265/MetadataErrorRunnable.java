/*
 * A Runnable bound to one Audio99186 page and one item that ends a track-info request without
 * tags. It removes the progress dialog, leaves no task or item pending, fills the info fields and
 * shows the info dialog.
 */
package net.mivorio.dev446828.app530265;

final class MetadataErrorRunnable implements Runnable {
    final Audio99186 audio;
    final AudioItem item;

    MetadataErrorRunnable(Audio99186 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Opens the info dialog from the item alone, when its tags could not be read. The tag fields
     * are blanked so an earlier track's values never show.
     */
    public final void run() {
        audio.removeDialog(Audio99186.TRACK_INFO_PROGRESS_DIALOG);
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The new dialog opens scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio99186.TRACK_INFO_DIALOG);
    }
}
