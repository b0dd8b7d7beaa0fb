package net.mivorio.dev446828.app530265;

/**
 * Marks a task that reads a track's tags. Declares no methods.
 */
interface MetadataListener {
}
