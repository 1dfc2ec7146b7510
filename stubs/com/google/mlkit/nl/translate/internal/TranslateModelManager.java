// Stand-in for ML Kit's translate model manager (com.google.mlkit:translate is not served here); not the
// real library. There is no model server: "downloading" a language only records it as present on the
// device, in the app's SharedPreferences; deleting removes it. English is built in, as in ML Kit.
package com.google.mlkit.nl.translate.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.sdkinternal.model.RemoteModelManagerInterface;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class TranslateModelManager implements RemoteModelManagerInterface<TranslateRemoteModel> {
    private static final String KEY = "languages";
    private final SharedPreferences prefs;

    public TranslateModelManager(Context context) {
        prefs = context.getSharedPreferences("mlkit_translate_models", Context.MODE_PRIVATE);
    }

    public Set<String> downloadedLanguages() {
        Set<String> languages = new HashSet<>(prefs.getStringSet(KEY, Collections.emptySet()));
        languages.add("en");
        return languages;
    }

    /**
     * This stub ignores the conditions and records the language at once, unlike ML Kit, which
     * waits until they are met.
     */
    @Override
    public Task<Void> download(TranslateRemoteModel model, DownloadConditions conditions) {
        Set<String> languages = new HashSet<>(prefs.getStringSet(KEY, Collections.emptySet()));
        languages.add(model.getLanguage());
        prefs.edit().putStringSet(KEY, languages).apply();
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> deleteDownloadedModel(TranslateRemoteModel model) {
        Set<String> languages = new HashSet<>(prefs.getStringSet(KEY, Collections.emptySet()));
        languages.remove(model.getLanguage());
        prefs.edit().putStringSet(KEY, languages).apply();
        return Tasks.forResult(null);
    }

    @Override
    public Task<Set<TranslateRemoteModel>> getDownloadedModels() {
        Set<TranslateRemoteModel> models = new HashSet<>();
        for (String language : downloadedLanguages()) {
            models.add(new TranslateRemoteModel.Builder(language).build());
        }
        return Tasks.forResult(models);
    }

    @Override
    public Task<Boolean> isModelDownloaded(TranslateRemoteModel model) {
        return Tasks.forResult(downloadedLanguages().contains(model.getLanguage()));
    }
}
