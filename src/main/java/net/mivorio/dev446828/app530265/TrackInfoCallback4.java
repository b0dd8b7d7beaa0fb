/*
 * Connects one AudioItem to a MetadataLoadTask for Audio99186. onLoaded shows the info through
 * showTrackInfo with that item, and onError only records the URL in lastBad7Html for the two page
 * errors.
 */
package net.mivorio.dev446828.app530265;

final class TrackInfoCallback4 implements TrackListener {
    final Audio99186 audio;
    final AudioItem item;

    TrackInfoCallback4(Audio99186 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onError(String url, int code) {
        // Only -1 (no status page) and -3 (bad page) record the stream, so it is not asked again;
        // a connection error may answer later.
        switch (code) {
            case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
            case MetadataLoadTask.ERROR_BAD_PAGE:
                audio.lastBad7Html = url;
                break;
        }
    }

    @Override
    public final void onLoaded(LoadResult result) {
        audio.showTrackInfo(item, result);
    }
}
