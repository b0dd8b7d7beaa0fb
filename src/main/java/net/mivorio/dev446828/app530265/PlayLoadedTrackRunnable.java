package net.mivorio.dev446828.app530265;

/**
 * Shows dialog 2 for a loaded result, then passes the item's URL to access$4100 once the dialog is
 * requested.
 */
final class PlayLoadedTrackRunnable
  implements Runnable
{
  final AudioItem item;
  final Audio99358 player;
  final MetadataResult result;

  PlayLoadedTrackRunnable(Audio99358 paramAudio99358, AudioItem paramAudioItem, MetadataResult paramResult)
  {
    this.player = paramAudio99358;
    this.item = paramAudioItem;
    this.result = paramResult;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audio99358.access$3200(this.player, this.item, this.result);
    Audio99358.access$4600(this.player);
    this.player.infoDialogShown = true;
    this.player.showDialog(2);
    Audio99358.access$4100(this.player, this.item.getUrl());
  }
}
