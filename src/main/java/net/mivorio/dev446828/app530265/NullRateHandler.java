/*
 * Do-nothing handler for the rate action. handle and both enable checks always answer false
 * without looking at their arguments, and getOrder answers 0.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullRateHandler extends ActionHandler
{

    @Override
    public final boolean handle(final Activity activity, final ViewGroup viewParent, final AdPosition adPosition)
    {
        return false;
    }


    @Override
    protected final boolean isEnabled()
    {
        return false;
    }


    @Override
    protected final boolean isEnabledFor(final Activity activity, final View button)
    {
        return false;
    }


    @Override
    protected final int getOrder()
    {
        return 0;
    }

}
