/*
 * Robolectric tests for the keyboard setup wizard. Step one opens the input method settings and
 * starts a watcher, step two shows the system input method picker, and the final step routes by
 * the navigateTo extra. Phone prepares the device state for these tests and for MainScreenTest:
 * keyboard lists another keyboard plus this one and chooses whether ours is enabled and whether it
 * is the default. Its other helpers read the saved step, tap dialog buttons, advance the main
 * looper and name started intents. PickerShadow and TasksShadow replace the system calls that show
 * the picker and list running tasks.
 */
package com.raltevo.keyboardUpd

import android.Manifest
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethod
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.raltevo.keyboardUpd.activities.*
import com.raltevo.keyboardUpd.adapters.ReceiverChangedKeyConceptual
import com.raltevo.keyboardUpd.conceptual.LatinIME
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Timer
import java.util.TimerTask

/** The phone's input method picker (a system window): records that it was asked for. */
@Implements(InputMethodManager::class)
class PickerShadow : ShadowInputMethodManager() {
    /**
     * Only ever set to true; tests read it through Phone.pickerShown after an action that should
     * or should not show the picker.
     */
    var shown = false

    @Implementation
    protected fun showInputMethodPicker() {
        shown = true
    }
}

/** The phone's ActivityManager lists at most maxNum tasks, as Android does. */
@Implements(ActivityManager::class)
class TasksShadow : ShadowActivityManager() {
    @Implementation
    override fun getRunningTasks(maxNum: Int): List<ActivityManager.RunningTaskInfo> = super.getRunningTasks(maxNum).take(maxNum)
}

/** The phone: another keyboard is always enabled and, unless `default`, the default one. */
object Phone {
    /**
     * Getters rather than stored values, so each read reaches the current test's application and
     * its InputMethodManager.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val imm get() = app.getSystemService(InputMethodManager::class.java)!!
    /**
     * Reads the flag from the PickerShadow attached to the current manager, which works only in
     * test classes that register PickerShadow.
     */
    val pickerShown get() = Shadow.extract<PickerShadow>(imm).shown

    /**
     * Builds this app's InputMethodInfo from the one service that answers the input-method intent;
     * single() fails if none or several answer.
     */
    fun latinIme() = InputMethodInfo(app, app.packageManager.queryIntentServices(
        Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).single())

    fun keyboard(enabled: Boolean, default: Boolean) {
        // A second keyboard that is always listed and enabled, so the screens must tell ours apart
        // from any enabled keyboard.
        val other = InputMethodInfo("com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME", "AOSP", null)
        val ours = latinIme()
        shadowOf(imm).setInputMethodInfoList(listOf(other, ours))
        // enabled only decides whether ours is in the enabled list; default writes either ours or
        // the other keyboard's id into the secure default-input-method setting.
        shadowOf(imm).setEnabledInputMethodInfoList(if (enabled) listOf(other, ours) else listOf(other))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, (if (default) ours else other).id)
    }

    /**
     * The step number the main and enable screens save, or 0 when nothing is saved; these tests
     * expect 1, 2 or 4.
     */
    fun savedState() = app.getSharedPreferences("prefbuttonsKeyb", 0).getInt("buttons", 0)
    fun tapDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Names an intent by its component class, or by its action when it has no component; a null
     * intent stays null.
     */
    fun started(i: Intent?) = i?.run { component?.className ?: action }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PickerShadow::class, TasksShadow::class])
class KeyboardSetupTest {
    /**
     * Builds and sets up the wizard; a null navigateTo reads back as null from the extra.
     */
    private fun chooser(navigateTo: String? = null) = Robolectric.buildActivity(ChooseKeyBoardDialogActivty::class.java,
        Intent(Phone.app, ChooseKeyBoardDialogActivty::class.java).putExtra("navigateTo", navigateTo)).setup()
    /**
     * The flag the wizard saves when step one sends the user to settings.
     */
    private fun fromStep1() = Phone.app.getSharedPreferences("keyboardPrefs", 0).getBoolean("fromStep1", false)

