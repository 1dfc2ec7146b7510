/*
 * A test screen where the user types with the keyboard open, then copies the trimmed text to the
 * clipboard or shares it through a chooser. The keyboard is requested in onCreate and again 200 ms
 * after each resume. It is hidden on any pause except one caused by the back key. Both the back
 * icon and the back key return to MainActivity and finish this screen. Only the back key sets
 * isOnbackPress.
 */
package com.raltevo.keyboardUpd.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.raltevo.keyboardUpd.R

class PreviewKeyboardActivity : AppCompatActivity() {

    var editor: EditText? = null
    lateinit var backIcon: ImageView
    private lateinit var layoutCopy: LinearLayout
    private lateinit var layoutShare: LinearLayout
    var imm: InputMethodManager? = null

    /**
     * Set only by onBackPressed, and the activity finishes right after that, so it is never reset.
     */
    var isOnbackPress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_keyboard)

        editor = findViewById(R.id.editors)

        backIcon = findViewById(R.id.backIocn)
        layoutCopy = findViewById(R.id.layout_copy)
        layoutShare = findViewById(R.id.layout_share)

        editor?.requestFocus()

        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        backIcon.setOnClickListener {
            navigateToMain()
        }

        layoutCopy.setOnClickListener {
            // Text is trimmed first, so whitespace-only input counts as empty. For example, "  hi
            // \n" copies as "hi".
            val copyText = editor?.text.toString().trim()
            if (copyText.isNotEmpty()) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("copied_text", copyText)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Text copied!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Nothing to copy.", Toast.LENGTH_SHORT).show()
            }
        }

        layoutShare.setOnClickListener {
            // Same trimming as copy, so blank input shows a toast instead of the chooser.
            val shareText = editor?.text.toString().trim()
            if (shareText.isNotEmpty()) {
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareText)
                }
                val shareIntent = Intent.createChooser(sendIntent, "Share via")
                startActivity(shareIntent)
            } else {
                Toast.makeText(this, "Nothing to share.", Toast.LENGTH_SHORT).show()
            }
        }

        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

    }

    override fun onPause() {
        super.onPause()
        // Skipped on back press, since navigateToMain already leaves the screen. Any other pause
        // hides the keyboard, and onResume shows it again.
        if (!isOnbackPress)
        imm?.hideSoftInputFromWindow(editor?.windowToken, 0)

    }

    override fun onResume() {
        super.onResume()
        // The short delay gives the focused field time to attach before the keyboard is requested.
        // onResume follows every onCreate, so this one request serves the first start as well.
        editor?.postDelayed({
            imm?.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    override fun onBackPressed() {
        isOnbackPress = true
        navigateToMain()
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task: it clears the
     * activities above it and passes it the intent instead of creating a new one. finish then
     * removes this screen.
     */
    private fun navigateToMain() {
        val intent = Intent(this@PreviewKeyboardActivity, MainActivity::class.java)
        intent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        startActivity(intent)
        finish()
    }
}
