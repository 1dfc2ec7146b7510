/*
 * Lists the languages the system has enabled for this app's own keyboard, each with a flag, and
 * opens the system screen where they are changed. onCreate wires the buttons and reads a first-run
 * flag from preferences. Each onResume schedules getActiveLanguages, which finds this app's
 * InputMethodInfo, fills the RecyclerView, and acts on any button press that came before that
 * lookup had run. The first press of the enable button shows a guide dialog and stores the flag as
 * false; later presses open the system subtype settings directly.
 */
package com.raltevo.keyboardUpd.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.adapters.KeyboardLanguageModel
import com.raltevo.keyboardUpd.adapters.LanguagesKbAdapter
import com.raltevo.keyboardUpd.conceptual.RichInputMethodManager
import com.raltevo.keyboardUpd.conceptual.utils.LanguageFlagUtil
import java.util.ArrayList

class KeyboardLanguageActivity : AppCompatActivity() {


    companion object {

        /**
         * Set in onCreate and cleared in onDestroy only while it still refers to the instance
         * being destroyed, so an older instance's teardown cannot wipe a newer instance's
         * reference.
         */
        var keyboardLanguageActivity_obj: KeyboardLanguageActivity? = null

        @JvmField
        var subtypeChange: InputMethodSubtype? = null

        /**
         * Builds one model per enabled subtype, in the order the system returns them. Returns null
         * if any argument is null, and an empty list if no subtype is enabled.
         */
        private fun getEnabledSubtypesLabel(
            context: Context?,
            imm: InputMethodManager?, imi: InputMethodInfo?
        ): ArrayList<KeyboardLanguageModel>? {

            if (context == null || imm == null || imi == null)
                return null

            val list = ArrayList<KeyboardLanguageModel>()
            // Passing true also includes subtypes the system selects implicitly, not only those
            // the user picked.
            val enabledSubtypes =
                imm.getEnabledInputMethodSubtypeList(imi, true)

            for (subtype in enabledSubtypes) {

                val kbLang = KeyboardLanguageModel()

                // The label is resolved against this keyboard's package and application info, so
                // labels held in this app's resources resolve.
                val name = subtype.getDisplayName(
                    context,
                    imi.packageName, imi.serviceInfo.applicationInfo
                )

                // Language part of the locale, e.g. "en" from "en_US"
                val languageCode = subtype.locale?.split("_")?.get(0) ?: "en"

                // Only the language part picks the flag, so en_US and en_GB share one flag; a
                // subtype with no locale is treated as "en".
                val flag = LanguageFlagUtil.getFlagResIdByCode(languageCode)

                kbLang.langName = name.toString()
                kbLang.flagResId = flag;

                list.add(kbLang)


            }

            return list
        }

        /**
         * Scans every installed input method and returns the first whose package matches this app.
         * Returns null when this app's keyboard is not in that list.
         */
        private fun getMyImi(
            context: Context, imm: InputMethodManager
        ): InputMethodInfo? {
            for (imi in imm.inputMethodList) {
                if (imi.packageName == context.packageName) {
                    return imi
                }
            }
            return null
        }
    }

