/*
 * Guides the user through enabling this app's input method and making it the default, then opens
 * MainActivity. A step number is stored in SharedPrefs under "buttons": 1 means enable in
 * settings, 2 means choose as default, and 4 means done. Each onResume recomputes it from the
 * system's enabled list and default IME, and it drives both the step images and what the settings
 * button does. In step 1 the button schedules a ReceiverChangedKeyConceptual task on a Timer every
 * 500 ms and opens the input-method settings. Once the default IME matches this package, onResume
 * or onWindowFocusChanged stores step 4 and starts MainActivity.
 */
package com.raltevo.keyboardUpd.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.adapters.ReceiverChangedKeyConceptual
import java.util.Timer

/**
 * This class shows how to enable and set the IME keyboard
 * And redirects to the MainActivity once the keyboard is
 * set as the default input method.
 */
class EnableKeyboardActivity : Activity(), View.OnClickListener {
    /**
     * Scheduled on timer only in step 1. The instance made in onCreate or onResume is held but not
     * scheduled there.
     */
    var imchange: ReceiverChangedKeyConceptual? = null
    private var timer: Timer? = null
    var settingsbuttons: Button? = null
    var sharedPrefs_obj: SharedPrefs? = null
    var steps: Button? = null
    /**
     * Makes onWindowFocusChanged start MainActivity only once, even when focus changes repeatedly.
     */
    var isNextActi = true

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("Crashing", "OnCreateMy_MainActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.keyboard_main_conceptual)
        steps = findViewById(R.id.steps)
        settingsbuttons = findViewById(R.id.settingmain)
        settingsbuttons!!.setOnClickListener(this)
        sharedPrefs_obj = SharedPrefs(this)
        imchange = ReceiverChangedKeyConceptual(applicationContext, true)
    }

    /**
     * Checks if the IME is enabled. For this is necessary to read the
     * list of enabled IMEs by the InputMethodManager.
     * @return true if our IME is in the list of enabled IMEs, false otherwise.
     */
    fun isInputEnabled(): Boolean {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val props: List<InputMethodInfo> = imm.enabledInputMethodList
        val N: Int = props.size
        Log.e("Crashing", "isInputEnabled() N= $N")
        var enabled = false
        for (i in 0 until N) {
            val inputMethodInfo: InputMethodInfo = props[i]
            Log.d("INPUT ID", inputMethodInfo.id.toString())
            // An IME id is its component name, "package/class", so a substring match on the
            // package name counts this app's service as enabled.
            if (inputMethodInfo.id.contains(packageName)) {
                enabled = true
            }
        }
        return enabled
    }

    override fun onClick(v: View) {
        if (v.id == R.id.settingmain) {
            // With nothing stored, the step reads as 1.
            when (sharedPrefs_obj!!.getvaluebuttons()) {
                1 -> {
                    try {
                        // A cancelled TimerTask cannot be scheduled again, so the old task and
                        // timer are stopped and a fresh task is created before scheduling.
                        imchange!!.cancel()
                    } catch (e: Exception) {
                    }
                    imchange = null
                    timer?.cancel()
                    imchange = ReceiverChangedKeyConceptual(applicationContext, true)
                    // The first run comes 500 ms after scheduling, then one every 500 ms until
                    // cancelled.
                    timer = Timer().apply { scheduleAtFixedRate(imchange, 500, 500) }
                    startActivityForResult(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0)
                    Log.e("iaminf", "case 1:")
                }
                2 -> {
                    // In step 2 the picker opens only if the IME is still enabled; otherwise the
                    // tap does nothing, and the next onResume resets the step.
                    if (isInputEnabled()) {
                        val imeManager = applicationContext
                            .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imeManager.showInputMethodPicker()
                    }
                    Log.e("iaminf", "case 2:")
                }
                4 -> {
                    Log.e("iaminf", "case 4:")
                    sharedPrefs_obj!!.setvaluebuttons(4)
                    startActivity(
                        Intent(
                            this@EnableKeyboardActivity,
                            MainActivity::class.java
                        )
                    )
                    finish()
                }
            }

        }
    }

