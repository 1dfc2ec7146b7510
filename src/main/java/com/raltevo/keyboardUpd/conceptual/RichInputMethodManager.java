package com.raltevo.keyboardUpd.conceptual;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shared wrapper around the system InputMethodManager, set up once per process by init.
 */
public class RichInputMethodManager {
    private static RichInputMethodManager sInstance;

    private final InputMethodManager mImm;

    private RichInputMethodManager(Context context) {
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only the first call creates the instance; later calls keep it.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            // The application context is kept so that the shared instance holds on to no activity
            // or service.
            sInstance = new RichInputMethodManager(context.getApplicationContext());
        }
    }
}
