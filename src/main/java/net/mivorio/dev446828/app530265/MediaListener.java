/*
 * Declares a public interface that has no methods or constants.
 */
package net.mivorio.dev446828.app530265;

public interface MediaListener {
}
