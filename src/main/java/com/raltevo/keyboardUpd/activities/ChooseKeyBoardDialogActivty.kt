/*
 * Guides the user through enabling this app's keyboard and making it the default, using up to
 * three dialogs in turn. Step 1 opens the system input method settings, step 2 opens the input
 * method picker, and the final step opens the screen named by the "navigateTo" extra. onCreate
 * chooses the first dialog to show. After that, updateKeyboardDialogFlow checks the keyboard state
 * again each time the window regains focus, and a 500 ms handler poll started from step 2 watches
 * for the default to change. The flags hasShownStep2, hasShownFinalStep and lastDialogState are
 * shared by both paths so that no dialog is shown twice. The "fromStep1" preference in
 * "keyboardPrefs" is set when step 1 is tapped and cleared when step 2 appears.
 */
package com.raltevo.keyboardUpd.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.adapters.ReceiverChangedKeyConceptual
import java.util.Timer

class ChooseKeyBoardDialogActivty : AppCompatActivity() {
    private var isInputSelected = false
    /**
     * A TimerTask run by timer. Both are replaced on each step-1 tap and cancelled in onDestroy.
     */
    private var imchange: ReceiverChangedKeyConceptual? = null
    private var timer: Timer? = null
    private val handler = Handler(Looper.getMainLooper())
    private var navigateTo: String? = null
    private var cameFromStep1 = false


    private var step1Dialog: Dialog? = null
    private var step2Dialog: Dialog? = null
    /**
     * Records the last dialog chosen by updateKeyboardDialogFlow: -1 for none yet, 0 for step 1, 1
     * for step 2 and 2 for the final step. Only the value 0 is compared, to stop step 1 being
     * shown again on every focus gain.
     */
    private var lastDialogState = -1
    private var hasShownStep2 = false
    private var hasShownFinalStep = false


