package net.mivorio.dev446828.app530265;

/**
 * Fills the track info from a load result, shows dialog 2, then checks the URI against the last
 * bad one.
 */
final class ShowTrackAltRunnable implements Runnable {
    final Audio99350 audio;
    final AudioItem item;
    final LoadResult source;

    ShowTrackAltRunnable(Audio99350 audio2, AudioItem audioItem, LoadResult result) {
        audio = audio2;
        item = audioItem;
        source = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        Audio99350.setTrackInfo(audio, item, source);
        audio.resetInfoScroll();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The URI is checked only after the dialog is up.
        Audio99350.shouldFetchInfo(audio, item.getUri());
    }
}
