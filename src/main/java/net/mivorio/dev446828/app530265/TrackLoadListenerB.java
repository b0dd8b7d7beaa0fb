package net.mivorio.dev446828.app530265;

final class TrackLoadListenerB implements TrackListener
{
  final AudioItem item;
  final Audio99358 player;

  TrackLoadListenerB(Audio99358 paramAudio99358, AudioItem paramAudioItem)
  {
    this.player = paramAudio99358;
    this.item = paramAudioItem;
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    String str = "onError: " + paramInt + " for: " + paramString;
    // Only codes -3 and -1 record the failing source; every other code is ignored.
    switch (paramInt)
    {
    case -3:
    case -1:
      this.player.lastErrorSource = paramString;
      break;
    default:
      break;
    }
  }

  @Override
  public final void onResult(LoadResult paramResult)
  {
    // The result goes to the player together with the item this listener was made for.
    this.player.postTrackInfo(this.item, paramResult);
  }
}