    @Test
    fun latinImeIsThisAppsInputMethodWithTheSubtypesOfMethodXml() {
        // The manifest declares exactly one input-method service, LatinIME, guarded by the bind
        // permission that only the system may hold.
        val service = Phone.app.packageManager.queryIntentServices(Intent(InputMethod.SERVICE_INTERFACE), 0).single().serviceInfo
        assertEquals(LatinIME::class.java.name, service.name)
        assertEquals(Manifest.permission.BIND_INPUT_METHOD, service.permission)
        val ime = Phone.latinIme()
        val subtypes = (0 until ime.subtypeCount).map { ime.getSubtypeAt(it) }
        // Five subtypes in declared order, with names and locales matching pair by pair;
        // KeyboardLanguageTest enables three of them by locale.
        assertEquals(listOf(R.string.subtype_en_US, R.string.subtype_en_GB, R.string.subtype_es_US, R.string.subtype_hi_ZZ,
            R.string.subtype_sr_ZZ), subtypes.map { it.nameResId })
        assertEquals(listOf("en_US", "en_GB", "es_US", "hi_ZZ", "sr_ZZ"), subtypes.map { it.locale })
    }

    @Test
    fun stepOneOpensInputMethodSettingsAndStartsTheWatcher() {
        Phone.keyboard(enabled = false, default = false)
        val controller = chooser("KeyboardLanguage")
        Phone.tapDialog(R.id.btn_step1_go)
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, Phone.started(shadowOf(controller.get()).nextStartedActivity))
        assertTrue(fromStep1())
        // Reads the private imchange field by reflection to reach the timer task the activity
        // scheduled.
        val watcher = ChooseKeyBoardDialogActivty::class.java.getDeclaredField("imchange")
            .apply { isAccessible = true }.get(controller.get()) as TimerTask
        controller.destroy()
        // TimerTask.cancel returns false for a task that was already cancelled, so this passes
        // once destroy has stopped the watcher.
        assertFalse("scheduled, then stopped on destroy", watcher.cancel())
    }

    @Test
    fun stepTwoOpensThePickerThenTheFinalStepOnceDefault() {
        // Enabled but not default: OK shows the picker, and after a second the final step is still
        // absent because ours is not the default yet.
        Phone.keyboard(enabled = true, default = false)
        val activity = chooser().get()
        assertFalse(fromStep1())
        Phone.tapDialog(R.id.btn_ok)
        assertTrue(Phone.pickerShown)
        Phone.idle(1_000)
        assertNull(ShadowDialog.getLatestDialog().findViewById<View?>(R.id.btn_final_ok))

        // Once ours is the default, half a second of polling brings up the final step; its OK
        // opens the preview and finishes the wizard.
        Phone.keyboard(enabled = true, default = true)
        Phone.idle(500)
        Phone.tapDialog(R.id.btn_final_ok)
        assertEquals(PreviewKeyboardActivity::class.java.name, Phone.started(shadowOf(activity).nextStartedActivity))
        assertTrue(activity.isFinishing)

        Phone.keyboard(enabled = true, default = false)
        val left = chooser()
        // After two OK taps and destroy, nothing remains queued on the main looper five seconds
        // later, so the default-keyboard poll ends with the screen.
        repeat(2) { Phone.tapDialog(R.id.btn_ok) }
        left.destroy()
        Phone.idle(5_000)
        assertEquals("no poll once the picker is left", Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun stepTwoOkWithoutTheKeyboardEnabledOnlyAsksToEnableIt() {
        // Default alone is not enough: with ours not enabled, OK only shows a toast and neither
        // the picker nor any screen opens.
        Phone.keyboard(enabled = false, default = true)
        val activity = chooser().get()
        Phone.tapDialog(R.id.btn_ok)
        assertEquals("Please enable the keyboard first.", ShadowToast.getTextOfLatestToast())
        assertFalse(Phone.pickerShown)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun finalStepRoutesByNavigateTo() {
        Phone.keyboard(enabled = true, default = true)
        // Each pass builds a new wizard, taps OK, waits 500 ms for the poll and taps the final OK;
        // KeyboardEnable leads to the preview, the same as PreviewKeyboard.
        mapOf("KeyboardLanguage" to KeyboardLanguageActivity::class, "TranslationLanguage" to TranslationLanguageActivity::class,
            "SelectTheme" to ThemeSelectActivity::class, "PreviewKeyboard" to PreviewKeyboardActivity::class,
            "KeyboardEnable" to PreviewKeyboardActivity::class).forEach { (navigateTo, screen) ->
            val activity = chooser(navigateTo).get()
            Phone.tapDialog(R.id.btn_ok)
            Phone.idle(500)
            Phone.tapDialog(R.id.btn_final_ok)
            // The navigateTo value is the failure message, so a failure names the case.
            assertEquals(navigateTo, screen.java.name, Phone.started(shadowOf(activity).nextStartedActivity))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun watcherOpensTheChooserOnceWhenSettingsIsInFrontAndTheKeyboardIsEnabled() {
        val am = shadowOf(Phone.app.getSystemService(ActivityManager::class.java))
        val app = shadowOf(Phone.app)
        // Each watcher sits on a daemon timer with a 600000 ms (ten-minute) delay, so it counts as
        // scheduled but never fires during the test; the test calls run() itself.
        fun watcher() = ReceiverChangedKeyConceptual(Phone.app, true).also { Timer(true).schedule(it, 600_000) }
        Phone.keyboard(enabled = false, default = false)
        // Not enabled: run starts nothing, and cancel() returning true shows the task is still
        // scheduled.
        val idle = watcher().apply { run() }
        assertNull(app.nextStartedActivity)
        assertTrue("still polling", idle.cancel())

        Phone.keyboard(enabled = true, default = false)
        // A running process from another app blocks the chooser.
        am.setProcesses(listOf(RunningAppProcessInfo("com.other.app", 1, null)))
        watcher().run()
        assertNull("another app in front", app.nextStartedActivity)

        am.setProcesses(emptyList())
        // With no processes listed, the top task decides: another app's top activity blocks the
        // chooser, and the settings app lets it open.
        fun top(pkg: String) = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(pkg, "$pkg.Top") }
        am.setTasks(listOf(top("com.other.app")))
        watcher().run()
        assertNull("another app on top of the task", app.nextStartedActivity)
        am.setTasks(listOf(top("com.android.settings")))
        watcher().run()
        assertEquals(ChooseKeyBoardDialogActivty::class.java.name, Phone.started(app.nextStartedActivity))

        // With neither processes nor tasks the chooser still opens, in a new task that clears the
        // old one, and the watcher cancels itself so it fires only once.
        am.setTasks(emptyList())
        val fired = watcher().apply { run() }
        val started = app.nextStartedActivity
        assertEquals(ChooseKeyBoardDialogActivty::class.java.name, Phone.started(started))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        assertFalse("cancelled itself", fired.cancel())
    }

    @Test
    fun enableKeyboardActivityShowsAndActsOnEachStep() {
        Phone.keyboard(enabled = false, default = false)
        val controller = Robolectric.buildActivity(EnableKeyboardActivity::class.java).setup()
        val activity = controller.get()
        // The drawables the step image and the action button were inflated from.
        fun art() = listOf(activity.steps!!, activity.settingsbuttons!!).map { shadowOf(it.background).createdFromResId }
        assertEquals(listOf(R.drawable.step1, R.drawable.btn1), art())
        // Setup saves step 1; the button then opens the input method settings for a result and
        // schedules the watcher.
        assertEquals(1, Phone.savedState())
        activity.settingsbuttons!!.performClick()
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertTrue("watcher scheduled", activity.imchange!!.cancel())

        Phone.keyboard(enabled = true, default = false)
        // Pause and resume check the keyboard again: enabled saves 2 and swaps the images, and the
        // button now shows the picker.
        controller.pause().resume()
        assertEquals(2, Phone.savedState())
        assertEquals(listOf(R.drawable.step2, R.drawable.btn2), art())
        activity.settingsbuttons!!.performClick()
        assertTrue(Phone.pickerShown)

        Phone.keyboard(enabled = true, default = true)
        controller.pause().resume()
        // Enabled and default saves 4, opens the main screen and finishes this one.
        assertEquals(4, Phone.savedState())
        assertEquals(MainActivity::class.java.name, Phone.started(shadowOf(activity).nextStartedActivity))
        assertTrue(activity.isFinishing)
        controller.destroy()
    }
}
