/*
 * Robolectric tests for the keyboard-language screen, its guide and enable buttons, and the flag
 * lookup by language code. Before each test, installKeyboard registers this app's input method,
 * enables three of its subtypes through EnabledSubtypesShadow and makes es_US the current one, so
 * the screen always sees the same device state. The tests move the main looper forward by
 * simulated milliseconds with idle, read the bound list rows through rows, and check the activity
 * shadow for the intents each tap started.
 */
package com.raltevo.keyboardUpd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.keyboardUpd.activities.KeyboardLanguageActivity
import com.raltevo.keyboardUpd.activities.PreviewKeyboardActivity
import com.raltevo.keyboardUpd.adapters.LanguagesKbAdapter
import com.raltevo.keyboardUpd.conceptual.utils.LanguageFlagUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInputMethodManager
import java.time.Duration

/** Host stand-in: the subtypes the user enabled for an input method are device state. */
@Implements(InputMethodManager::class)
class EnabledSubtypesShadow : ShadowInputMethodManager() {
    /**
     * Returns the shared enabled list for any input method and any allowImplicit value, so the
     * screen lists whichever subtypes a test stored, in that order.
     */
    @Implementation
    protected fun getEnabledInputMethodSubtypeList(imi: InputMethodInfo?, allowImplicit: Boolean): List<InputMethodSubtype> =
        enabled

    companion object {
        /**
         * Kept in the companion so the shadow instance Robolectric creates can read what
         * installKeyboard writes; each setup overwrites it.
         */
        var enabled: List<InputMethodSubtype> = emptyList()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EnabledSubtypesShadow::class])
class KeyboardLanguageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in installKeyboard; assertOpensSubtypeSettings compares the settings intent's extra with
     * its id.
     */
    private lateinit var imi: InputMethodInfo

    @Before
    fun installKeyboard() {
        // Static selection state outlives one test in the sandbox.
        LanguagesKbAdapter.selLanguageName = ""
        LanguagesKbAdapter.isLangChange = false
        imi = Phone.latinIme()
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        shadowOf(imm).setInputMethodInfoList(listOf(imi))
        // Indexes the declared subtypes by locale; getValue throws for a locale that is not
        // declared, so setup fails instead of silently listing fewer rows.
        val byLocale = (0 until imi.subtypeCount).map { imi.getSubtypeAt(it) }.associateBy { it.locale }
        // The order here becomes the row order: English (US), Hinglish, Spanish (US).
        EnabledSubtypesShadow.enabled = listOf("en_US", "hi_ZZ", "es_US").map { byLocale.getValue(it) }
        // With es_US current, only the third row should start with a checked radio.
        shadowOf(imm).setCurrentInputMethodSubtype(byLocale.getValue("es_US"))
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span; idle(0) runs
     * only what is already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Runs pending main-thread work first so the RecyclerView has laid out its rows, then maps
     * each adapter position to its bound view; the !! fails the test if a row is not laid out.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_kblanguages).let { rv ->
        idle(0)
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * A row counts as selected only when its radio background was inflated from the checked
     * drawable.
     */
    private fun checkedRadio(row: android.view.View) =
        shadowOf(row.findViewById<android.view.View>(R.id.iv_radiolangsel).background).createdFromResId ==
            R.drawable.ic_radio_button_checked

    /**
     * The intent must open the system subtype settings for this input method's id, not for any
     * other keyboard.
     */
    private fun assertOpensSubtypeSettings(intent: Intent?) {
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, intent!!.action)
        assertEquals(imi.id, intent.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID))
    }

    @Test
    fun listsEnabledSubtypesWithFlagsMarksCurrentThenPickOpensPreview() {
        val activity = Robolectric.buildActivity(KeyboardLanguageActivity::class.java).setup().get()
        // The adapter is still unset after 900 ms and set after another 100, so the list is filled
        // between 900 and 1000 simulated ms after setup.
        idle(900)
        assertNull(activity.findViewById<RecyclerView>(R.id.rv_kblanguages).adapter)
        idle(100)

        val adapter = activity.findViewById<RecyclerView>(R.id.rv_kblanguages).adapter as LanguagesKbAdapter
        // Names follow the enabled order, and each row gets its language's flag, for example
        // flag_hi for the hi_ZZ subtype.
        assertEquals(listOf("English (US)", "Hinglish", "Spanish (US)"), adapter.recyclerViewItems.map { it.langName })
        assertEquals(listOf(R.drawable.flag_en, R.drawable.flag_hi, R.drawable.flag_es),
            adapter.recyclerViewItems.map { it.flagResId })
        var rows = rows(activity)
        assertEquals(listOf("English (US)", "Hinglish", "Spanish (US)"),
            rows.map { it.findViewById<TextView>(R.id.tv_langname).text.toString() })
        assertEquals(listOf(false, false, true), rows.map { checkedRadio(it) })

        // Tapping the Hinglish row stores its name in the static selection and sets isLangChange,
        // then shows a confirmation dialog.
        rows[1].findViewById<android.view.View>(R.id.rel_language_sel).performClick()
        assertEquals("Hinglish", LanguagesKbAdapter.selLanguageName)
        assertTrue(LanguagesKbAdapter.isLangChange)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // OK closes the dialog and opens the preview; the rows are read again because the list is
        // rebound, and the check now moves to the second row.
        dialog.findViewById<android.view.View>(R.id.btn_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(PreviewKeyboardActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        rows = rows(activity)
        assertEquals(listOf(false, true, false), rows.map { checkedRadio(it) })
    }

    @Test
    fun guideOkOpensThisKeyboardsSubtypeSettingsAndCancelOnlyCloses() {
        val activity = Robolectric.buildActivity(KeyboardLanguageActivity::class.java).setup().get()
        // Waits out the 1000 ms load so the guide link acts on a filled screen.
        idle(1000)
        activity.findViewById<android.view.View>(R.id.tv_guidelang).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        // Cancel only dismisses; nothing is started.
        dialog.findViewById<android.view.View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<android.view.View>(R.id.tv_guidelang).performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.tv_ok).performClick()
        assertFalse(dialog.isShowing)
        assertOpensSubtypeSettings(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun enableShowsGuideFirstThenOpensSettingsOrDefersUntilTheKeyboardIsKnown() {
        // The default is true, so the assertion below fails unless the screen actually wrote false
        // under islangfst.
        val prefs = app.getSharedPreferences("MyPrefKeyboard", Context.MODE_PRIVATE)
        var activity = Robolectric.buildActivity(KeyboardLanguageActivity::class.java).setup().get()
        idle(1000)
        // The first press with the flag unset shows the guide, starts nothing and clears the flag;
        // after the dialog is dismissed, the second press goes straight to the subtype settings.
        activity.findViewById<android.view.View>(R.id.btn_enable_lang).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(prefs.getBoolean("islangfst", true))
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<android.view.View>(R.id.btn_enable_lang).performClick()
        assertOpensSubtypeSettings(shadowOf(activity).nextStartedActivity)

        // A new screen reads the cleared flag; pressed before the first refresh, the request waits for it.
        activity = Robolectric.buildActivity(KeyboardLanguageActivity::class.java).setup().get()
        // Pressed before the 1000 ms refresh, nothing starts yet; the press is remembered and
        // served once the refresh ends, and isbuttonClick is then false again.
        activity.findViewById<android.view.View>(R.id.btn_enable_lang).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(1000)
        assertOpensSubtypeSettings(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isbuttonClick)
    }

    @Test
    fun flagIsPickedByLanguageCodeIncludingCountryNamedFlagsAndZeroOtherwise() {
        // The lookup goes by language code, not by the country in the flag's name: he and iw both
        // give flag_il, ko gives flag_kr, uk gives flag_ua and ur gives flag_pk. Codes without a
        // flag, such as sr, give 0.
        assertEquals(R.drawable.flag_en, LanguageFlagUtil.getFlagResIdByCode("en"))
        assertEquals(R.drawable.flag_il, LanguageFlagUtil.getFlagResIdByCode("he"))
        assertEquals(R.drawable.flag_il, LanguageFlagUtil.getFlagResIdByCode("iw"))
        assertEquals(R.drawable.flag_kr, LanguageFlagUtil.getFlagResIdByCode("ko"))
        assertEquals(R.drawable.flag_ua, LanguageFlagUtil.getFlagResIdByCode("uk"))
        assertEquals(R.drawable.flag_pk, LanguageFlagUtil.getFlagResIdByCode("ur"))
        assertEquals(0, LanguageFlagUtil.getFlagResIdByCode("sr"))
        assertEquals(0, LanguageFlagUtil.getFlagResIdByCode(""))
    }
}
