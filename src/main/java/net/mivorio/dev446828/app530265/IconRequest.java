/*
 * Mutable request record; loadIcon fills iconId and callback after construction.
 */
package net.mivorio.dev446828.app530265;

final class IconRequest
{

    public int iconId;
    public IconCallback callback;
    final IconLoader loader;


    private IconRequest(final IconLoader iconLoader)
    {
        loader = iconLoader;
    }


    IconRequest(final IconLoader iconLoader, final byte unused)
    {
        this(iconLoader);
    }

}
