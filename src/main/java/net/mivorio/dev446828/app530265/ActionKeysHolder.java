/*
 * Holds the one shared ActionKeys instance, which is created when this class initializes.
 */
package net.mivorio.dev446828.app530265;

final class ActionKeysHolder
{

    @SuppressWarnings("PublicField")
    public static final ActionKeys keys = new ActionKeys((byte) 0);

}
