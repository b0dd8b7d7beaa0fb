/*
 * Forwards the result of a track lookup for one fixed item to Audio104591, and on some errors
 * records the failed stream URL on the same activity.
 */
package net.mivorio.dev446828.app530265;

final class PrimaryTrackListener implements TrackListener {
    private final Audio104591 audio;
    private final AudioItem item;

    PrimaryTrackListener(Audio104591 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onResult(LoadResult result) {
        // Passes along the item stored at construction, because the callback receives only the
        // result.
        Audio104591.onTrackLoaded(audio, item, result);
    }

    @Override
    public void onError(String streamUrl, int errorCode) {
        // Only codes -1 and -3 leave a trace, by storing the URL in errorUrl; -2 and every other
        // code are dropped.
        switch (errorCode) {
            case MetadataLoadTask.ERROR_BAD_PAGE:
            case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
                audio.errorUrl = streamUrl;
                return;
            case MetadataLoadTask.ERROR_CONNECTION:
            default:
        }
    }
}
