/*
 * Drives a repeating callback through a main-looper Handler. start() posts this runnable, run()
 * calls the task and posts itself again, and stop() clears the flag and removes pending posts.
 */
package net.mivorio.dev446828.app530265;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between start() and stop(); the pages blink
 * the current time with it while paused.
 */
final class ProgressTicker implements Runnable {

    private static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    /**
     * Prevents double posting in start() and stops a run that was already dispatched.
     */
    private boolean running;

    ProgressTicker(Runnable task) {
        this.task = task;
    }

    /**
     * Starting a running ticker changes nothing.
     */
    void start() {
        if (!running) {
            running = true;
            // The first tick comes after 500 ms, not at once.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }

    void stop() {
        running = false;
        // Clearing the flag as well as removing callbacks means a run already dispatched posts
        // nothing further.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            task.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }
}
