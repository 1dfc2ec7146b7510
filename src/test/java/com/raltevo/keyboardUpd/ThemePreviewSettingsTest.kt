/*
 * Robolectric tests for theme selection, the keyboard preview with its copy and share actions, and
 * the settings screen. Picking a theme writes static fields on KeybaoardSimple and shows a
 * SweetAlert dialog whose confirm opens the preview. The preview tests check focus and soft input
 * across pause and resume, the clipboard and the share chooser. The settings test checks that a
 * switch change lands in the default shared preferences.
 */
package com.raltevo.keyboardUpd

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import com.raltevo.keyboardUpd.activities.KeyboardSettingActivity
import com.raltevo.keyboardUpd.activities.MainActivity
import com.raltevo.keyboardUpd.activities.PreviewKeyboardActivity
import com.raltevo.keyboardUpd.activities.ThemeSelectActivity
import com.raltevo.keyboardUpd.conceptual.settings.AdvancedSettingsFragment
import com.raltevo.keyboardUpd.keyboard.KeyboardTheme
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemePreviewSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The six backgrounds in grid order; the size of this list is also the count kept in the
     * static theme list.
     */
    private val themes = listOf(R.drawable.keyboard_bg, R.drawable.keyboard_bg1, R.drawable.keyboard_bg2,
        R.drawable.keyboard_bg3, R.drawable.keyboard_bg4, R.drawable.keyboard_bg5)

    /**
     * Keeps only the last six entries: after three starts the list holds 18, and clearing indices
     * 0 to 11 leaves the newest six.
     */
    @Before
    fun oneProcessStart() {
        // Each test's Application.onCreate appends the themes to the static list, which outlives a test
        // in the sandbox; keep what one process start holds.
        KeybaoardSimple.arrayListThemes.apply { subList(0, size - themes.size).clear() }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds the cell view for position and fires an item click as a tap would; the cast fails the
     * test if the newest dialog is not a SweetAlertDialog.
     */
    private fun pickTheme(activity: ThemeSelectActivity, position: Int): SweetAlertDialog {
        val grid = activity.findViewById<GridView>(R.id.lv_themes)
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
        return ShadowDialog.getLatestDialog() as SweetAlertDialog
    }

    @Test
    fun themeGridShowsSixThemesAndPickingOneStoresItThenOkOpensPreview() {
        val activity = Robolectric.buildActivity(ThemeSelectActivity::class.java).setup().get()
        val grid = activity.findViewById<GridView>(R.id.lv_themes)
        // Each cell is an ImageView inflated from the matching theme, in order.
        assertEquals(themes, (0 until grid.adapter.count).map {
            shadowOf((grid.adapter.getView(it, null, grid) as ImageView).drawable).createdFromResId
        })

        // A non-null drawable before the pick, so the later assertNull shows that picking clears
        // it.
        KeybaoardSimple.keysbDrawable = ColorDrawable(0)
        val dialog = pickTheme(activity, 2)
        assertEquals(2, KeybaoardSimple.posTheme)
        assertNull(KeybaoardSimple.keysbDrawable)
        assertEquals(3, KeyboardTheme.DEFAULT_THEME_ID)
        assertTrue(dialog.isShowing)
        assertEquals("Theme selected successfully",
            dialog.findViewById<TextView>(cn.pedant.SweetAlert.R.id.content_text).text.toString())
        // Confirm opens the preview and finishes the theme screen.
        dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        assertEquals(PreviewKeyboardActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // On a second screen the back icon only finishes; nothing is started.
        val other = Robolectric.buildActivity(ThemeSelectActivity::class.java).setup().get()
        other.findViewById<View>(R.id.backIocn).performClick()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }

    @Test
    fun previewFocusesEditorAsksForKeyboardAndBackReturnsToMain() {
        val controller = Robolectric.buildActivity(PreviewKeyboardActivity::class.java).setup()
        val activity = controller.get()
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val editor = activity.findViewById<EditText>(R.id.editors)
        // The keyboard is hidden first so the visible state below can only come from the screen,
        // which focuses the editor and shows the keyboard within about 200 ms.
        imm.hideSoftInputFromWindow(editor.windowToken, 0)
        idle(200)
        assertTrue(editor.isFocused)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        imm.hideSoftInputFromWindow(editor.windowToken, 0)
        // After hiding again, pausing must not reopen it; resuming shows it again.
        controller.pause()
        assertFalse("not forced open over the next app", shadowOf(imm).isSoftInputVisible)
        controller.resume()
        idle(200)
        assertTrue(shadowOf(imm).isSoftInputVisible)

        // Back and the back icon both return to main with CLEAR_TOP and SINGLE_TOP, so an existing
        // main screen is brought forward instead of stacked, and the preview finishes.
        activity.onBackPressed()
        var intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        assertTrue(activity.isFinishing)

        val other = Robolectric.buildActivity(PreviewKeyboardActivity::class.java).setup().get()
        other.findViewById<View>(R.id.backIocn).performClick()
        intent = shadowOf(other).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        assertTrue(other.isFinishing)
    }

    @Test
    fun copyPutsTrimmedTextOnClipboardAndSaysNothingToCopyWhenBlank() {
        val activity = Robolectric.buildActivity(PreviewKeyboardActivity::class.java).setup().get()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val editor = activity.findViewById<EditText>(R.id.editors)
        // Whitespace and newlines alone count as blank: a toast appears and the clipboard stays
        // empty.
        editor.setText("   \n ")
        activity.findViewById<View>(R.id.layout_copy).performClick()
        assertEquals("Nothing to copy.", ShadowToast.getTextOfLatestToast())
        assertFalse(clipboard.hasPrimaryClip())

        // Leading and trailing spaces and the newline are trimmed before copying.
        editor.setText("  hello world \n")
        activity.findViewById<View>(R.id.layout_copy).performClick()
        assertEquals("Text copied!", ShadowToast.getTextOfLatestToast())
        assertEquals("hello world", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun shareStartsPlainTextChooserAndSaysNothingToShareWhenBlank() {
        val activity = Robolectric.buildActivity(PreviewKeyboardActivity::class.java).setup().get()
        val editor = activity.findViewById<EditText>(R.id.editors)
        editor.setText("  ")
        activity.findViewById<View>(R.id.layout_share).performClick()
        assertEquals("Nothing to share.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Share wraps an ACTION_SEND plain-text intent, with trimmed text, in a chooser.
        editor.setText(" hi there ")
        activity.findViewById<View>(R.id.layout_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated on newer Android APIs.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("hi there", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun settingsScreenShowsAdvancedSettingsAndKeepsAChangeInDefaultPrefs() {
        val activity = Robolectric.buildActivity(KeyboardSettingActivity::class.java).setup().get()
        // Runs pending main-thread work so the fragment transaction has committed before it is
        // looked up.
        idle(0)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.setting_frag_container)
        assertTrue(fragment is AdvancedSettingsFragment)
        fragment as PreferenceFragmentCompat
        // The preview popup switch starts on; tapping the row at the preference's order flips it
        // and stores false in the default prefs.
        val popup = fragment.findPreference<SwitchPreferenceCompat>("pref_key_preview_popup")!!
        assertTrue(popup.isChecked)
        fragment.listView.findViewHolderForAdapterPosition(popup.order)!!.itemView.performClick()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_preview_popup", true))

        // The back icon finishes the settings screen.
        activity.findViewById<View>(R.id.backIocn).performClick()
        assertTrue(activity.isFinishing)
    }
}
