package com.raltevo.keyboardUpd.conceptual;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/**
 * This app's input method service, declared in the manifest with @xml/method.
 */
public class LatinIME extends InputMethodService {

    /**
     * Called by WebLangTranslate on the main thread with the translated text. A null result (the
     * request or its parsing failed) leaves the editor unchanged.
     */
    public void webTranslate(String result) {
        if (result == null) {
            return;
        }
        // Null when no editor is bound, for example when the field lost focus while the request
        // was running.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // A newCursorPosition of 1 puts the cursor just after the inserted text.
            ic.commitText(result, 1);
        }
    }
}
