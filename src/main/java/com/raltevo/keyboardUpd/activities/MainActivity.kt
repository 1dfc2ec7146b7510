/*
 * MainActivity is the keyboard app's home screen. It routes taps on the switch and the four option
 * rows either to feature screens or to ChooseKeyBoardDialogActivty, depending on whether this
 * app's input method is both enabled and the system default. That state is read from
 * InputMethodManager and the DEFAULT_INPUT_METHOD secure setting and encoded as 1, 2 or 4. It is
 * stored through SharedPrefs.setvaluebuttons and drives the switch icon, and onResume and
 * onWindowFocusChanged recompute it. The step-2 dialog raises a flag that a later focus change
 * consumes once to offer a preview, and the imchange task and its Timer are shared across
 * lifecycle methods. A camera-permission, picker and onActivityResult chain turns a chosen image
 * into the keyboard's key background.
 */
package com.raltevo.keyboardUpd.activities

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import cn.pedant.SweetAlert.SweetAlertDialog

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.raltevo.keyboardUpd.Intro.MainAppIntroScreen
import com.raltevo.keyboardUpd.KeybaoardSimple
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.adapters.ReceiverChangedKeyConceptual

import java.io.IOException
import java.util.Timer

/**
 * Implements View.OnClickListener so that onCreate can register this activity as the single
 * listener for the switch, its icon and the four option rows, and onClick dispatches on the view
 * id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Preferences file "MyPrefKeyboard". In this class it only holds the "istransfst" flag read
     * into isFirstTime.
     */
    var pref: SharedPreferences? = null
    /**
     * Starts true on a fresh install because getBoolean defaults to true, and becomes false after
     * the translation row opens the intro once.
     */
    var isFirstTime = false
    var enableKeyboard: ImageView? = null
    /**
     * Passed to Timer.scheduleAtFixedRate, so it is a TimerTask. A TimerTask can be scheduled only
     * once, which is why every path that reschedules it builds a new instance first.
     */
    var imchange: ReceiverChangedKeyConceptual? = null
    /**
     * Created only by the step-1 button. It runs imchange every 500 ms after a 500 ms delay until
     * it is cancelled in onDestroy or replaced.
     */
    private var timer: Timer? = null
    /**
     * Holds the 1/2/4 keyboard state written by updateKeyboardToggleIcon, onWindowFocusChanged and
     * the switch branch of onClick.
     */
    var sharedPrefs_obj: EnableKeyboardActivity.SharedPrefs? = null
    var quickSearch: ConstraintLayout? = null
    /**
     * lateinit is safe only because onCreate assigns it before any click can reach onClick.
     */
    lateinit var keyBoardSwitch: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        enableKeyboard = findViewById(R.id.enableKeyboard)
        keyBoardSwitch = findViewById(R.id.CS_keyboardSwitch)

        // All these ids go to onClick below, which checks the keyboard state before deciding where
        // to go.
        enableKeyboard!!.setOnClickListener(this)
        keyBoardSwitch.setOnClickListener(this)
        findViewById<View>(R.id.LL_KeyBoardLanguage).setOnClickListener(this)
        findViewById<View>(R.id.LL_TranslationLanguage).setOnClickListener(this)
        findViewById<View>(R.id.LL_PreviewKeyBoard).setOnClickListener(this)
        findViewById<View>(R.id.LL_SelectThemes).setOnClickListener(this)

        sharedPrefs_obj = EnableKeyboardActivity.SharedPrefs(this)
        // Built but not scheduled here, so the first onResume sees cancel() return false and
        // replaces it.
        imchange = ReceiverChangedKeyConceptual(applicationContext, true)
        pref = applicationContext.getSharedPreferences("MyPrefKeyboard", MODE_PRIVATE)
        isFirstTime = pref!!.getBoolean("istransfst", true)
        quickSearch = findViewById(R.id.CS_quickSearch)
    }

    fun QuickSearch(v: View?) {
        startActivity(Intent(this, QuickTranslationActivity::class.java))
    }

    fun KeyboardLanguage(v: View?) {
        startActivity(Intent(this, KeyboardLanguageActivity::class.java))
    }

    fun TranslationLanguage(v: View?) {
        // The flag is cleared both in preferences and in the field before the intro starts.
        // apply() writes asynchronously, and the field update makes a second tap in the same
        // session go straight to TranslationLanguageActivity.
        if (isFirstTime) {
            val editor = pref!!.edit()
            editor.putBoolean("istransfst", false)
            editor.apply()
            isFirstTime = false
            startActivity(Intent(this, MainAppIntroScreen::class.java))
        } else {
            startActivity(Intent(this, TranslationLanguageActivity::class.java))
        }
    }

    fun SelectTheme(v: View?) {
        startActivity(Intent(this, ThemeSelectActivity::class.java))
    }

    fun PreviewKeyboard(v: View?) {
        startActivity(Intent(this, PreviewKeyboardActivity::class.java))
    }

    fun Settings(v: View?) {
        startActivity(Intent(this, KeyboardSettingActivity::class.java))
    }

    /**
     * Opens an external web address with ACTION_VIEW and lets the system choose the handler. It
     * has no link to the image-picking methods below.
     */
    fun SelectImage(v: View?) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Dev+Studio")
            )
        )
    }


    /**
     * Asks only for CAMERA. If any permission in the report is denied, nothing happens. When a
     * rationale is due, the request simply continues, so the system prompt is shown again without
     * extra explanation.
     */
    fun onProfileImageClick() {
        Dexter.withActivity(this)
            .withPermissions(Manifest.permission.CAMERA)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        showImagePickerOptions()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * Single indirection kept so the permission callback has one entry point into the source
     * dialog.
     */
    private fun showImagePickerOptions() {
        showImageSourceDialog()
    }

    /**
     * Asks CustomImagePickerActivity for a camera capture that the user then crops.
     * EXTRA_FROM_CAMERA true selects the camera and false the gallery, and both return to
     * onActivityResult under REQUEST_IMAGE. The picker does not read the aspect ratio and size
     * extras.
     */
    private fun launchCameraIntent() {
        val intent: Intent = Intent(this@MainActivity, CustomImagePickerActivity::class.java)
        intent.putExtra(CustomImagePickerActivity.EXTRA_FROM_CAMERA, true)
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)

        // REQUEST_IMAGE is the code onActivityResult matches, and the gallery launch reuses it.
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Gallery variant of the same picker.
     */
    private fun launchGalleryIntent() {
        val intent: Intent = Intent(this@MainActivity, CustomImagePickerActivity::class.java)
        intent.putExtra(CustomImagePickerActivity.EXTRA_FROM_CAMERA, false)
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        // Both launches share REQUEST_IMAGE, so onActivityResult handles camera and gallery
        // results the same way.
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Only a successful REQUEST_IMAGE result is handled. The cropped image's Uri is read from the
     * EXTRA_IMAGE_URI string extra and decoded into a bitmap. That bitmap becomes the keyboard key
     * background through KeybaoardSimple.keysbDrawable before the preview opens. A decode
     * IOException is only logged, and the preview is then not started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a cancelled result, only reaches super. data!! relies on a
        // RESULT_OK reply always carrying an Intent.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            val uri = Uri.parse(data!!.getStringExtra(CustomImagePickerActivity.EXTRA_IMAGE_URI))

            try {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                val bitmapDrawable: Drawable = BitmapDrawable(resources, bitmap)
                KeybaoardSimple.keysbDrawable = bitmapDrawable
                startActivity(Intent(this, PreviewKeyboardActivity::class.java))
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The cancel button is labelled "Gallery" and the confirm button "Camera". Each listener
     * cancels the alert before launching the picker, so the alert is not left on screen behind it.
     */
    fun showImageSourceDialog() {
        SweetAlertDialog(this@MainActivity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
            .setTitleText("Select Image?")
            .setContentText("Choose Image For Keyboard Theme.")
            .setCancelText("Gallery")
            .setConfirmText("Camera")
            .showCancelButton(true)
            .setCustomImage(R.drawable.ic_image)
            .setCancelClickListener(object :
                SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sDialog: SweetAlertDialog) {
                    sDialog.cancel()
                    launchGalleryIntent()
                }
            })
            .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sDialog: SweetAlertDialog) {
                    sDialog.cancel()
                    launchCameraIntent()
                }
            })
            .show()
    }

    /**
     * Returns true if any enabled input method id contains this package name as a substring. For
     * example, an id "com.example/.Ime" matches package "com.example". The loop does not stop
     * early, and an empty list yields false.
     */
    fun isInputEnabled(): Boolean {
        val mgr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val pkgName = packageName
        var isEnabled = false

        val listOfInputMethods = mgr.enabledInputMethodList
        val N = listOfInputMethods.size

        Log.e("Crashing", "isInputEnabled() N= $N")

        for (i in 0 until N) {
            val im = listOfInputMethods[i]
            Log.d("INPUT ID", im.id.toString())
            if (im.id.contains(pkgName)) {
                isEnabled = true
            }
        }
        return isEnabled
    }

    override fun onClick(v: View) {
        // Computed once for the row branch. The switch branch below queries the state again
        // itself.
        val keyBoardIsEnabled = isInputEnabled()
        val isKeyboardSet = KeyboardIsSet()
        // Tells ChooseKeyBoardDialogActivty which row was tapped. It is the empty string for the
        // switch and icon ids, which send "KeyboardEnable" instead.
        val navigateTo = when (v.id) {
            R.id.LL_KeyBoardLanguage -> "KeyboardLanguage"
            R.id.LL_TranslationLanguage -> "TranslationLanguage"
            R.id.LL_PreviewKeyBoard -> "PreviewKeyboard"
            R.id.LL_SelectThemes -> "SelectTheme"
            else -> ""
        }

        // Both the switch layout and its icon take this path. When the keyboard is enabled and
        // default, state 2 is stored and the step-2 dialog opens; otherwise the enable flow
        // starts.
        if (v.id == R.id.CS_keyboardSwitch || v.id == R.id.enableKeyboard) {
            val keyBoardIsEnabledNow = isInputEnabled()
            val isKeyboardSetNow = KeyboardIsSet()

            if (keyBoardIsEnabledNow && isKeyboardSetNow) {
                Log.d("iaminf", "Keyboard is ON \u2192 opening input method picker")
                sharedPrefs_obj?.setvaluebuttons(2)
                showKeyboardStep2Dialog()
            } else {
                val intent = Intent(this, ChooseKeyBoardDialogActivty::class.java)
                intent.putExtra("navigateTo", "KeyboardEnable")
                startActivity(intent)
            }
        } else {
            // Feature screens open only when both checks pass. For example, an enabled but
            // non-default keyboard sends a tap on the themes row to the dialog activity with
            // "SelectTheme".
            if (keyBoardIsEnabled && isKeyboardSet) {
                when (v.id) {
                    R.id.LL_KeyBoardLanguage -> KeyboardLanguage(v)
                    R.id.LL_TranslationLanguage -> TranslationLanguage(v)
                    R.id.LL_PreviewKeyBoard -> PreviewKeyboard(v)
                    R.id.LL_SelectThemes -> SelectTheme(v)
                }
            } else {
                val intent = Intent(this, ChooseKeyBoardDialogActivty::class.java)
                intent.putExtra("navigateTo", navigateTo)
                startActivity(intent)

                // Reads the state last stored by onResume or onWindowFocusChanged. Cases 1 and 2
                // only log, and case 4 writes back the same value.
                when (sharedPrefs_obj?.getvaluebuttons()) {
                    1 -> Log.e("iaminf", "case 1: Open INPUT_METHOD_SETTINGS")
                    2 -> Log.e("iaminf", "case 2: Show INPUT_METHOD_PICKER")
                    4 -> {
                        Log.e("iaminf", "case 4: Already fully enabled")
                        sharedPrefs_obj?.setvaluebuttons(4)
                    }
                    else -> Log.w("iaminf", "Unknown keyboard state")
                }
            }
        }
    }



    /**
     * Non-cancelable dialog that only the OK button can close, and only once isInputEnabled is
     * true. Otherwise a toast asks the user to enable the keyboard and the dialog stays open.
     */
    fun showKeyboardStep2Dialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.keyboard_input_method_dialog_step2)

        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            if (isInputEnabled()) {
                dialog.dismiss()

                // Show the input method picker shortly after the dialog is dismissed
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showInputMethodPicker()
                }, 200)
                // onWindowFocusChanged consumes this flag once the app is found to be the default
                // input method.
                showPreviewAfterStepTwo = true
            } else {
                Toast.makeText(this, "Please enable the keyboard first.", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()
    }
    /**
     * Polling setup followed by a jump to system settings. The old task and timer are cancelled
     * first because a cancelled or used TimerTask cannot be rescheduled, and the old Timer's
     * thread would otherwise keep running.
     */
    fun showKeyboardStep1Dialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_enable_keyboard_step1)

        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Transparent window

        dialog.findViewById<Button>(R.id.btn_step1_go).setOnClickListener {
            imchange?.cancel()
            timer?.cancel()
            imchange = ReceiverChangedKeyConceptual(applicationContext, true)
            timer = Timer().apply { scheduleAtFixedRate(imchange, 500, 500) }

            // Open system input method settings
            startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))

            step1DialogShown = true
        }

        dialog.show()
    }

    private var step1DialogShown = false
    /**
     * Set the first time onWindowFocusChanged sees the keyboard enabled, so that block runs once
     * per activity instance. The value is not saved, so a recreated activity starts at false
     * again.
     */
    private var step2DialogShown = false
    private var showPreviewAfterStepTwo = false

    /**
     * Enabled but not default gives state 2 and the off icon. Only state 4 shows switch_on.
     */
    private fun updateKeyboardToggleIcon() {
        val isKeyboardEnabled = isInputEnabled()
        val isKeyboardSet = KeyboardIsSet()

        // 1 = not enabled, 2 = enabled only, 4 = enabled and set as default
        val state = when {
            isKeyboardEnabled && isKeyboardSet -> 4
            isKeyboardEnabled -> 2
            else -> 1
        }

        sharedPrefs_obj?.setvaluebuttons(state)
        enableKeyboard?.setImageResource(if (state == 4) R.drawable.switch_on else R.drawable.switch_off)
        Log.d("iaminf", "Updated switch icon: state = $state")
    }

    override fun onResume() {
        super.onResume()
        Log.e("iaminf", "onResume() called")

        try {
            // !! throws if imchange is null, and the catch below handles that. TimerTask.cancel
            // returns false when the task was never scheduled or was already cancelled, and such
            // an instance is replaced with a fresh one.
            if (!imchange!!.cancel()) {
                imchange = ReceiverChangedKeyConceptual(applicationContext, true)
                Log.d("iaminf", "ReceiverChangedKeyConceptual re-initialized")
            }
        } catch (e: Exception) {
            Log.e("iaminf", "imchange cancel error: ${e.message}")
        }

        updateKeyboardToggleIcon()
    }

    /**
     * super is not called, so the back key never finishes the activity directly. Only the exit
     * dialog's Yes button does, and the polling task is cancelled either way.
     */
    override fun onBackPressed() {
        showExitDialog()
        try {
            imchange?.cancel()
        } catch (e: Exception) {
            // Ignore
        }
    }
    /**
     * Non-cancelable, so back presses and outside touches do not close it. "No" only dismisses,
     * and "Yes" dismisses and then finishes the activity.
     */
    fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.content_deletedialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val title = dialog.findViewById<TextView>(R.id.tv_title)
        title.text = "Exit"

        val description = dialog.findViewById<TextView>(R.id.tv_descp)
        description.text = "Are you sure? You want to exit from app ?"

        val yesButton = dialog.findViewById<Button>(R.id.yes)

        dialog.findViewById<Button>(R.id.no).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })
        yesButton.setOnClickListener(object : View.OnClickListener {


            override fun onClick(v: View) {
                dialog.dismiss()
                finish()
            }
        })

        dialog.show()
    }

    /**
     * Shown at most once per step-2 pass, from onWindowFocusChanged. Confirm dismisses with
     * animation and then opens PreviewKeyboardActivity, and cancel only dismisses.
     */
    private fun showPreviewKeyboardDialog() {
        SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("Keyboard Enabled!")
            .setContentText("Would you like to preview your keyboard now?")
            .setConfirmText("Yes")
            .setCancelText("Cancel")
            .showCancelButton(true)
            .setConfirmClickListener { sweetAlertDialog ->
                val intent = Intent(this@MainActivity, PreviewKeyboardActivity::class.java)
                sweetAlertDialog.dismissWithAnimation()
                startActivity(intent)
            }
            .setCancelClickListener { sweetAlertDialog ->
                sweetAlertDialog.dismissWithAnimation()
            }
            .show()
    }

    override fun onPause() {
        Log.e("Crashing", "onPause")
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        Log.e("Crashing", "onStop")
    }

    /**
     * Cancelling the Timer ends its background thread once the activity is gone. Any exception is
     * swallowed so teardown always completes.
     */
    override fun onDestroy() {
        Log.e("Crashing", "onDestroy")
        super.onDestroy()
        try {
            imchange?.cancel()
            timer?.cancel()
        } catch (e: Exception) {
            // Ignore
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


    /**
     * Focus returns here after the user leaves system settings or closes a picker window. That
     * makes this the place where the state, the icon and the one-time flags are re-evaluated.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Log.e("iaminf", "onWindowFocusChanged()")
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            val isKeyboardEnabled = isInputEnabled()
            val isKeyboardSet = KeyboardIsSet()

            Log.d("iaminf", "Keyboard isEnabled: $isKeyboardEnabled, isDefault: $isKeyboardSet")

            // Stop imchange monitoring if enabled
            if (isKeyboardEnabled) {
                try {
                    imchange?.cancel()
                    Log.d("iaminf", "imchange cancelled successfully")
                } catch (e: Exception) {
                    Log.e("iaminf", "Error cancelling imchange: ${e.message}")
                }
            }


            // Same 1/2/4 encoding as updateKeyboardToggleIcon. For example, enabled and default
            // gives 4 and switch_on.
            val state = when {
                isKeyboardEnabled && isKeyboardSet -> 4
                isKeyboardEnabled -> 2
                else -> 1
            }

            sharedPrefs_obj?.setvaluebuttons(state)

            enableKeyboard?.setImageResource(if (state == 4) R.drawable.switch_on else R.drawable.switch_off)
            Log.d("iaminf", "Updated switch icon: state = $state")

            // Only mark Step 2 once
            if (isKeyboardEnabled && !step2DialogShown) {
                Log.d("iaminf", "Showing Step 2 dialog now from onWindowFocusChanged")

                step2DialogShown = true
            }
        }

        // This check runs on every focus change, with or without focus. After step 2, the first
        // time this app is found as the default it forces state 4 and the "on" icon and offers the
        // preview, then clears the flag so this happens once.
        if (KeyboardIsSet() && showPreviewAfterStepTwo) {
            // Cleared before the dialog is shown, so a focus change caused by that dialog cannot
            // trigger it a second time.
            showPreviewAfterStepTwo = false
            sharedPrefs_obj?.setvaluebuttons(4)
            enableKeyboard?.setImageResource(R.drawable.switch_on)
            Log.d("iaminf", "Showing preview keyboard dialog after Step 2")
            showPreviewKeyboardDialog()
        }

    }



    /**
     * Substring test on the string form of the whole enabled-input-method list. It answers the
     * same question as isInputEnabled without a loop.
     */
    private fun KeyboardIsEnabled(): Boolean {
        val mgr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        return mgr.enabledInputMethodList.toString().contains(applicationContext.packageName)
    }

    /**
     * DEFAULT_INPUT_METHOD holds a flattened component name, "package/class". Matching is a
     * substring test on the package name, and the parsed component is used only for logging.
     */
    private fun KeyboardIsSet(): Boolean {
        val defaultInputMethod =
            ComponentName.unflattenFromString(Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD))
        Log.e("Crashes", "key: $defaultInputMethod")
        return Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            .contains(packageName)
    }

    /**
     * Dialog built from custom_app_force_update_dialog. "btn_update_now" only dismisses it, while
     * "btn_later" opens this package's store page, with setPackage limiting the Intent to
     * com.android.vending.
     */
    private fun showForceUpdateDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.custom_app_force_update_dialog)
        val btnUpdate = dialog.findViewById<TextView>(R.id.btn_update_now)
        val btnUpdateLater = dialog.findViewById<TextView>(R.id.btn_later)
        btnUpdate.setOnClickListener { dialog.dismiss() }
        btnUpdateLater.setOnClickListener {
            val appStoreIntent =
                Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
            appStoreIntent.setPackage("com.android.vending")
            startActivity(appStoreIntent)
            dialog.dismiss()
        }
        dialog.show()
    }

    companion object {
        /**
         * Request code shared by launchCameraIntent, launchGalleryIntent and the check in
         * onActivityResult.
         */
        const val REQUEST_IMAGE = 100

        private const val TAG = "MainActivity"
    }
}
