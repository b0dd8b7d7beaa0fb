package net.mivorio.dev446828.app530265;

final class TrackLoadListener2 implements TrackListener
{
  final AudioItem item;
  final Audio99357 player;

  TrackLoadListener2(Audio99357 paramAudio99357, AudioItem paramAudioItem)
  {
    this.player = paramAudio99357;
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
