/*
 * Passes a lookup result for one AudioItem to Audio104612.onTrackLoaded. On the no-status-page and
 * bad-page errors it records the stream URL in errorUrl.
 */
package net.mivorio.dev446828.app530265;

final class SecondaryTrackListener implements TrackListener {
    private final Audio104612 audio;
    private final AudioItem item;

    SecondaryTrackListener(Audio104612 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onResult(LoadResult result) {
        // The item is fixed at construction, so each listener reports on exactly one track.
        Audio104612.onTrackLoaded(audio, item, result);
    }

    @Override
    public void onError(String streamUrl, int errorCode) {
        // Only codes -1 and -3 leave a trace, by storing the URL in errorUrl; every other code is
        // dropped.
        switch (errorCode) {
            case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
            case MetadataLoadTask.ERROR_BAD_PAGE:
                audio.errorUrl = streamUrl;
                break;
            default:
                break;
        }
    }
}
