/*
 * Shows the info dialog for one item on an Audio104591 screen: it fills the details from the item
 * and load result, prepares the dialog, shows dialog 2, then passes the item's URI to
 * isNewStreamUrl.
 */
package net.mivorio.dev446828.app530265;

final class ShowTrackRunnable implements Runnable {
    final Audio104591 activity;
    final AudioItem item;
    final LoadResult result;

    ShowTrackRunnable(Audio104591 activity, AudioItem item, LoadResult result) {
        super();
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown, and infoDialogShowing is already true when
     * showDialog(2) runs.
     */
    public final void run() {
        activity.removeDialog(3);
        Audio104591.fillTrackDetails(activity, item, result);
        Audio104591.prepareInfoDialog(activity);
        activity.infoDialogShowing = true;
        activity.showDialog(2);
        Audio104591.isNewStreamUrl(activity, item.getUri());
    }

}
