/*
 * Passes loaded track info for its item on to the owner, and on certain errors records the failing
 * URI.
 */
package net.mivorio.dev446828.app530265;

final class PlayerErrorListener implements TrackListener {

  final Audio99362 owner;
  final AudioItem item;

  PlayerErrorListener(Audio99362 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onError(String uri, int errorCode) {
    switch (errorCode) {
      // Only these two error codes record the URI; every other code is ignored.
      case MetadataLoadTask.ERROR_BAD_PAGE:
      case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
        // Set the track load error file
        owner.loadErrorFile = uri;
        break;
      default:
        break;
    }
  }

  @Override
  public final void onLoaded(LoadResult loadResult) {
    owner.onTrackInfoLoaded(item, loadResult);
  }
}
