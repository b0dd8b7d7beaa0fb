/*
 * Shows the details dialog without a lookup result. Only the item's title and description are
 * filled in, and artist, album, year and comment are blank. The request is ended before the fields
 * are filled, and the dialog is then prepared and shown as dialog 2.
 */
package net.mivorio.dev446828.app530265;

final class SecondaryTrackInfoRunnable implements Runnable {
    private final Audio104612 audio;
    private final AudioItem item;

    SecondaryTrackInfoRunnable(Audio104612 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio104612.clearInfoTask(audio);
        Audio104612.endInfoRequest(audio);
        audio.detailTitle = item.getTitle();
        audio.detailArtist = "";
        audio.detailAlbum = "";
        audio.detailYear = "";
        audio.detailComment = "";
        audio.detailDescription = item.getDescription();
        Audio104612.prepareInfoDialog(audio);
        audio.infoDialogShowing = true;
        audio.showDialog(2);
    }
}
