/*
 * Delivers a loaded icon to an ImageView only if the view still carries the tag given when the
 * request was made. The view is held by a soft reference, so a pending load does not keep it
 * alive.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckedDrawableTarget implements IconCallback
{

    private final SoftReference<ImageView> viewRef;
    private final int tag;


    @SuppressWarnings("PointlessBooleanExpression")
    public TagCheckedDrawableTarget(final ImageView view, final int tag)
    {
        this.viewRef = new SoftReference<>(view);
        this.tag = tag;
    }


    @Override
    public final void onDrawableLoaded(final Drawable drawable)
    {
        final ImageView view = viewRef.get();

        if (view != null)
        {
            final Object viewTag = view.getTag();
            // Guards against views that were reused. If the view was tagged 7 for this request and
            // later retagged 9, a late delivery for 7 is dropped.
            if (viewTag != null && viewTag instanceof Integer && ((Integer)viewTag) == tag)
            {
                // The tag is cleared, so a second delivery with the same tag is ignored.
                view.setTag(null);
                view.setImageDrawable(drawable);
            }
        }
    }

}
