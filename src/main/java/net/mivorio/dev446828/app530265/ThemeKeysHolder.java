/*
 * Holds the one shared ThemeKeys instance, which is created when this class initializes.
 */
package net.mivorio.dev446828.app530265;

final class ThemeKeysHolder
{

    @SuppressWarnings("PublicField")
    public static final ThemeKeys themeKeys = new ThemeKeys((byte) 0);

}
