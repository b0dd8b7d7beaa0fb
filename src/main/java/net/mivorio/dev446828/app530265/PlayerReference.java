/*
 * Holds a fixed link back to one player wrapper, set when constructed.
 */
package net.mivorio.dev446828.app530265;

public final class PlayerReference {

	final MediaPlayerWrapper owner;
	
	public PlayerReference(MediaPlayerWrapper owner) {
		this.owner = owner;
	}
}
