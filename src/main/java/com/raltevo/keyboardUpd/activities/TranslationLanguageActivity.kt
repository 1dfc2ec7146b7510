/*
 * Shows the translation languages offered by TranslateViewModel as a searchable list, marking
 * which ones already have a downloaded ML Kit model, and stores the one the user picks. Tapping a
 * language without a model first downloads it behind a dialog and then saves it; tapping one with
 * a model saves it at once. SaveLanguage writes the choice to the "MyPrefKeyboard" preferences. If
 * the activity was started with selection_tag "from" or "to", it returns the choice to the caller
 * and finishes. Otherwise it shows a success dialog and rebuilds the list a second later. The list
 * is built only after a one-second delay, so every step that relies on the adapter checks it for
 * null first.
 */
package com.raltevo.keyboardUpd.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.android.gms.tasks.Task
import com.google.mlkit.common.MlKit
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.raltevo.keyboardUpd.Intro.MainAppIntroScreen
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.adapters.TranslationLangModel
import com.raltevo.keyboardUpd.adapters.TranslationRecyclerAdapter
import com.raltevo.keyboardUpd.conceptual.utils.LanguageFlagUtil
import com.raltevo.keyboardUpd.mlKitData.TranslateViewModel

class TranslationLanguageActivity : AppCompatActivity() {

    var pref: SharedPreferences? = null
    var lvTranslations: RecyclerView? = null
    /**
     * Read from the "selection_tag" intent extra. Only "from" or "to" makes SaveLanguage return a
     * result; null or any other value takes the keyboard-setup path.
     */
    private var selectionTag: String? = null
    /**
     * Set in onDestroy and checked by the download callback before it touches the progress dialog.
     */
    var isActivityDestroyed = false
    /**
     * Set in onPause and cleared in onResume. SaveLanguage uses it to skip the success dialog when
     * a save happens while the activity is paused, such as a download finishing in the background.
     */
    var isPause = false
    lateinit var backIocn: ImageView
    var tvSelLang: TextView? = null
    var viewModel: TranslateViewModel? = null
    var translationListAdapter: TranslationRecyclerAdapter? = null
    var translateLang: String? = null
    /**
     * Scratch result shared by every call to isLangModelAvailable.
     */
    var isModelAvailable = false

    companion object{
        /**
         * The search view lives in the companion object. It is replaced on every onCreate and
         * cleared when its activity is destroyed.
         */
        var sv: SearchView? = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translation_language)

        selectionTag = intent.getStringExtra("selection_tag")
        Log.d("selectionTag", "onCreate: $selectionTag")

        // An IllegalStateException from initialization is only logged, so the rest of onCreate
        // still runs.
        try {
            MlKit.initialize(this)
        } catch (e: IllegalStateException) {
            Log.d("iminoncreate", "onCreate: $e")
        }

        // The view model is scoped to this activity through the application-aware factory.
        // viewModel is non-null from here on, which the later `!!` uses rely on.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        viewModel = ViewModelProvider(this, factory).get(TranslateViewModel::class.java)

         sv = findViewById(R.id.searchView)
        tvSelLang = findViewById(R.id.tv_titlesel)
        lvTranslations = findViewById(R.id.rv_languages)
        backIocn = findViewById(R.id.backIocn)

        // The posted runnable cannot run before onCreate returns. By then pref and translateLang
        // below are assigned, so chooseTranslations already sees the saved language when it builds
        // the adapter.
        Handler().postDelayed({
            chooseTranslations()
        }, 1000)

        pref = applicationContext.getSharedPreferences("MyPrefKeyboard", MODE_PRIVATE)
        // Falls back to "English" when no language has been saved yet.
        translateLang = pref!!.getString("lang", "English")
        tvSelLang!!.text = "Selected : $translateLang"

        handleTransListSearch()

