/*
 * Empty final class that can only be created through its package-private byte constructor.
 */
package net.mivorio.dev446828.app530265;

public final class ActionKeys
{

    private ActionKeys()
    {
    }


    ActionKeys(final byte unused)
    {
        this();
    }

}
