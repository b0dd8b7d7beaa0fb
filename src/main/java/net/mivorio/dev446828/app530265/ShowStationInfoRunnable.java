/*
 * Swaps the progress dialog of an Audio104511 activity for the info dialog, filled by
 * applyTrackInfo from a finished lookup.
 */
package net.mivorio.dev446828.app530265;

final class ShowStationInfoRunnable implements Runnable
{

    final Audio104511 player;
    final AudioItem item;
    final LoadResult result;


    ShowStationInfoRunnable(final Audio104511 player, final AudioItem item, final LoadResult result)
    {
        this.player = player;
        this.item = item;
        this.result = result;
    }


    @Override
    public final void run()
    {
        // Order matters: dialogShowing is set before dialog 2 is shown; the URL is checked last.
        player.removeDialog(3);
        // The item and result are applied before showDialog(2), so the dialog is built from this
        // track's data.
        player.applyTrackInfo(item, result);
        player.resetScrollPosition();
        player.dialogShowing = true;
        player.showDialog(2);
        player.isDifferentFromLastError(item.getUri());
    }

}
