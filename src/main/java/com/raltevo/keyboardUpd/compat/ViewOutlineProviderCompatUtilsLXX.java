package com.raltevo.keyboardUpd.compat;

import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline provider that clips its view to the part below the visible top inset; it is also the
 * InsetsUpdater through which that inset is passed in.
 */
class ViewOutlineProviderCompatUtilsLXX extends ViewOutlineProvider
        implements ViewOutlineProviderCompatUtils.InsetsUpdater {
    private final View mView;
    /**
     * Starts at 0, so until setInsets first runs the outline covers the whole view.
     */
    private int mLastVisibleTopInsets = 0;

    private ViewOutlineProviderCompatUtilsLXX(View view) {
        mView = view;
    }

    static ViewOutlineProviderCompatUtils.InsetsUpdater setInsetsOutlineProvider(View view) {
        final ViewOutlineProviderCompatUtilsLXX provider = new ViewOutlineProviderCompatUtilsLXX(view);
        // The view keeps this provider, and the returned updater is the same object, so insets
        // passed to it reach this view's outline.
        view.setOutlineProvider(provider);
        return provider;
    }

    /**
     * The outline is recomputed only when the visible top inset changes.
     */
    @Override
    public void setInsets(InputMethodService.Insets insets) {
        final int visibleTopInsets = insets.visibleTopInsets;
        if (mLastVisibleTopInsets != visibleTopInsets) {
            mLastVisibleTopInsets = visibleTopInsets;
            // invalidateOutline makes the view call getOutline again with the new inset.
            mView.invalidateOutline();
        }
    }

    /**
     * Full width, from the visible top inset down to the bottom of the view.
     */
    @Override
    public void getOutline(View view, Outline outline) {
        // For example, a 1080x600 view with an inset of 200 gives the rect (0, 200, 1080, 600).
        outline.setRect(0, mLastVisibleTopInsets, view.getWidth(), view.getHeight());
    }
}
