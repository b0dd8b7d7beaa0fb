/*
 * Receives a track info result for one item and shows the details dialog. It removes dialog 3 and
 * drops the task reference. It then fills the detail fields, prepares the dialog, marks it as
 * showing, ends the request and shows dialog 2.
 */
package net.mivorio.dev446828.app530265;

final class SecondaryTrackInfoCallback implements TrackInfoListener {
    private final Audio104612 audio;
    private final AudioItem item;

    SecondaryTrackInfoCallback(Audio104612 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio104612.clearInfoTask(audio);
        audio.detailTitle = item.getTitle();
        // A null info blanks the artist, album and year, so the dialog still opens with the item's
        // own title and description.
        if (info != null) {
            audio.detailArtist = info.getArtist();
            audio.detailAlbum = info.getAlbum();
            audio.detailYear = info.getYear();
        } else {
            audio.detailArtist = "";
            audio.detailAlbum = "";
            audio.detailYear = "";
        }
        audio.detailComment = "";
        audio.detailDescription = item.getDescription();
        Audio104612.prepareInfoDialog(audio);
        audio.infoDialogShowing = true;
        Audio104612.endInfoRequest(audio);
        audio.showDialog(2);
    }
}
