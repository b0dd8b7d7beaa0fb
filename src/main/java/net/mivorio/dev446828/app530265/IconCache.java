/*
 * Stores drawables by int id; LruIconCache keeps them as bitmaps.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.drawable.Drawable;

public interface IconCache
{

    Drawable getDrawable(int resourceId);


    void putDrawable(int resourceId, Drawable drawable);


    boolean hasDrawable(int resourceId);

}
