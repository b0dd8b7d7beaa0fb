/*
 * Links one AudioItem to a MetadataLoadTask for Audio99353. A loaded result goes to postTrackInfo
 * with that item, and a missing or bad status page stores the failing file in lastBadHtml.
 * onLoaded is overridden directly, so the default onTrackLoaded and onResult are never reached.
 */
package net.mivorio.dev446828.app530265;

final class StatusPageListener implements TrackListener {
    final Audio99353 audio;
    final AudioItem item;

    StatusPageListener(Audio99353 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onError(String errorFile, int errorType) {
        // Only types -1 and -3 record the failing file; other error types change nothing.
        switch (errorType) {
            case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
            case MetadataLoadTask.ERROR_BAD_PAGE:
                audio.lastBadHtml = errorFile;
                break;
        }
    }

    @Override
    public final void onLoaded(LoadResult result) {
        // Forwards the load result together with the item bound at construction.
        audio.postTrackInfo(item, result);
    }
}
