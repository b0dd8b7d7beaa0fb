/*
 * Empty final class that can only be created through its package-private byte constructor.
 */
package net.mivorio.dev446828.app530265;

public final class ThemeKeys
{

    private ThemeKeys()
    {
    }


    ThemeKeys(final byte unused)
    {
        this();
    }

}