    override fun onResume() {
        Log.e("iaminf", "onResume()")
        super.onResume()
        try {
            // cancel() stops a scheduled task and returns false if the task was never scheduled or
            // was already cancelled; only in that case is a fresh instance created.
            if (!imchange!!.cancel()) {
                imchange = ReceiverChangedKeyConceptual(applicationContext, true)
            }
        } catch (e: Exception) {
        }


        // Checked in order: enabled and default leads to step 4 and MainActivity, enabled only to
        // step 2, and neither to step 1 with its images.
        if (isInputEnabled()) {
            if (KeyboardIsSet()) {

                sharedPrefs_obj!!.setvaluebuttons(4)
                startActivity(Intent(this@EnableKeyboardActivity, MainActivity::class.java))
                finish()
            }
            else {
                sharedPrefs_obj!!.setvaluebuttons(2)
                steps!!.setBackgroundResource(R.drawable.step2)
                settingsbuttons!!.setBackgroundResource(R.drawable.btn2)
            }
        } else {
            sharedPrefs_obj!!.setvaluebuttons(1)
            steps!!.setBackgroundResource(R.drawable.step1)
            settingsbuttons!!.setBackgroundResource(R.drawable.btn1)

        }

    }

    override fun onPause() {
        Log.e("Crashing", "onPause")
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        Log.e("Crashing", "onStop")
    }

    override fun onDestroy() {
        Log.e("Crashing", "onDestroy")
        super.onDestroy()
        // Cancelling the Timer ends its background thread along with any scheduled task.
        timer?.cancel()
        try {
            imchange!!.cancel()
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        Log.e("Crashing", "onStart")
        super.onStart()
    }

    override fun onRestart() {
        Log.e("Crashing", "onRestart")
        super.onRestart()
    }

    override fun onBackPressed() {
        try {
            imchange!!.cancel()
        } catch (e: Exception) {
        }
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Log.e("iaminf", "onWindowFocusChanged()")
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Matches by substring of the enabled list's string form. Once enabled, the polling
            // task stops when the user returns to this screen.
            if (KeyboardIsEnabled()) {
                try {
                    imchange!!.cancel()
                } catch (e: Exception) {
                }
            }
        }
        // This check runs whether or not the window gained focus.
        if (KeyboardIsSet()) {

            if (isNextActi) {
                isNextActi = false
                sharedPrefs_obj!!.setvaluebuttons(4)
                super.onWindowFocusChanged(hasFocus)
                sharedPrefs_obj!!.setvaluebuttons(4)
                startActivity(Intent(this@EnableKeyboardActivity, MainActivity::class.java))
                finish()
            }
        }
    }

    private fun KeyboardIsEnabled(): Boolean {
        val mImeManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val enabled = mImeManager.enabledInputMethodList.toString()
        return enabled.contains(applicationContext.packageName)
    }

    private fun KeyboardIsSet(): Boolean {
        // DEFAULT_INPUT_METHOD holds the flattened component of the current default IME, so a
        // substring match on the package name identifies this app's keyboard.
        Log.e("Crashes","key: "+ComponentName.unflattenFromString(Settings.Secure.getString(applicationContext.contentResolver,Settings.Secure.DEFAULT_INPUT_METHOD)))
        return Settings.Secure.getString(
            applicationContext.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD
        )
            .contains(packageName)

    }

    /**
     * Wraps the private "prefbuttonsKeyb" preferences file with one shared editor; every setter
     * commits synchronously.
     */
    class SharedPrefs(context: Context) {
        var prefs: SharedPreferences
        var editor: SharedPreferences.Editor
        fun setvaluebuttons(valuebuttons: Int) {
            editor.putInt("buttons", valuebuttons)
            editor.commit()
        }

        fun getvaluebuttons(): Int {
            return prefs.getInt("buttons", 1)
        }

        /**
         * Stores arbitrary strings in the same file as the step number.
         */
        fun saveString(key: String?, value: String?) {
            editor.putString(key, value)
            editor.commit()
        }

        fun getString(key: String?, defValue: String?): String? {
            return prefs.getString(key, defValue)
        }

        init {
            prefs = context.getSharedPreferences("prefbuttonsKeyb", Context.MODE_PRIVATE)
            editor = prefs.edit()
        }
    }
}
