/*
 * Binds one AudioItem to a MetadataLoadTask's callbacks for Audio104511. A result travels the
 * TrackListener chain from onLoaded through onTrackLoaded to onResult. There it goes to
 * postTrackInfo with the bound item, while an error with one of two codes only records the URL on
 * the page.
 */
package net.mivorio.dev446828.app530265;

final class StationInfoCallback implements TrackListener {
    final Audio104511 activity;
    final AudioItem item;

    StationInfoCallback(Audio104511 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    /**
     * Only types -3 and -1 store the URL in lastErrorSource. Other types leave the previous
     * lastErrorSource unchanged.
     */
    public final void onError(String url, int code) {
        switch (code) {
            case MetadataLoadTask.ERROR_BAD_PAGE:
            case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
                activity.lastErrorSource = url;
                break;

            default:
                break;
        }
    }

    /**
     * Reached through the default onLoaded and onTrackLoaded, which this class leaves as they are.
     */
    public final void onResult(LoadResult result) {
        activity.postTrackInfo(item, result);
    }
}
