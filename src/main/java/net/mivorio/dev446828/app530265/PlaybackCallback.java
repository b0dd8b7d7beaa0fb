package net.mivorio.dev446828.app530265;

final class PlaybackCallback implements TrackListener {
    final Audio104511 activity;
    final AudioItem item;

    PlaybackCallback(Audio104511 audio104511, AudioItem audioItem) {
        super();
        activity = audio104511;
        item = audioItem;
    }

    /**
     * Only types -3 and -1 store the message in lastErrorSource. Other types leave the previous
     * lastErrorSource unchanged.
     */
    public final void onError(String message, int playbackType) {
        String logMessage = "onError: " + playbackType + " for: " + message;

        switch (playbackType) {
            case -3:
            case -1:
                activity.lastErrorSource = message;
                break;

            default:
                break;
        }
    }

    public final void onResult(LoadResult result) {
        activity.postTrackInfo(item, result);
    }
}
