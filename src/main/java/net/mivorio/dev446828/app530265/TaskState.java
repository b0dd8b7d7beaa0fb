/*
 * Five constants in declaration order, which fixes their ordinal and compareTo order.
 */
package net.mivorio.dev446828.app530265;

/**
 * The state of a PlaylistFile or PlaylistExpander task. CANCELLED may be set from another thread.
 */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
