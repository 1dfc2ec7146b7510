/*
 * Robolectric tests for the main screen: the saved setup step and the switch icon, the entries
 * that open feature screens or the setup wizard, the quick links and the exit dialog. Each test
 * sets the keyboard state through Phone before building MainActivity. The tap helpers click a view
 * and return whatever activity it started. An entry opens its own screen only when this keyboard
 * is both enabled and the default; otherwise it opens the wizard with navigateTo set to that
 * entry's target.
 */
package com.raltevo.keyboardUpd

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.raltevo.keyboardUpd.Intro.MainAppIntroScreen
import com.raltevo.keyboardUpd.activities.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PickerShadow::class])
class MainScreenTest {
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * The drawable resource the switch icon was inflated from.
     */
    private fun MainActivity.switchIcon() = shadowOf(findViewById<ImageView>(R.id.enableKeyboard).drawable).createdFromResId
    /**
     * nextStartedActivity consumes the intent it returns, so each tap is checked only against what
     * that tap started.
     */
    private fun MainActivity.tap(v: View) = v.performClick().let { shadowOf(this).nextStartedActivity }
    private fun MainActivity.open(id: Int) = Phone.started(tap(findViewById(id)))
    /**
     * Collects the views in the window whose text matches; single() fails when none or several
     * match.
     */
    private fun MainActivity.openText(text: String) = tap(ArrayList<View>()
        .also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single())
    private val wizard = ChooseKeyBoardDialogActivty::class.java.name

    @Test
    fun resumeAndFocusSaveStateOneTwoFourAndOnlyFourTurnsTheSwitchOn() {
        Phone.keyboard(enabled = false, default = false)
        val controller = main()
        val activity = controller.get()
        assertEquals(1, Phone.savedState())
        assertEquals(R.drawable.switch_off, activity.switchIcon())

        Phone.keyboard(enabled = true, default = false)
        activity.onWindowFocusChanged(true)
        assertEquals(2, Phone.savedState())
        assertEquals(R.drawable.switch_off, activity.switchIcon())

        Phone.keyboard(enabled = true, default = true)
        controller.pause().resume()
        assertEquals(4, Phone.savedState())
        assertEquals(R.drawable.switch_on, activity.switchIcon())

        Phone.keyboard(enabled = false, default = true)
        activity.onWindowFocusChanged(true)
        assertEquals(1, Phone.savedState())
        assertEquals(R.drawable.switch_off, activity.switchIcon())
    }

    @Test
    fun switchOpensStepTwoWhoseOkShowsThePickerWhenSetElseTheWizard() {
        Phone.keyboard(enabled = true, default = true)
        val activity = main().get()
        // With the keyboard set, the switch starts nothing and shows step two; OK closes it, and
        // the picker appears only after about 200 ms.
        assertNull(activity.open(R.id.CS_keyboardSwitch))
        Phone.tapDialog(R.id.btn_ok)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(Phone.pickerShown)
        Phone.idle(200)
        assertTrue(Phone.pickerShown)

        // When not the default, the switch and its icon both open the wizard with target
        // KeyboardEnable.
        Phone.keyboard(enabled = true, default = false)
        for (id in listOf(R.id.CS_keyboardSwitch, R.id.enableKeyboard)) {
            val started = activity.tap(activity.findViewById(id))!!
            assertEquals(wizard, Phone.started(started))
            assertEquals("KeyboardEnable", started.getStringExtra("navigateTo"))
        }
    }

    @Test
    fun entriesOpenTheirScreensOnlyWhenEnabledAndDefaultElseTheWizardWithTheirTarget() {
        val entries = mapOf(R.id.LL_KeyBoardLanguage to "KeyboardLanguage", R.id.LL_TranslationLanguage to "TranslationLanguage",
            R.id.LL_PreviewKeyBoard to "PreviewKeyboard", R.id.LL_SelectThemes to "SelectTheme")
        // In every state except enabled-and-default, each entry opens the wizard carrying that
        // entry's target.
        for ((enabled, default) in listOf(false to false, true to false, false to true)) {
            Phone.keyboard(enabled, default)
            val activity = main().get()
            entries.forEach { (id, navigateTo) ->
                val started = activity.tap(activity.findViewById(id))!!
                assertEquals(wizard, Phone.started(started))
                assertEquals(navigateTo, started.getStringExtra("navigateTo"))
            }
        }

        Phone.keyboard(enabled = true, default = true)
        val activity = main().get()
        assertEquals(KeyboardLanguageActivity::class.java.name, activity.open(R.id.LL_KeyBoardLanguage))
        // The first translation tap opens the intro and the second opens the translation screen; a
        // new MainActivity also skips the intro, so this persists beyond one instance.
        assertEquals(MainAppIntroScreen::class.java.name, activity.open(R.id.LL_TranslationLanguage))
        assertEquals(TranslationLanguageActivity::class.java.name, activity.open(R.id.LL_TranslationLanguage))
        assertEquals(PreviewKeyboardActivity::class.java.name, activity.open(R.id.LL_PreviewKeyBoard))
        assertEquals(ThemeSelectActivity::class.java.name, activity.open(R.id.LL_SelectThemes))
        assertEquals("intro only once, also after a restart", TranslationLanguageActivity::class.java.name,
            main().get().open(R.id.LL_TranslationLanguage))
    }

    @Test
    fun quickSearchSettingsAndMoreAppsOpenTheirScreens() {
        Phone.keyboard(enabled = false, default = false)
        val activity = main().get()
        // These open whatever the keyboard state; here it is not even enabled.
        assertEquals(QuickTranslationActivity::class.java.name, activity.open(R.id.CS_quickSearch))
        assertEquals(KeyboardSettingActivity::class.java.name, Phone.started(activity.openText("Settings")))
        // The More Apps intent carries the developer page's address as its data.
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Dev+Studio"), activity.openText("More Apps")!!.data)
    }

    @Test
    fun backAsksBeforeExitingNoStaysYesFinishes() {
        Phone.keyboard(enabled = true, default = true)
        val activity = main().get()
        // Back opens an Exit dialog: No closes it and stays, Yes finishes the activity.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Exit", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        Phone.tapDialog(R.id.no)
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        Phone.tapDialog(R.id.yes)
        assertTrue(activity.isFinishing)
    }
}
