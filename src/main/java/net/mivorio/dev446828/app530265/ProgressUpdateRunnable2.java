/*
 * Runs the same polling loop for an Audio104591 screen: read the position, update bar and label,
 * and repost progressUpdater after 1000 ms only while the service is playing.
 */
package net.mivorio.dev446828.app530265;

/**
 * Runnable used to poll the audio service for the play position (and to update the seek bar)
 */
final class ProgressUpdateRunnable2 implements Runnable {
    final Audio104591 activity;

    ProgressUpdateRunnable2(Audio104591 activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.progressBar != null) {
                final int currentPosition = activity.audioService.getPosition();
                // A position of -1 takes the else branch: the bar still receives -1 and the label
                // is set to 0:00.
                if (currentPosition != -1) {
                    activity.progressBar.setProgress(currentPosition);
                    activity.setElapsedTimeText(Audio104591.formatTime(currentPosition));
                } else {
                    activity.progressBar.setProgress(currentPosition);
                    activity.setElapsedTimeText("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.progressBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                // With no progress bar the run ends here without reposting, so polling stops.
                Audio104591.getDebugTag();
            }
        }
    }

}
