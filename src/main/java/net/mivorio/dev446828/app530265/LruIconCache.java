/*
 * Backs IconCache with a Picasso LruCache of bitmaps, keyed by the id's decimal string. Every
 * drawable is stored as a bitmap, and each read wraps it in a new BitmapDrawable using the
 * resources of the context. The context is held weakly, so reads return null once it is collected.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache
{

    private final LruCache	lruCache;
    private WeakReference<Context> contextRef = null;

    public LruIconCache(final Context context)
    {
        lruCache = new LruCache(context);
        contextRef = new WeakReference<>(context);
    }


    @Override
    public final Drawable getDrawable(final int resourceId)
    {
        // Keys are decimal strings: id 12 is stored under "12".
        final Bitmap bitmap = lruCache.get(Integer.toString(resourceId));

        Context context = null;
        Resources resources = null;

        if (contextRef != null)
        {
            context = contextRef.get();
            if (context != null)
            {
                resources = context.getResources();
            }
        }

        // Returns null when the bitmap is absent or the context is gone. So hasDrawable can be
        // true while this returns null.
        if (bitmap != null && resources != null)
        {
            return new BitmapDrawable(resources, bitmap);
        }

        return null;
    }


    @Override
    public final void putDrawable(final int resourceId, final Drawable drawable)
    {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        else
        {
            // Drawables that are not bitmap-backed are drawn into a new bitmap at their intrinsic
            // size. A non-positive size, such as -1 for a drawable without one, becomes 1, which
            // gives a 1×1 bitmap.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);

            // The bounds must match the canvas, or the drawable would draw at whatever bounds it
            // already had.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

            drawable.draw(canvas);
        }

        if (bitmap != null)
        {
            lruCache.set(Integer.toString(resourceId), bitmap);
        }
    }


    @Override
    public final boolean hasDrawable(final int resourceId)
    {
        // Checks only that a bitmap is stored; unlike getDrawable, it does not check the context.
        return lruCache.get(Integer.toString(resourceId)) != null;
    }

}
