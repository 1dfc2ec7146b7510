/*
 * Robolectric tests drive the translation-language list, the quick-translation screen, the intro
 * pager and the translate guide through their views, then check what they show, what they save in
 * the "MyPrefKeyboard" preferences and which activity they start. Before each test, device() sets
 * up ML Kit, the model files and a speech service. The helpers below open each screen, type a
 * search and wait until the filtered list settles, and read the first row. The quick-translation
 * helpers act on the activity held in the shared quick field, so quick() must run before them. A
 * language choice is played by taking the started language-screen request and feeding back a
 * result Intent with name, code and tag extras.
 */
package com.raltevo.keyboardUpd

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.mlkit.common.MlKit
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.raltevo.keyboardUpd.Intro.MainAppIntroScreen
import com.raltevo.keyboardUpd.activities.PreviewKeyboardActivity
import com.raltevo.keyboardUpd.activities.QuickTranslationActivity
import com.raltevo.keyboardUpd.activities.TranslateGuideActivity
import com.raltevo.keyboardUpd.activities.TranslationLanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Translation languages, quick translation, the intro and the guide. */
@RunWith(RobolectricTestRunner::class)
class TranslationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app keeps the chosen language here: the tests read the code under "symbole" and the name
     * under "lang".
     */
    private val prefs = app.getSharedPreferences("MyPrefKeyboard", 0)
    /**
     * Set by quick() and replaced on each call; click, text, flag, setText and button read it, so
     * calling them before quick() throws UninitializedPropertyAccessException.
     */
    private lateinit var quick: QuickTranslationActivity

    /** The phone's part: ML Kit started, German's model present, French's not, a speech service. */
    @Before
    fun device() {
        // An IllegalStateException from initialize is swallowed, so setup goes on whether or not
        // ML Kit was already started in this process.
        try {
            MlKit.initialize(app)
        } catch (e: IllegalStateException) {
        }
        val models = RemoteModelManager.getInstance()
        models.download(TranslateRemoteModel.Builder("de").build(), DownloadConditions.Builder().build())
        // With French deleted, its row shows the download arrow and tapping it goes through the
        // download dialog.
        models.deleteDownloadedModel(TranslateRemoteModel.Builder("fr").build())
        // Registers a service that answers RecognitionService.SERVICE_INTERFACE, so a lookup for a
        // speech recognizer finds one; quickMicPutsRecognizedTextInInput removes it again to reach
        // the unsupported path.
        val recognizer = ComponentName(app.packageName, "test.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then; the
     * default 0 runs only tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() takes the activity through create, start and resume; a null tag is put as a null
     * "selection_tag" extra, the plain entry with no From or To side.
     */
    private fun open(tag: String? = null) = Robolectric.buildActivity(TranslationLanguageActivity::class.java,
        Intent(app, TranslationLanguageActivity::class.java).putExtra("selection_tag", tag)).setup().get()

    /** Types in the search box; waits for the filter thread and the list's layout. */
    private fun TranslationLanguageActivity.search(text: String, expected: Int): Int {
        // sv is read from the activity class, not the instance, and !! fails if the screen has not
        // set it yet.
        TranslationLanguageActivity.sv!!.setQuery(text, false)
        // The 5 s limit stops the poll from hanging: on timeout the loop ends and the caller's
        // assertion reports the wrong count.
        val end = System.currentTimeMillis() + 5_000
        while (translationListAdapter!!.itemCount != expected && System.currentTimeMillis() < end) {
            // The sleep gives the background filter thread time to run; idle() then runs the
            // results it posted to the main thread.
            Thread.sleep(5); idle()
        }
        // Lets the RecyclerView lay out the filtered rows, so row() finds a child at index 0.
        idle(50)
        return translationListAdapter!!.itemCount
    }

    /**
     * Looks only in the first laid-out row, so callers narrow the list to one item by searching
     * first.
     */
    private fun TranslationLanguageActivity.row(id: Int) = lvTranslations!!.getChildAt(0).findViewById<View>(id)
    /**
     * Takes the next started Intent off the shadow's queue, so each call sees a new one; it fails
     * when nothing was started.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity.component!!.className

    @Test
    fun languagesListedWithFlagsAndMarksAndSearchFilters() {
        val activity = open()
        // Before any idling, the label shows English and the adapter is still null; the list loads
        // only after the looper runs.
        assertEquals("Selected : English" to null, activity.tvSelLang!!.text.toString() to activity.translationListAdapter)
        idle(1_000)
        val items = activity.translationListAdapter!!.recyclerViewItems
        val all = TranslateLanguage.getAllLanguages().size
        assertEquals(all, items.size)
        val (german, english, french) = listOf("de", "en", "fr").map { code -> items.single { it.langCode == code } }
        assertEquals("German" to R.drawable.flag_de, german.langName to german.flagResId)
        // English is expected to be available although setup downloads only German.
        assertEquals(listOf(true, true, false), listOf(german, english, french).map { it.isLangAvailable })

        activity.search("GERM", 1)
        assertEquals("German", items.single().langName)
        // A downloaded language's button shows the delete icon, while a missing one, as French
        // below, shows the down arrow.
        assertEquals(R.drawable.ic_delete, shadowOf(activity.row(R.id.btn_dwonload).background).createdFromResId)
        activity.search("fre", 1)
        assertEquals(R.drawable.ic_arrow_circle_down_24, shadowOf(activity.row(R.id.btn_dwonload).background).createdFromResId)
        // The pair is built left to right: "xyz" matches nothing and gives 0, then the empty query
        // brings back all languages.
        assertEquals(0 to all, activity.search("xyz", 0) to activity.search("", all))

        activity.findViewById<View>(R.id.tv_guidetrans).performClick()
        assertEquals(MainAppIntroScreen::class.java.name to true, activity.started() to activity.isFinishing)
    }

    @Test
    fun missingLanguageDownloadedSavedThenOkOpensPreview() {
        val activity = open().also { idle(1_000) }
        activity.search("french", 1)
        activity.row(R.id.tv_langname).performClick()
        // Tapping the name of a missing language opens a dialog that waits for the download.
        val download = ShadowDialog.getLatestDialog()
        assertTrue(download.isShowing)
        // Back dismisses this waiting dialog at once, and the download still goes on.
        download.onBackPressed()
        assertFalse("the wait for Wi-Fi can be left", download.isShowing)
        // Running the looper finishes the download, which saves French as the choice and adds "fr"
        // to the view model's available models.
        idle()
        assertFalse(download.isShowing)
        assertTrue(activity.viewModel!!.availableModels.value!!.contains("fr"))
        assertEquals("fr" to "French", prefs.getString("symbole", null) to prefs.getString("lang", null))

        // After the download a second dialog, the one with the OK button, is the latest shown.
        val ok = ShadowDialog.getLatestDialog()
        ok.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("Selected : French", activity.tvSelLang!!.text.toString())
        assertEquals(PreviewKeyboardActivity::class.java.name to false, activity.started() to ok.isShowing)
        // After a second of idling, the reloaded list marks French as downloaded.
        idle(1_000)
        assertTrue(activity.translationListAdapter!!.recyclerViewItems.single { it.langCode == "fr" }.isLangAvailable)
    }

    @Test
    fun fromOrToTagReturnsChoiceAndDownloadedSkipsDownload() {
        val to = open("to").also { idle(1_000) }
        to.search("german", 1)
        // The dialog count is taken before the tap to show that choosing an already downloaded
        // language opens no dialog.
        val shown = ShadowDialog.getShownDialogs().size
        to.row(R.id.btn_dwonload).performClick()
        assertEquals(shown to "de", ShadowDialog.getShownDialogs().size to prefs.getString("symbole", null))
        assertEquals(Activity.RESULT_OK to true, shadowOf(to).resultCode to to.isFinishing)
        // The result carries name, code and the tag it was opened with, so the caller can tell the
        // From side from the To side.
        assertEquals(listOf("German", "de", "to"), listOf("lang_name", "lang_code", "tag").map { shadowOf(to).resultIntent.getStringExtra(it) })

        val from = open("from").also { idle(1_000) }
        from.search("french", 1)
        from.row(R.id.tv_langname).performClick()
        // French is missing, so the screen finishes only after idle() lets the download complete.
        assertFalse(from.isFinishing)
        idle()
        assertTrue(from.isFinishing)
        assertEquals("fr" to "from", shadowOf(from).resultIntent.run { getStringExtra("lang_code") to getStringExtra("tag") })
    }

    @Test
    fun introNextWalksPagesAndDotsAndDoneOpensLanguages() {
        val intro = Robolectric.buildActivity(MainAppIntroScreen::class.java).setup().get()
        val pager = intro.findViewById<ViewPager2>(R.id.viewPager)
        val next = intro.findViewById<TextView>(R.id.btnNext)
        val skip = intro.findViewById<View>(R.id.btnSkip)
        val dots = intro.findViewById<LinearLayout>(R.id.dotsIndicator)
        // Indexes of the dots whose drawable was made from dot_active; exactly one is expected,
        // the current page.
        fun activeDots() = (0 until dots.childCount).filter { shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.dot_active }
        assertEquals(4 to 4, pager.adapter!!.itemCount to dots.childCount)
        assertEquals(listOf(0), activeDots())
        // Each Next moves the pager one page, and the active dot with it, from page 0 to page 3.
        for (page in 1..3) {
            next.performClick(); idle()
            assertEquals(page to listOf(page), pager.currentItem to activeDots())
        }
        // On the last page, index 3, Next reads Done and Skip is hidden; going back to page 2
        // restores both.
        assertEquals("Done" to View.GONE, next.text.toString() to skip.visibility)
        pager.currentItem = 2; idle()
        assertEquals("Next" to View.VISIBLE, next.text.toString() to skip.visibility)
        pager.currentItem = 3; idle()
        // Done on the last page opens the language list and finishes the intro.
        next.performClick()
        assertEquals(TranslationLanguageActivity::class.java.name to true, intro.started() to intro.isFinishing)
    }

    @Test
    fun introSkipAndBackAndGuideGotItOpenLanguages() {
        // false taps Skip and true presses back, each on a fresh intro; both must open the
        // language list.
        for (back in listOf(false, true)) {
            val intro = Robolectric.buildActivity(MainAppIntroScreen::class.java).setup().get()
            if (back) intro.onBackPressed() else intro.findViewById<View>(R.id.btnSkip).performClick()
            assertEquals(TranslationLanguageActivity::class.java.name to true, intro.started() to intro.isFinishing)
        }
        val guide = Robolectric.buildActivity(TranslateGuideActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.btn_gotit).performClick()
        // "Got it" opens the language list but keeps the guide open; only its back icon finishes
        // it.
        assertEquals(TranslationLanguageActivity::class.java.name to false, guide.started() to guide.isFinishing)
        guide.findViewById<View>(R.id.backIocn).performClick()
        assertTrue(guide.isFinishing)
    }

    private fun quick() = Robolectric.buildActivity(QuickTranslationActivity::class.java).setup().get().also { quick = it }
    private fun click(id: Int) = quick.findViewById<View>(id).performClick()
    private fun text(id: Int) = quick.findViewById<TextView>(id).text.toString()
    private fun flag(id: Int) = shadowOf(quick.findViewById<ImageView>(id).drawable).createdFromResId
    private fun setText(id: Int, s: String) = quick.findViewById<TextView>(id).setText(s)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun button() = quick.findViewById<View>(R.id.tvTranslate).isEnabled to text(R.id.tvTranslate)

    /** Taps From or To; the language screen opened with that side's tag answers with [tag]. */
    private fun choose(from: Boolean, name: String, code: String, tag: String = if (from) "from" else "to", result: Int = RESULT_OK) {
        click(if (from) R.id.LL_languageFrom else R.id.LL_languageTo)
        val request = shadowOf(quick).nextStartedActivity
        assertEquals(TranslationLanguageActivity::class.java.name, request.component!!.className)
        assertEquals(if (from) "from" else "to", request.getStringExtra("selection_tag"))
        // receiveResult hands the request's result to the activity's result handling as if the
        // language screen had answered.
        shadowOf(quick).receiveResult(request, result, Intent().putExtra("lang_name", name).putExtra("lang_code", code).putExtra("tag", tag))
    }

    private fun translate(input: String) = setText(R.id.editTextInput, input).also { click(R.id.tvTranslate) }

    @Test
    fun quickTranslateShowsOutputAndReEnablesButton() {
        quick()
        choose(false, "German", "de")
        assertEquals("German" to R.drawable.flag_de, text(R.id.TV_languageTo) to flag(R.id.IV_languageTo))
        translate("Guten Tag")
        // Right after the tap the button is disabled and reads "Translating..." until the looper
        // runs the translation's callback.
        assertEquals(false to "Translating...", button())
        idle()
        // The expected output is the input itself, since the Translator used in these tests
        // returns the text unchanged when it succeeds.
        assertEquals("Guten Tag", text(R.id.tvTranslationResult))
        assertEquals(true to "Translate", button())
    }

    @Test
    fun quickTranslateRefusesBlankTextAndNoTarget() {
        quick()
        // Input of spaces only counts as empty: it gives a toast and no translation starts.
        translate("  ")
        assertEquals("Please enter some text", toast())
        assertEquals("Select Language", text(R.id.TV_languageTo))
        // With text but no target language, the refusal arrives only after idle(), and the button
        // comes back enabled with the result left empty.
        translate("Hello")
        idle()
        assertEquals("Please Select Language First", toast())
        assertEquals(true to "Translate", button())
        assertEquals("", text(R.id.tvTranslationResult))
    }

    @Test
    fun quickResultRoutedByTagAndSwapSavesBoth() {
        quick()
        choose(true, "German", "de")
        assertEquals("German" to R.drawable.flag_de, text(R.id.TV_languageFrom) to flag(R.id.IV_languageFrom))
        // A result tagged "other" and a cancelled result both leave To at "Select Language"; only
        // the RESULT_OK answer tagged "to" sets it.
        choose(false, "Hindi", "hi", tag = "other")
        choose(false, "Hindi", "hi", result = RESULT_CANCELED)
        assertEquals("German" to "Select Language", text(R.id.TV_languageFrom) to text(R.id.TV_languageTo))
        choose(false, "Hindi", "hi")
        assertEquals("Hindi", text(R.id.TV_languageTo))

        // The swap exchanges names and flags and also saves the pair, which a new activity reads
        // back below.
        click(R.id.IvexchangeLanguage)
        assertEquals("Hindi" to "German", text(R.id.TV_languageFrom) to text(R.id.TV_languageTo))
        assertEquals(R.drawable.flag_hi to R.drawable.flag_de, flag(R.id.IV_languageFrom) to flag(R.id.IV_languageTo))
        quick() // reads the saved pair
        assertEquals("Hindi" to "German", text(R.id.TV_languageFrom) to text(R.id.TV_languageTo))
    }

    @Test
    fun quickCopyShareSpeakAndClear() {
        quick()
        val icons = listOf(R.id.copyIcon, R.id.shareIcon, R.id.spaekerIcon, R.id.resultcopyIcon, R.id.resultshareIcon, R.id.resultspaekerIcon)
        // i % 3 pairs each icon with its word, so the three input icons and then the three result
        // icons each toast "Nothing to copy", "share" or "speak".
        icons.forEachIndexed { i, id -> click(id); assertEquals("Nothing to " + listOf("copy", "share", "speak")[i % 3], toast()) }

        setText(R.id.editTextInput, "in")
        setText(R.id.tvTranslationResult, "out")
        val clip = app.getSystemService(ClipboardManager::class.java)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Round 0 uses icons 0 to 2 on the input text "in"; round 1 uses icons 3 to 5 on the
        // result text "out".
        for ((i, expected) in listOf("in", "out").withIndex()) {
            click(icons[3 * i])
            assertEquals(expected, clip.primaryClip!!.getItemAt(0).text.toString())
            click(icons[3 * i + 1])
            // Share starts a chooser, and the text sits in the Intent wrapped under EXTRA_INTENT.
            assertEquals(expected, shadowOf(quick).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
            click(icons[3 * i + 2])
            assertEquals(expected, tts.lastSpokenText)
        }
        click(R.id.clearIcon)
        assertEquals("", text(R.id.editTextInput))
    }

    @Test
    fun quickMicPutsRecognizedTextInInput() {
        quick()
        // With RECORD_AUDIO granted, the mic goes straight to the listening dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(R.id.IV_mic)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Listening...", dialog.findViewById<TextView>(R.id.tvRecognizedText).text.toString())
        idle()
        // Of the two candidates only the first, "hello there", goes into the input, and the dialog
        // closes.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("hello there", "hello"))
        })
        assertEquals("hello there", text(R.id.editTextInput))
        assertFalse(dialog.isShowing)

        shadowOf(app.packageManager).removeService(ComponentName(app.packageName, "test.Recognizer"))
        // The toast count is taken after a fresh screen opens, so the assertion counts only the
        // toast from the mic tap.
        val toasts = quick().let { ShadowToast.shownToastCount() }
        click(R.id.IV_mic)
        assertEquals(toasts + 1 to "Speech recognition not supported", ShadowToast.shownToastCount() to toast())
    }
}
