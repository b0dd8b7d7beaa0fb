/*
 * Shows the info dialog from the item alone. It clears the load task and pending item, removes
 * dialog 3, takes the title and description from the item, and blanks the other fields so no
 * earlier track's values remain.
 */
package net.mivorio.dev446828.app530265;

final class PlaybackInfoRunnable implements Runnable {
    final Audio99351 audio;
    final AudioItem item;

    PlaybackInfoRunnable(Audio99351 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoLoadTask = null;
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // ScrollToPositionRunnable3 scrolls to this offset, so the dialog opens at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
