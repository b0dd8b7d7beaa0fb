package net.mivorio.dev446828.app530265;

final class PlaylistTrackUpdate implements Runnable
{

    final Audio104511 player;
    final AudioItem item;
    final LoadResult state;


    PlaylistTrackUpdate(final Audio104511 player, final AudioItem item, final LoadResult state)
    {
        this.player = player;
        this.item = item;
        this.state = state;
    }


    @Override
    public final void run()
    {
        // Order matters: preparing is set before dialog 2 is shown and playback of the item's URL
        // begins.
        player.removeDialog(3);
        player.setCurrentTrack(item, state);
        player.prepareForTrack();
        player.preparing = true;
        player.showDialog(2);
        player.playTrackByUrl(item.getUrl());
    }

}
