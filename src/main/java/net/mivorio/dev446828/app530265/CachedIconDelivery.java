/*
 * Posted to IconLoader's handler when a request's icon is already cached.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.drawable.Drawable;

final class CachedIconDelivery implements Runnable
{

    final IconLoaderTask task;
    final IconRequest    request;


    CachedIconDelivery(final IconLoaderTask task, final IconRequest request)
    {
        this.task = task;
        this.request = request;
    }


    @Override
    public final void run()
    {
        if (request.callback != null)
        {
            // Reads the cache again on the handler thread. If the entry was evicted, or its
            // context is gone since the check, the callback is not called.
            final Drawable drawable = this.task.loader.cache.getDrawable(request.iconId);

            if (drawable != null)
            {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }

}
