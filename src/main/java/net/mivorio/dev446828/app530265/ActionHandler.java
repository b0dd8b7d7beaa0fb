/*
 * Base type for one action slot of a page: ActivityLifecycleHelper calls handle from onCreate with
 * the page's container, and a subclass also reports whether it is enabled, whether it applies to a
 * given button, and its order.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad or action slot of a page: the no-op and null handlers are the stand-ins that take no
 * action.
 */
public abstract class ActionHandler {

    /**
     * Returns true when the handler acted, e.g. placed an ad in viewParent.
     */
    public abstract boolean handle(Activity activity, ViewGroup viewParent, AdPosition adPosition);

    protected abstract boolean isEnabled();

    protected abstract boolean isEnabledFor(Activity activity, View button);

    protected abstract int getOrder();
}
