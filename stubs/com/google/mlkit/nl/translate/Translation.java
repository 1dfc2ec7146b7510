// Stand-in for ML Kit's translate API (com.google.mlkit:translate is not served here); not the real library.
package com.google.mlkit.nl.translate;

public final class Translation {
    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
