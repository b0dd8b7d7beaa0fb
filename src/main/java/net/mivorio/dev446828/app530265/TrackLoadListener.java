/*
 * Receives track loading callbacks for one Audio99200 item. A loaded result is handed with the
 * item to deliverTrackInfo, and two error codes record the failing URL in lastBadHtml.
 */
package net.mivorio.dev446828.app530265;

final class TrackLoadListener implements TrackListener {
    final Audio99200 audio;
    final AudioItem item;

    TrackLoadListener(Audio99200 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    /**
     * ERROR_BAD_PAGE and ERROR_NO_STATUS_PAGE store the URL in lastBadHtml; all other codes are ignored.
     */
    @Override
    public final void onError(String url, int code) {
        switch (code) {
            default:
                return;
            // Both codes share one store, so a later error overwrites the URL kept from an earlier
            // one.
            case MetadataLoadTask.ERROR_BAD_PAGE:
            case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
                audio.lastBadHtml = url;
                return;
        }
    }

    @Override
    public final void onTrackLoaded(LoadResult result) {
        Audio99200.deliverTrackInfo(audio, item, result);
    }
}
