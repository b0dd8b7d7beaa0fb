package net.mivorio.dev446828.app530265;

/**
 * Fills the track info from a load result, shows dialog 2, then checks the URI against the last
 * bad one.
 */
final class ShowTrackRunnable2 implements Runnable {
    final Audio99200 audio;
    final AudioItem item;
    final LoadResult source;

    ShowTrackRunnable2(Audio99200 audio, AudioItem audioItem, LoadResult result) {
        this.audio = audio;
        item = audioItem;
        source = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        Audio99200.fillTrackInfo(audio, item, source);
        Audio99200.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The URI is checked only after the dialog is up.
        Audio99200.isDifferentFromLastBad(audio, item.getUri());
    }
}
