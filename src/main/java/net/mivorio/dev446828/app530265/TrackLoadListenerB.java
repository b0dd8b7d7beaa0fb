/*
 * Forwards a metadata load result, together with its item, to the player. It records the failing
 * URL only for the bad-page and missing-status-page error codes and ignores every other code.
 */
package net.mivorio.dev446828.app530265;

final class TrackLoadListenerB implements TrackListener
{
  final AudioItem item;
  final Audio99358 player;

  TrackLoadListenerB(Audio99358 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onError(String url, int code)
  {
    switch (code)
    {
    case MetadataLoadTask.ERROR_BAD_PAGE:
    case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
      this.player.lastErrorSource = url;
      break;
    default:
      break;
    }
  }

  @Override
  public final void onResult(LoadResult result)
  {
    this.player.postTrackInfo(this.item, result);
  }
}
