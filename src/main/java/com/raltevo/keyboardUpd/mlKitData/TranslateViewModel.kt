/*
 * Holds the chosen source and target languages and the source text as LiveData, plus the codes of
 * downloaded ML Kit translation models, which are fetched at creation and again after each delete.
 * translate checks its inputs, builds an on-device translator for the pair and closes it when the
 * task ends; Language pairs a code with a Locale display name.
 */
package com.raltevo.keyboardUpd.mlKitData

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions
import java.util.Locale

class TranslateViewModel(application: Application) : AndroidViewModel(application) {

    val sourceLang = MutableLiveData<Language>()
    val targetLang = MutableLiveData<Language>()
    val sourceText = MutableLiveData<String>()

    // Codes of the translation models present on the device.
    val availableModels = MutableLiveData<List<String>>()

    init {
        // The fetch is asynchronous, so availableModels stays null until it succeeds.
        fetchDownloadedModels()
    }

    fun getAvailableLanguages(): List<Language> =
        TranslateLanguage.getAllLanguages().map { Language(it) }.sortedBy { it.displayName }

    fun fetchDownloadedModels() {
        // Only success is handled: a failed fetch leaves availableModels as it was.
        RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel::class.java)
            .addOnSuccessListener { models -> availableModels.value = models.map { it.language } }
    }

    fun deleteLanguage(language: Language) {
        val model = TranslateRemoteModel.Builder(language.code).build()
        // The list is fetched again on completion, whether the delete succeeded or failed.
        RemoteModelManager.getInstance().deleteDownloadedModel(model)
            .addOnCompleteListener { fetchDownloadedModels() }
    }

    fun translate(): Task<String> {
        val source = sourceLang.value?.code
        val target = targetLang.value?.code
        val text = sourceText.value
        val languages = TranslateLanguage.getAllLanguages()
        // Example: a target of "xx" is not in getAllLanguages, so a failed Task comes back rather
        // than a thrown exception; missing or empty text fails the same way.
        if (source == null || target == null || text.isNullOrEmpty() ||
            source !in languages || target !in languages
        ) {
            return Tasks.forException(IllegalArgumentException("Choose known languages and enter text"))
        }
        val options = TranslatorOptions.Builder()
            .setSourceLanguage(source)
            .setTargetLanguage(target)
            .build()
        val translator = Translation.getClient(options)
        // addOnCompleteListener returns the same task, so callers still get the translated text,
        // and the translator is closed on success and failure alike.
        return translator.translate(text).addOnCompleteListener { translator.close() }
    }

    // A null code (a caller passing a missing extra) becomes an empty, unknown language.
    class Language(code: String?) {
        val code: String = code ?: ""

        val displayName: String
            get() = Locale(code).displayName
    }
}
