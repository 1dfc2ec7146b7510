/*
 * Installs an outline provider on the keyboard's input view by passing it to
 * ViewOutlineProviderCompatUtilsLXX, and returns the updater that supplies the service's insets; a
 * separate updater simply ignores them.
 */
package com.raltevo.keyboardUpd.compat;

import android.inputmethodservice.InputMethodService;
import android.view.View;

public class ViewOutlineProviderCompatUtils {
    public interface InsetsUpdater {
        void setInsets(InputMethodService.Insets insets);
    }

    private static final InsetsUpdater EMPTY_INSETS_UPDATER = new InsetsUpdater() {
        @Override
        public void setInsets(InputMethodService.Insets outInsets) {
        }
    };

    private ViewOutlineProviderCompatUtils() {
    }

    public static InsetsUpdater setInsetsOutlineProvider(View inputView) {
        return ViewOutlineProviderCompatUtilsLXX.setInsetsOutlineProvider(inputView);
    }
}
