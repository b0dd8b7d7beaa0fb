/*
 * Receives an icon that IconLoader posts through its handler.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.drawable.Drawable;

public interface IconCallback
{

    void onDrawableLoaded(Drawable drawable);

}
