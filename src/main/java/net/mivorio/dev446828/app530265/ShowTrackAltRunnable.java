package net.mivorio.dev446828.app530265;

/**
 * Fills the track info from a load result, shows dialog 2, then checks the URI against the last
 * bad one.
 */
final class ShowTrackAltRunnable implements Runnable {
    final Audio99350 audio;
    final AudioItem item;
    final LoadResult result;

    ShowTrackAltRunnable(Audio99350 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        Audio99350.setTrackInfo(audio, item, result);
        audio.resetInfoScroll();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The URI is checked only after the dialog is up.
        Audio99350.shouldFetchInfo(audio, item.getUri());
    }
}
