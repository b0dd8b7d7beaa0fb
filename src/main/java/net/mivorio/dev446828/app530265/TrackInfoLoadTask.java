/*
 * Passing true lets the running background work be interrupted, as AsyncTask.cancel defines.
 */
package net.mivorio.dev446828.app530265;

/**
 * The track info tasks (MetadataTask, MetadataLoadTask, StreamInfoLoadTask) as a page holds the one
 * that is running: only to cancel it. AsyncTask.cancel(boolean) implements it.
 */
interface TrackInfoLoadTask {

    boolean cancel(boolean mayInterruptIfRunning);
}