        findViewById<View>(R.id.tv_guidetrans).setOnClickListener {
            startActivity(Intent(this@TranslationLanguageActivity, MainAppIntroScreen::class.java))
            finish()
        }
        backIocn.setOnClickListener { finish() }
    }

    fun handleTransListSearch() {
        // Tapping the collapsed search view expands it, so the user can type straight away.
        sv?.setOnClickListener {

            sv!!.isIconified = false

        }
        sv?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView itself.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {

                // Until the delayed chooseTranslations runs, the adapter is null and typed text
                // filters nothing.
                if (translationListAdapter != null) {
                    translationListAdapter!!.getFilter()?.filter(newText)
                }

                return true
            }
        })
    }

    /**
     * Builds a fresh adapter and layout manager on each call. It runs from onCreate, after a save
     * and after a delete, so the availability flags are read again each time. Text already in the
     * search view is not reapplied to the new adapter.
     */
    fun chooseTranslations() {
        val languages = viewModel!!.getAvailableLanguages()
        val trans = getLangData(languages, this)
        translationListAdapter = TranslationRecyclerAdapter(this, translateLang, trans, object : TranslationRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: TranslationLangModel, view: View) {
                // Languages without a downloaded model go through downloadLanguage, which saves
                // only after a successful download. Languages with a model are saved directly.
                if (!item.isLangAvailable) {
                    val langCode = item.langCode
                    downloadLanguage(langCode, item.langName)
                } else {
                    SaveLanguage(item.langCode, item.langName)
                }
            }
        })

        lvTranslations?.layoutManager = LinearLayoutManager(this)
        lvTranslations?.adapter = translationListAdapter
    }

    /**
     * Shows a progress dialog that tapping outside cannot close, then asks RemoteModelManager to
     * download the translation model for langCode.
     */
    fun downloadLanguage(langCode: String, langName: String?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.download_file_dialog)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)
        dialog.show()

        val model = TranslateRemoteModel.Builder(langCode).build()
        // requireWifi means the download waits for Wi-Fi; back closes the dialog while the download
        // goes on.
        val conditions = DownloadConditions.Builder().requireWifi().build()

        // An IllegalStateException raised while starting the download is reported here. Failures
        // that happen after the download starts arrive through the completion listener instead.
        try {
            RemoteModelManager.getInstance()
                .download(model, conditions)
                .addOnCompleteListener { task: Task<Void?> ->
                    if (dialog.isShowing && !isActivityDestroyed) {
                        dialog.dismiss()
                    }
                    if (task.isSuccessful) {
                        Log.d("imindownload", "downloadLanguage: Completed")
                        // Asks the view model to refresh its downloaded-model list before saving.
                        // That way the rebuild that SaveLanguage may schedule can see the new
                        // model.
                        viewModel?.fetchDownloadedModels()
                        SaveLanguage(langCode, langName)
                    } else {
                        Toast.makeText(
                            this,
                            "Download failed: " + task.exception?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            if (dialog.isShowing && !isActivityDestroyed) {
                dialog.dismiss()
            }
            Toast.makeText(this, "ML Kit not ready, please try again", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isActivityDestroyed = true
        // Clears the shared search view only if it still points at this instance's view. A newer
        // instance that already stored its own view in onCreate is left alone.
        if (sv === findViewById<SearchView>(R.id.searchView)) sv = null
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        Log.i("iaminfg", "onPause  = ")
    }

    override fun onResume() {
        super.onResume()
        isPause = false
    }

    /**
     * Converts each view-model language into a TranslationLangModel in list order, using the index
     * as its id. For example, languages [en, fr] get ids 0 and 1. The flag and availability are
     * looked up per code.
     */
    private fun getLangData(
        languages: List<TranslateViewModel.Language>,
        context: Context
    ): ArrayList<TranslationLangModel> {
        val trans = ArrayList<TranslationLangModel>()
        for (i in languages.indices) {
            val language = languages[i]
            val translationLangModel = TranslationLangModel()
            translationLangModel.setId(i)
            translationLangModel.setLangName(language.displayName)
            translationLangModel.setLangCode(language.code)

            val flagResId = LanguageFlagUtil.getFlagResIdByCode(language.code)
            translationLangModel.setFlagResId(flagResId)

            // Debugging: Log each language's details
            val flagName = try {
                // If the flag id has no resource entry name, "unknown_flag" is used, and it
                // appears only in the log line.
                context.resources.getResourceEntryName(flagResId)
            } catch (e: Exception) {
                "unknown_flag"
            }

            Log.d("LangDebug", "Code: ${language.code}, Name: ${language.displayName}, FlagResId: $flagResId, FlagName: $flagName")

            // Availability Code
            val isAvailable = isLangModelAvailable(language.code)
            translationLangModel.setLangAvailable(isAvailable)
            Log.d("LangDebug", "Is Available: $isAvailable")

            trans.add(translationLangModel)
        }
        return trans
    }



    // Checks whether the given language model is among the downloaded models
    fun isLangModelAvailable(chkLang: String): Boolean {
        // isModelAvailable is a shared field, so each call clears the result of the previous
        // language before checking the current one.
        isModelAvailable = false
        // The observer is only registered here; its callback runs when LiveData delivers a value,
        // so the return below reflects whatever isModelAvailable held at this moment, which is reset
        // to false just above unless the value is delivered during observe().
        viewModel!!.availableModels.observe(this) { result: List<String?>? ->
            val spaceSeparatedString = getString(
                R.string.downloaded_models_label,
                result
            )
            // Matching is an exact string comparison between each downloaded code and chkLang.
            for (i in result!!.indices) {
                if (result[i] == chkLang) {
                    isModelAvailable = true
                    Log.i("iaminf", "$chkLang =   avi modle = $spaceSeparatedString")
                }
            }
        }
        return isModelAvailable
    }

    /**
     * Stores the code under "symbole" and the name under "lang". The "lang" key is the one
     * onCreate reads back for the "Selected" label.
     */
    private fun SaveLanguage(langCode: String?, lang: String?) {
        val editor = pref!!.edit()
        editor.putString("symbole", langCode)
        editor.putString("lang", lang)
        editor.apply()

        translateLang = lang

        // For "from" and "to" the chosen name, code and tag go back through setResult, and no
        // dialog or list rebuild follows.
        if (selectionTag == "from" || selectionTag == "to") {
            // Return the selection result to the caller
            val resultIntent = Intent()
            resultIntent.putExtra("lang_name", lang)
            resultIntent.putExtra("lang_code", langCode)
            resultIntent.putExtra("tag", selectionTag) // Pass back the selection tag
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } else {
            // Keyboard setup flow
            if (!isPause) {
                successfullydialog(lang)
                Handler().postDelayed({
                    runOnUiThread { chooseTranslations() }
                }, 1000)
            } else {
                tvSelLang!!.text = "Selected : $lang"
            }
        }
    }

    /**
     * Success dialog for the keyboard-setup path. Pressing OK updates the label, opens
     * PreviewKeyboardActivity and dismisses the dialog, while this activity stays open. Back also
     * closes it, because the dialog is cancelable.
     */
    fun successfullydialog(lang: String?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_ok)
        dialog.setCancelable(true)

        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val img_icon = dialog.findViewById<ImageView>(R.id.img_icon)
        val tv_title = dialog.findViewById<TextView>(R.id.tv_title)
        val tv_message = dialog.findViewById<TextView>(R.id.tv_message)
        val btn_ok = dialog.findViewById<TextView>(R.id.btn_ok)

        img_icon.setImageResource(R.drawable.ic_success)

        // Bold "OK" in the dialog message
        val message = "Press OK to select language\nsuccessfully"
        val spannableString = SpannableString(message)
        // "OK" starts at index 6 in "Press OK…", so the bold span covers indices 6 to 8. The check
        // skips the span if the word is ever missing from the message.
        val startIndex = message.indexOf("OK")
        if (startIndex >= 0) {
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                startIndex + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tv_message.text = spannableString

        btn_ok.setOnClickListener {
            tvSelLang?.text = "Selected : $lang"
            startActivity(Intent(this@TranslationLanguageActivity, PreviewKeyboardActivity::class.java))
            dialog.dismiss()
        }
        dialog.show()
    }



    /**
     * Asks for confirmation before deleting. On "Yes" it shows the "Deleted" toast immediately and
     * asks the view model to delete the language built from lang. One second later it rebuilds the
     * list so the availability flags are read again.
     */
    fun deleteTransdialog(lang: String?) {
        val sweetAlertDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        sweetAlertDialog.setTitleText("Delete Translation")
            .setContentText("Are you sure you want to delete this translation!")
            .setConfirmText("Yes")
            .setCancelText("No")
            .setConfirmClickListener { sDialog: SweetAlertDialog ->
                sDialog.dismissWithAnimation()
                Toast.makeText(this@TranslationLanguageActivity, "Deleted", Toast.LENGTH_SHORT)
                    .show()
                viewModel!!.deleteLanguage(TranslateViewModel.Language(lang))
                Handler().postDelayed({
                    runOnUiThread { chooseTranslations() }
                }, 1000)
            }
            .setCancelClickListener { sDialog: SweetAlertDialog -> sDialog.dismissWithAnimation() }
            .show()
    }
}
