package net.mivorio.dev446828.app530265;

import android.view.ViewTreeObserver;

// Implementation of the layout listener.
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView view) {
        chooserView = view;
    }

    /**
     * Acts only while the popup is showing. It is dismissed if the view is no longer shown;
     * otherwise it is shown again and the provider is told its sub UI is visible.
     */
    @Override
    public final void onGlobalLayout() {
        if (chooserView.isShowingPopup()) {
            if (!chooserView.isShown()) {
                chooserView.getListPopupWindow().dismiss();
                return;
            }
            chooserView.getListPopupWindow().show();
            if (chooserView.provider != null) {
                chooserView.provider.subUiVisibilityChanged(true);
                return;
            }
        }
    }
}
