/*
 * Loads drawables from a typed array of icons in the background and delivers them to callbacks.
 * loadIcon queues an IconRequest and starts a thread that runs the shared IconLoaderTask. That
 * task drains the queue under its own lock and checks the IconCache first. The context and typed
 * array are held only weakly; reloadIcons recycles the current array and obtains a fresh one.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
{

    final Handler     handler        = new Handler();
    final IconLoaderTask loaderRunnable = new IconLoaderTask(this, (byte) 0);
    final IconCache   cache;
    /**
     * Guarded by loaderRunnable's monitor: loadIcon adds under it, and IconLoaderTask drains under
     * it.
     */
    final ArrayList<IconRequest> queue;
    WeakReference<Context> contextRef = null;
    WeakReference<TypedArray> iconsRef = null;

    private int	iconArrayId = 0;


    Thread	loaderThread = new Thread(loaderRunnable);


    IconLoader(final IconCache cache, final Context context)
    {
        this.cache = cache;

        iconArrayId = R.array.activity_000_icons;

        this.queue = new ArrayList<>();

        this.contextRef = new WeakReference<>(context);

        final Resources resources = context.getResources();
        // If resources are null, iconsRef stays null, and the task later rebuilds it from the
        // context on first use.
        if (resources != null)
        {
            this.iconsRef = new WeakReference<>(resources.obtainTypedArray(R.array.activity_000_icons));
        }

    }


    /**
     * Queues a request for the icon at iconId and runs the loader on a new thread; the callback
     * gets the drawable on the thread that built this loader.
     */
    public final void loadIcon(final int iconId, final IconCallback callback)
    {
        final IconRequest request = new IconRequest(this, (byte) 0);
        request.iconId = iconId;
        request.callback = callback;

        synchronized (loaderRunnable)
        {
            queue.add(request);
        }

        // Each call starts a new thread, but they all lock the same task, so they run one at a
        // time. A later thread may find the queue already emptied and exit at once.
        loaderThread = new Thread(loaderRunnable);
        loaderThread.start();
    }


    public final void recycleIcons()
    {
        if (this.iconsRef != null)
        {
            final TypedArray icons = this.iconsRef.get();

            if (icons != null)
            {
                icons.recycle();
            }
        }
    }


    @SuppressWarnings("TypeMayBeWeakened")
    public final void reloadIcons(final Resources resources)
    {
        // The old array is recycled before it is replaced, so its storage is returned before the
        // new one is obtained.
        this.recycleIcons();

        if (resources != null)
        {
            this.iconsRef = new WeakReference<>(resources.obtainTypedArray(iconArrayId));
        }
    }

}
