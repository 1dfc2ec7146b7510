/*
 * Robolectric tests check that a web translation started through WebLangTranslate ends with the
 * translated text typed into the editor that the keyboard service is bound to, and that the insets
 * outline provider follows the visible top inset. HTTP goes through DefaultRequestDirector, which
 * the nested shadow replaces: it records each request in the shared requests list and answers with
 * the shared reply, or throws IOException when reply is null. Both live in the companion, so they
 * are shared by all tests; each test sets reply before it translates, and the first test clears
 * requests before reading them.
 */
package com.raltevo.keyboardUpd

import android.graphics.Outline
import android.graphics.Rect
import android.inputmethodservice.InputMethodService
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import com.raltevo.keyboardUpd.adapters.WebLangTranslate
import com.raltevo.keyboardUpd.compat.ViewOutlineProviderCompatUtils
import com.raltevo.keyboardUpd.conceptual.LatinIME
import org.apache.http.HttpHost
import org.apache.http.HttpRequest
import org.apache.http.HttpResponse
import org.apache.http.HttpVersion
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultRequestDirector
import org.apache.http.message.BasicHttpResponse
import org.apache.http.protocol.HttpContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebTranslateTest.ShadowRequestDirector::class])
class WebTranslateTest {
    /** The host's HTTP layer: answers each request with [reply], or fails it when there is none. */
    @Implements(value = DefaultRequestDirector::class, isInAndroidSdk = false)
    class ShadowRequestDirector {
        companion object {
            var reply: String? = null
            val requests = mutableListOf<HttpRequest>()
        }

        @Implementation
        fun execute(target: HttpHost, request: HttpRequest, context: HttpContext): HttpResponse {
            // The request is recorded before the failure check, so requests that fail are counted
            // as well.
            requests += request
            val body = reply ?: throw IOException("no network")
            return BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK").apply { entity = StringEntity(body, "UTF-8") }
        }
    }

    /**
     * The service writes through this editor's input connection, so its text shows what was typed.
     */
    private val editor = EditText(RuntimeEnvironment.getApplication())

    /** The keyboard service, started on the editor's input connection as the system starts it. */
    private val ime = Robolectric.buildService(LatinIME::class.java).create().get().also { ime ->
        val info = EditorInfo()
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(editor.onCreateInputConnection(info), info)
    }

    private fun translate(text: String) {
        val worker = Executors.newSingleThreadExecutor()
        // Background work of the AsyncTask is sent to this single worker instead of Robolectric's
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(worker)
        WebLangTranslate().getExtractText(ime, "en", "es", text, true)
        // shutdown() followed by awaitTermination waits up to 10 s for the background part to
        // finish; idle() then runs the main-thread step that types the result.
        worker.shutdown()
        assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun translationOfTheTextIsTypedIntoTheEditor() {
        ShadowRequestDirector.requests.clear()
        // The "trans" fields of the sentences are joined in order: "Hola, " plus "mundo" gives
        // "Hola, mundo".
        ShadowRequestDirector.reply = """{"sentences":[{"trans":"Hola, ","orig":"Hello, "},{"trans":"mundo","orig":"world"}],"src":"en"}"""
        translate("Hello, world")
        assertEquals("Hola, mundo", editor.text.toString())
        val line = ShadowRequestDirector.requests.single().requestLine
        assertEquals("POST", line.method)
        // The text is form-encoded at the end of the query: the comma becomes %2C and the space
        // becomes +.
        assertTrue(line.uri, line.uri.startsWith("https://translate.google.com/translate_a/t?") &&
            line.uri.contains("&sl=en&tl=es&") && line.uri.endsWith("&text=Hello%2C+world"))
    }

    @Test
    fun failedRequestOrUnreadableReplyLeaveTheEditorAndABrokenLastPieceIsDropped() {
        editor.setText("Hi ")
        // Puts the caret after "Hi ", so a typed translation is appended to it.
        editor.setSelection(3)
        ShadowRequestDirector.reply = null
        translate("Hello")
        ShadowRequestDirector.reply = "<html>Too many requests</html>"
        translate("Hello")
        assertEquals("Hi ", editor.text.toString())

        // The last piece has no "trans" and is dropped, so only "Hola" is typed after "Hi ".
        ShadowRequestDirector.reply = """{"sentences":[{"trans":"Hola"},{"src_translit":"Hello"}]}"""
        translate("Hello")
        assertEquals("Hi Hola", editor.text.toString())
    }

    @Test
    fun outlineCoversTheViewFromTheVisibleTopInsetDown() {
        val view = View(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 100, 200) }
        val updater = ViewOutlineProviderCompatUtils.setInsetsOutlineProvider(view)
        assertSame(updater, view.outlineProvider)
        fun outline() = Rect().also { rect -> Outline().also { view.outlineProvider.getOutline(view, it) }.getRect(rect) }

        assertEquals(Rect(0, 0, 100, 200), outline())
        // With a visible top inset of 50, the outline starts 50 px down and still reaches the
        // view's bottom edge at 200.
        updater.setInsets(InputMethodService.Insets().apply { visibleTopInsets = 50 })
        assertEquals(Rect(0, 50, 100, 200), outline())
    }
}
