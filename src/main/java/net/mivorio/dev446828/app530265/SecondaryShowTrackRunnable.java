/*
 * Replaces the progress dialog of an Audio104612 activity with the track info dialog, filled from
 * a completed lookup result.
 */
package net.mivorio.dev446828.app530265;

final class SecondaryShowTrackRunnable implements Runnable {
    private final Audio104612 audio;
    private final AudioItem item;
    private final LoadResult result;

    SecondaryShowTrackRunnable(Audio104612 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        // Details are filled before prepareInfoDialog runs; the URL is checked against errorUrl
        // only once dialog 2 is shown.
        audio.removeDialog(3);
        Audio104612.fillTrackDetails(audio, item, result);
        Audio104612.prepareInfoDialog(audio);
        // Set before showDialog, so the flag already reads true while dialog 2 is created.
        audio.infoDialogShowing = true;
        audio.showDialog(2);
        Audio104612.isNewStreamUrl(audio, item.getUri());
    }
}
