/*
 * Adds nothing to MediaListener; it only names a narrower listener type.
 */
package net.mivorio.dev446828.app530265;

public interface PlaybackListener extends MediaListener {
}
