/*
 * Drains IconLoader's request queue on a worker thread. It holds its own monitor so that
 * concurrent runs and enqueues are serialized. A cached icon is delivered through
 * CachedIconDelivery. Otherwise the drawable is read from the typed array, cached, and delivered
 * through IconDeliveryTask. Both deliveries are posted to the loader's handler. A request that
 * cannot be satisfied never gets a callback.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable
{

    final IconLoader loader;


    private IconLoaderTask(final IconLoader iconLoader)
    {
        this.loader = iconLoader;
    }


    IconLoaderTask(final IconLoader iconLoader, final byte unused)
    {
        this(iconLoader);
    }


    @Override
    public final void run()
    {
        synchronized (this)
        {
            while (this.loader.queue.size() > 0)
            {
                // Taking index 0 serves requests oldest first.
                final IconRequest request = this.loader.queue.remove(0);

                if (request != null)
                {

                    // hasDrawable alone is not enough here. LruIconCache, for example, reports a
                    // stored bitmap even after its context is collected, when getDrawable returns
                    // null. Both are checked before the cached path is taken.
                    if (loader.cache.hasDrawable(request.iconId) && loader.cache.getDrawable(request.iconId) != null)
                    {
                        this.loader.handler.post(new CachedIconDelivery(this, request));
                    }
                    else
                    {
                        Context context = null;

                        if (this.loader.contextRef != null)
                        {
                            context = this.loader.contextRef.get();
                        }

                        TypedArray icons = null;

                        if (this.loader.iconsRef != null)
                        {
                            icons = this.loader.iconsRef.get();
                        }

                        // The weak array reference may have been cleared. If a context is still
                        // available, the array is rebuilt from its resources and read again.
                        if (icons == null && context != null)
                        {
                            this.loader.reloadIcons(context.getResources());

                            if (this.loader.iconsRef != null)
                            {
                                icons = this.loader.iconsRef.get();
                            }
                        }

                        //noinspection all
                        if (context != null && icons != null && request != null && request.iconId >= 0
                                && request.iconId < 0x00FFFFFF && request.iconId < icons.length())
                        {
                            //noinspection CatchMayIgnoreException

                            try
                            {
                                // Reached only when the index is non-negative, below 0x00FFFFFF
                                // and below the array length. For example, index 5 in a five-entry
                                // array is skipped without a callback.
                                final Drawable drawable = icons.getDrawable(request.iconId);

                                if (drawable != null)
                                {
                                    // The drawable is cached before delivery, so later requests
                                    // for the same index take the cached path.
                                    this.loader.cache.putDrawable(request.iconId, drawable);
                                    this.loader.handler.post(new IconDeliveryTask(this, request, drawable));
                                }
                            }
                            catch (final Resources.NotFoundException e)
                            {
                                // Ignore
                            }
                        }
                    }
                }
            }
        }
    }

}