    @SuppressLint("StringFormatInvalid")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_key_board_dialog_activty)

        hasShownStep2 = false
        hasShownFinalStep = false

        navigateTo = intent.getStringExtra("navigateTo")
        Log.d("iminnavigateTo", "onCreate: " + navigateTo)

        val prefs = getSharedPreferences("keyboardPrefs", Context.MODE_PRIVATE)
        // Read from the flag that the step-1 button writes before it opens Settings.
        cameFromStep1 = prefs.getBoolean("fromStep1", false)

        val isEnabled = isInputEnabled()
        val isDefault = KeyboardIsSet()
        // A keyboard that is default but not enabled still goes to step 2 here. If the keyboard is
        // already enabled and default, step 2 opens briefly, and the next focus gain replaces it
        // with the final step.
        if (!isEnabled && !isDefault) {
            showKeyboardStep1Dialog()
        } else {
            showKeyboardStep2Dialog()
        }
    }

    fun showKeyboardStep1Dialog() {
        // Window focus can return many times, so this guard prevents two step-1 dialogs from
        // stacking.
        if (step1Dialog?.isShowing == true) return

        step1Dialog = Dialog(this)
        step1Dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        step1Dialog?.setContentView(R.layout.dialog_enable_keyboard_step1)
        step1Dialog?.setCancelable(false)
        step1Dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        step1Dialog?.findViewById<TextView>(R.id.btn_step1_go)?.setOnClickListener {
            isInputSelected = true
            // The old task and timer are cancelled so that repeated taps do not leave extra timers
            // running. The new task first runs after 500 ms and then every 500 ms.
            imchange?.cancel()
            timer?.cancel()
            imchange = ReceiverChangedKeyConceptual(applicationContext, true)
            timer = Timer().apply { scheduleAtFixedRate(imchange!!, 500, 500) }
            val prefs = getSharedPreferences("keyboardPrefs", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("fromStep1", true).apply()
            startActivity(Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS))
        }

        // A Dialog needs a live activity window. Showing it while the activity is finishing or
        // destroyed would fail.
        if (!isFinishing && !isDestroyed) {
            step1Dialog?.show()
        }

    }

    fun showKeyboardStep2Dialog() {
        // डायलॉग आधीच उघडा असेल किंवा तो पूर्वी दाखवला गेला असेल, तर पुन्हा दाखवू नका.
        if (step2Dialog?.isShowing == true || hasShownStep2) {
            return
        }
        // The flag is set before the dialog is built so that later calls return early. Only the
        // not-enabled branch of updateKeyboardDialogFlow resets it.
        hasShownStep2 = true

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.keyboard_input_method_dialog_step2)
        dialog.setCancelable(false)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // डायलॉगला एका क्लास variable मध्ये सेव्ह करा जेणेकरून आपण नंतर त्याची स्थिती तपासू शकू.
        step2Dialog = dialog

        dialog.findViewById<TextView>(R.id.btn_ok)?.setOnClickListener {
            // The keyboard state is checked again at tap time, because the user may have disabled
            // the keyboard after the dialog opened.
            if (isInputEnabled()) {
                val imeManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imeManager.showInputMethodPicker()
                waitUntilKeyboardIsSet()
            } else {
                Toast.makeText(this, "Please enable the keyboard first.", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        val prefs = getSharedPreferences("keyboardPrefs", Context.MODE_PRIVATE)
        // Clears the flag set by step 1, since the flow has now moved past that step.
        prefs.edit().putBoolean("fromStep1", false).apply()

        if (!isFinishing && !isDestroyed) {
            step2Dialog?.show()
        }
    }

    private fun showFinalStepDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_final_step)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.btn_final_ok).setOnClickListener {
            dialog.dismiss()
            // A missing or unknown navigateTo opens the same screen as "PreviewKeyboard".
            when (navigateTo) {
                "KeyboardLanguage" -> {
                    val intent = Intent(this, KeyboardLanguageActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                "TranslationLanguage" -> {
                    val intent = Intent(this, TranslationLanguageActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                "SelectTheme" -> {
                    val intent = Intent(this, ThemeSelectActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                "PreviewKeyboard" -> {
                    val intent = Intent(this, PreviewKeyboardActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                else -> {
                    val intent = Intent(this, PreviewKeyboardActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }

        if (!isFinishing && !isDestroyed) dialog.show()
    }

    /**
     * Polls every 500 ms until this package is the default input method. A new tap restarts the
     * poll, and onDestroy stops it if the user leaves the picker without choosing this keyboard.
     */
    private fun waitUntilKeyboardIsSet() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (KeyboardIsSet()) {
                    // Both this poll and updateKeyboardDialogFlow can detect the new default.
                    // Whichever runs first shows the final dialog and sets the flag, and the other
                    // then skips it. The poll stops re-posting once the keyboard is set.
                    if (!hasShownFinalStep) {
                        step2Dialog?.dismiss()
                        showFinalStepDialog()
                        hasShownFinalStep = true
                    }
                } else {
                    handler.postDelayed(this, 500)
                }
            }
        }, 500)
    }

    private fun KeyboardIsSet(): Boolean {
        val defaultInputMethod = android.provider.Settings.Secure.getString(
            contentResolver,
            android.provider.Settings.Secure.DEFAULT_INPUT_METHOD
        )
        // The setting holds the component id of the current default input method. When it is null,
        // this returns false.
        return defaultInputMethod?.contains(packageName) == true
    }

    fun isInputEnabled(): Boolean {
        val imeManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val enabledInputMethods = imeManager.enabledInputMethodList

        val n = enabledInputMethods.size
        Log.e("Crashing", "isInputEnabled() N= $n")

        var enabled = false

        for (currentMethod in enabledInputMethods) {
            Log.d("INPUT ID", currentMethod.id.toString())
            // Any enabled method whose id contains this package name counts as enabled. An empty
            // list gives false.
            if (currentMethod.id.contains(packageName)) {
                enabled = true
            }
        }

        return enabled

    }


    override fun onResume() {
        super.onResume()
        Log.d("KeyboardDialogFlow", "onResume called")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d("KeyboardDialogFlow", "onWindowFocusChanged called")
        // This runs on every focus gain, for example on returning from the settings screen, so the
        // dialog shown always matches the current keyboard state.
        if (hasFocus) {
            Log.d("KeyboardDialogFlow", "onWindowFocusChanged: hasFocus = true")
            updateKeyboardDialogFlow()
        } else {
            Log.d("KeyboardDialogFlow", "onWindowFocusChanged: hasFocus = false — ignoring")
        }
    }

    private fun updateKeyboardDialogFlow() {
        val isEnabled = isInputEnabled()
        val isDefault = KeyboardIsSet()

        Log.d(
            "KeyboardDialogFlow",
            "updateKeyboardDialogFlow: isEnabled=$isEnabled, isDefault=$isDefault"
        )

        when {
            // 1. Keyboard enabled AND set as default
            isEnabled && isDefault -> {
                if (!hasShownFinalStep) {
                    Log.d("KeyboardDialogFlow", "Condition: Keyboard Enabled AND Set")

                    step2Dialog?.takeIf { it.isShowing }?.dismiss()
                    step1Dialog?.dismiss()

                    showFinalStepDialog()
                    lastDialogState = 2
                    hasShownFinalStep = true
                }
            }

            // 2. Keyboard enabled BUT NOT set as default
            isEnabled && !isDefault -> {
                if (!hasShownStep2) {
                    Log.d("KeyboardDialogFlow", "Condition: Keyboard Enabled BUT NOT Set")
                    step1Dialog?.dismiss()
                    // showKeyboardStep2Dialog also sets hasShownStep2 itself, and it returns early
                    // if step 2 was already shown.
                    showKeyboardStep2Dialog()
                    lastDialogState = 1
                    hasShownStep2 = true
                } else {
                    Log.d(
                        "KeyboardDialogFlow",
                        "Step2 already showing, waiting for user to set keyboard"
                    )
                }
            }

            // 3. Keyboard NOT enabled at all
            !isEnabled -> {
                // Both flags are reset so that if the user disables the keyboard and then enables
                // it again, step 2 and the final step appear again.
                if (lastDialogState != 0) {
                    Log.d("KeyboardDialogFlow", "Condition: Keyboard Not Enabled")

                    step2Dialog?.dismiss()
                    showKeyboardStep1Dialog()
                    lastDialogState = 0
                    hasShownStep2 = false
                    hasShownFinalStep = false
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialogs are dismissed and the pending polls cleared here, so that no dialog window
        // or repeating check outlives the activity.
        step1Dialog?.dismiss()
        step1Dialog = null
        step2Dialog?.dismiss()

        // संदर्भ साफ करा
        step2Dialog = null
        imchange?.cancel()
        imchange = null
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the keyboard is enabled, this calls showKeyboardStep2Dialog, which does nothing if
        // step 2 has already been shown.
        if (requestCode == 1001 && isInputEnabled() && !isFinishing) {
            showKeyboardStep2Dialog()
        }
    }
}
