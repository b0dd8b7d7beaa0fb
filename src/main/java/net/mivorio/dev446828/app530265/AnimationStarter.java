/*
 * Runnable that starts an animation on a view later, typically when posted. The view is held
 * weakly, so a queued starter does not keep it alive.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{

    private final Animation animation;
    private final WeakReference<View> viewRef;


    public AnimationStarter(final View view, final Animation animation)
    {
        viewRef = new WeakReference<>(view);
        this.animation = animation;
    }


    @Override
    public final void run()
    {
        final View view = viewRef.get();
        final Animation ani = animation;

        // Skips the animation if the view was collected or is GONE; an INVISIBLE view is still
        // animated.
        if (view != null && ani != null && view.getVisibility() != View.GONE)
        {
            view.startAnimation(ani);
        }
    }

}
