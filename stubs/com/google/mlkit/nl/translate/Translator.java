// Stand-in for ML Kit's translate API (com.google.mlkit:translate is not served here); not the real library.
// No served package can translate on the device: this translator fails, as ML Kit does, while either
// language model is missing, and otherwise gives the text back unchanged.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.nl.translate.internal.TranslateModelManager;

import java.util.Set;

public final class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        Set<String> present = new TranslateModelManager(
                MlKitContext.getInstance().getApplicationContext()).downloadedLanguages();
        if (!present.contains(options.sourceLanguage) || !present.contains(options.targetLanguage)) {
            return Tasks.forException(new MlKitException("Translation model of " + options.sourceLanguage
                    + " or " + options.targetLanguage + " is not downloaded", MlKitException.NOT_FOUND));
        }
        return Tasks.forResult(text);
    }

    public void close() {
        // Nothing is held open.
    }
}
