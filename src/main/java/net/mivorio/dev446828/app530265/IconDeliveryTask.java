/*
 * Carries a drawable decoded on the loader thread to the handler thread.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.drawable.Drawable;

final class IconDeliveryTask implements Runnable
{

    final IconLoaderTask task;
    final IconRequest    request;

    final Drawable drawable;


    IconDeliveryTask(final IconLoaderTask task, final IconRequest request, final Drawable drawable)
    {
        this.task = task;
        this.request = request;
        this.drawable = drawable;
    }


    @Override
    public final void run()
    {
        // A request without a callback is consumed silently, but the drawable has already been
        // cached.
        if (request.callback != null)
        {
            request.callback.onDrawableLoaded(drawable);
        }
    }

}