    var recyclerView: RecyclerView? = null
    private var mImi: InputMethodInfo? = null
    private var mImm: InputMethodManager? = null
    private var mRichImm: RichInputMethodManager? = null
    lateinit var backIocn: ImageView
    var pref: SharedPreferences? = null
    /**
     * Mirrors the stored "islangfst" value. It stays true until the enable button is pressed once.
     */
    var isFirstTime: Boolean = true
    /**
     * Records a press made while mImi was still null, so getActiveLanguages can open settings
     * later. showAllLanguages clears it.
     */
    var isbuttonClick: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_keyboard_language)
        RichInputMethodManager.init(this)
        keyboardLanguageActivity_obj = this

        pref = applicationContext.getSharedPreferences(
            "MyPrefKeyboard",
            Context.MODE_PRIVATE
        )
        // The default of true means a fresh install shows the guide on the first press.
        isFirstTime = pref!!.getBoolean("islangfst", true)

        findViewById<View>(R.id.tv_guidelang).setOnClickListener {

            showGuideDialog()
        }

        backIocn = findViewById(R.id.backIocn)

        findViewById<View>(R.id.btn_enable_lang).setOnClickListener {
            enableLanguages()
        }
        backIocn.setOnClickListener {
            finish()
        }
    }

    /**
     * Only its two buttons close the dialog, because back and outside touches are disabled. OK
     * goes straight on to the system subtype screen.
     */
    fun showGuideDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.lang_duige_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener {
            dialog.dismiss()
            showAllLanguages()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

    }

    override fun onPause() {
        super.onPause()

        Log.i("iaming", " onpause")

    }

    override fun onDestroy() {
        super.onDestroy()
        if (keyboardLanguageActivity_obj === this) keyboardLanguageActivity_obj = null
    }

    override fun onResume() {
        super.onResume()

        Log.i("iaming", " onresume")

        // Runs one second after every resume, so the list is rebuilt after returning from the
        // system subtype screen. The divider is added on the first run only.
        Handler().postDelayed(Runnable { getActiveLanguages() }, 1000)

    }

    /**
     * Rebuilds the layout manager and the adapter on every call, so the list reflects subtypes
     * enabled or disabled since the last resume.
     */
    fun getActiveLanguages() {
        recyclerView = findViewById(R.id.rv_kblanguages)
        recyclerView!!.layoutManager = LinearLayoutManager(this@KeyboardLanguageActivity)
        if (recyclerView!!.itemDecorationCount == 0) recyclerView!!.addItemDecoration(
            DividerItemDecoration(
                recyclerView!!.context,
                DividerItemDecoration.VERTICAL
            )
        )
        recyclerView!!.setHasFixedSize(true)

        mImm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        mImi = getMyImi(this@KeyboardLanguageActivity, mImm!!)

        // On the first run only, the adapter's shared selected name is seeded with the display
        // name of the subtype now in use.
        if (isFirstTime) {
            val langName =
                mImm?.currentInputMethodSubtype!!
                    .getDisplayName(
                        this@KeyboardLanguageActivity, mImi!!.packageName,
                        mImi!!.serviceInfo.applicationInfo
                    ).toString()
            LanguagesKbAdapter.selLanguageName = langName

        }


        // Null when either the manager or this app's InputMethodInfo is missing; the adapter then
        // receives null.
        val list =
            mImm?.let { imm ->
                mImi?.let { imi ->
                    getEnabledSubtypesLabel(
                        this@KeyboardLanguageActivity,
                        imm, imi
                    )
                }
            }


        val adapter = LanguagesKbAdapter(this@KeyboardLanguageActivity, list)

        recyclerView!!.adapter = adapter

        // Completes a press that enableLanguages deferred because mImi was not yet known.
        if (isbuttonClick) {
            showAllLanguages()
        }
    }

    /**
     * For example, the first press shows the guide and stores false. A later press opens settings
     * if the delayed lookup has run. If it has not run yet, the press is deferred to the next
     * getActiveLanguages call.
     */
    fun enableLanguages() {
        if (isFirstTime) {
            showGuideDialog()
            val editor: SharedPreferences.Editor = pref!!.edit()
            editor.putBoolean("islangfst", false)
            // apply writes to disk in the background, and the in-memory flag below takes effect at
            // once.
            editor.apply()
            isFirstTime = false
        } else {
            if (mImi != null) {
                showAllLanguages()
            } else {
                isbuttonClick = true
            }
        }
    }

    fun showAllLanguages() {
        isbuttonClick = false
        // Opens the system subtype screen limited to this keyboard's id. On return, onResume
        // reloads the list a second later.
        val intent = Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, mImi!!.id);
        intent.putExtra(Intent.EXTRA_TITLE, "title");
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        )
        startActivity(intent)
    }
}
