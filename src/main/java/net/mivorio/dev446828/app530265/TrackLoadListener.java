package net.mivorio.dev446828.app530265;

final class TrackLoadListener implements TrackListener {
    final Audio99200 audio;
    final AudioItem item;

    TrackLoadListener(Audio99200 audio2, AudioItem audioItem) {
        audio = audio2;
        item = audioItem;
    }

    /**
     * Codes -3 and -1 store the string in lastBadHtml; all other codes are ignored.
     */
    @Override
    public final void onError(String s, int k) {
        String s1 = "onError: " + k + " for: " + s;
        switch (k) {
            default:
                return;
            case -3:
            case -1:
                audio.lastBadHtml = s;
                return;
        }
    }

    @Override
    public final void onTrackLoaded(LoadResult result) {
        Audio99200.deliverTrackInfo(audio, item, result);
    }
}
