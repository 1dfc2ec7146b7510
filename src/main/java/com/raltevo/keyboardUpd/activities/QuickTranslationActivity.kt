/*
 * Quick-translation screen: source text is typed, dictated through a speech dialog, or read from
 * an image by OCR into editTextInput, and the translate button hands it to TranslateViewModel to
 * fill tvTranslationResult. The shared state is selectedFromCode and selectedToCode, with their
 * names and flags; language picks come back from TranslationLanguageActivity, are saved in
 * SharedPrefs under the companion keys, and are restored at the next onCreate. The view model's
 * languages are copied from the two codes at each translation and each swap. Every result launcher
 * is registered inside onCreate, as the Activity Result API requires before the activity starts,
 * and onDestroy releases the speech engines created there.
 */
package com.raltevo.keyboardUpd.activities

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.conceptual.utils.LanguageFlagUtil
import com.raltevo.keyboardUpd.conceptual.utils.OCRHelper
import com.raltevo.keyboardUpd.mlKitData.TranslateViewModel
import java.util.Locale

class QuickTranslationActivity : AppCompatActivity() {
    private lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Stores the chosen language names and codes; it must exist before the restore step in
     * onCreate reads it.
     */
    private lateinit var sharedPrefs_obj: EnableKeyboardActivity.SharedPrefs
    private lateinit var storagePermissionLauncher: ActivityResultLauncher<String>
    private lateinit var cameraLauncher: ActivityResultLauncher<Uri>
    /**
     * cameraLauncher's callback runs OCR only when this is non-null after a successful capture.
     */
    private var imageUri: Uri? = null
    /**
     * Single source text field: OCR, speech results and clearIcon write it, and translate, copy,
     * share and speak read it.
     */
    lateinit var editTextInput: EditText
    private lateinit var ivFrom: ImageView
    private lateinit var ivTo: ImageView
    private lateinit var translateButton: TextView
    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var customPickerLauncher: ActivityResultLauncher<Intent>
    private lateinit var tvTranslationResult: TextView
    private lateinit var viewModel: TranslateViewModel

    private lateinit var backIcon: ImageView
    private lateinit var llLanguageFrom: LinearLayout
    private lateinit var llLanguageTo: LinearLayout

    private lateinit var tvFromLanguage: TextView
    private lateinit var tvToLanguage: TextView

    private lateinit var micButton: ImageView
    private lateinit var shareIcon: ImageView
    private lateinit var copyIcon: ImageView
    private lateinit var speakerIcon: ImageView
    private lateinit var resultshareIcon: ImageView
    private lateinit var resultcopyIcon: ImageView
    private lateinit var resultspeakerIcon: ImageView
    private lateinit var exchangeIcon: ImageView
    private lateinit var cameraIcon: ImageView
    private lateinit var clearIcon: ImageView
    /**
     * Nullable codes mirror the chosen languages; each reader picks its own fallback for null:
     * source "en" for translation, source "en" for the flag in onCreate, target "es" for
     * translation, target "" for flags and target "en" for camera OCR.
     */
    private var selectedFromCode: String? = null
    private var selectedToCode: String? = null

    /**
     * Set while a recognition session runs so showMicDialog does not start a second one; cleared
     * on dismiss, error and results.
     */
    var isListening: Boolean = false
    /**
     * Assigned only when the device offers recognition, so showMicDialog and onDestroy check
     * isInitialized first.
     */
    private lateinit var speechRecognizer: SpeechRecognizer
    private var speechRecognizerIntent: Intent? = null
    /**
     * Request code passed to requestPermissions for RECORD_AUDIO and matched again in
     * onActivityResult.
     */
    private val REQUEST_RECORD_AUDIO = 101


    /**
     * Created in onCreate; its language is set asynchronously in the init callback.
     */
    private lateinit var tts: TextToSpeech




    /**
     * Preference keys shared by the restore step, the language picker result and the swap button,
     * so all three read and write the same entries.
     */
    companion object {
        private const val KEY_FROM_LANG_NAME = "from_lang_name"
        private const val KEY_FROM_LANG_CODE = "from_lang_code"
        private const val KEY_TO_LANG_NAME = "to_lang_name"
        private const val KEY_TO_LANG_CODE = "to_lang_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before any findViewById call below, or they return null.
        setContentView(R.layout.activity_quick_translation)

        Log.d("CameraLauncher", "ONCREATE")


        sharedPrefs_obj = EnableKeyboardActivity.SharedPrefs(this)

        // Initialize views
        editTextInput = findViewById(R.id.editTextInput)
        ivFrom = findViewById(R.id.IV_languageFrom)
        ivTo = findViewById(R.id.IV_languageTo)
        translateButton = findViewById(R.id.tvTranslate)
        tvTranslationResult = findViewById(R.id.tvTranslationResult)


        viewModel = ViewModelProvider(this).get(TranslateViewModel::class.java)
        // These defaults hold until the translate button or a swap overwrites them from the
        // selected codes; because this runs on every onCreate, a recreated activity resets the
        // view model's languages here.
        viewModel.sourceLang.value = TranslateViewModel.Language("en") // default
        viewModel.targetLang.value = TranslateViewModel.Language("es")

        // Initialize Text-To-Speech
        tts = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Runs only after asynchronous engine setup succeeds; speech uses the device
                // locale, not either selected language.
                tts.language = Locale.getDefault()
            }
        }

        // When recognition is unavailable speechRecognizer stays uninitialized, which
        // showMicDialog checks before opening its dialog.
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
            speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
            }
        } else {
            Toast.makeText(this, "Speech recognition not supported", Toast.LENGTH_SHORT).show()
        }


        // Initialize views

        backIcon = findViewById(R.id.backIocn)
        llLanguageFrom = findViewById(R.id.LL_languageFrom)
        llLanguageTo = findViewById(R.id.LL_languageTo)
        tvFromLanguage = findViewById(R.id.TV_languageFrom)
        tvToLanguage = findViewById(R.id.TV_languageTo)
        micButton = findViewById(R.id.IV_mic)

        shareIcon = findViewById(R.id.shareIcon)
        copyIcon = findViewById(R.id.copyIcon)
        speakerIcon = findViewById(R.id.spaekerIcon)

        resultshareIcon = findViewById(R.id.resultshareIcon)
        resultcopyIcon = findViewById(R.id.resultcopyIcon)
        resultspeakerIcon = findViewById(R.id.resultspaekerIcon)
        exchangeIcon = findViewById(R.id.IvexchangeLanguage)
        cameraIcon = findViewById(R.id.IV_camera)
        clearIcon = findViewById(R.id.clearIcon)


        // On a first run with nothing saved, the screen shows English with code "en" on the left
        // and "Select Language" with the empty code on the right.
        val fromLangName = sharedPrefs_obj.getString(KEY_FROM_LANG_NAME, "English")
        val fromLangCode = sharedPrefs_obj.getString(KEY_FROM_LANG_CODE, "en")
        val toLangName = sharedPrefs_obj.getString(KEY_TO_LANG_NAME, "Select Language")
        val toLangCode = sharedPrefs_obj.getString(KEY_TO_LANG_CODE, "")

        tvFromLanguage.text = fromLangName
        selectedFromCode = fromLangCode
        // getFlagResIdByCode maps a code to a drawable id for the flag image.
        ivFrom.setImageResource(LanguageFlagUtil.getFlagResIdByCode(selectedFromCode ?: "en"))

        tvToLanguage.text = toLangName
        selectedToCode = toLangCode
        ivTo.setImageResource(LanguageFlagUtil.getFlagResIdByCode(selectedToCode ?: ""))


        // Permission result for the camera icon; a grant opens the same chooser that the icon
        // opens directly when permission is already held.
        cameraPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) {
                    Log.d("CameraPermission", "Permission granted, launching custom picker")
                    showImagePickerDialog()
                } else {
                    Log.d("CameraPermission", "Camera permission denied")
                    Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show()
                }
            }


        // TakePicture writes the photo to the Uri it is launched with and reports only success;
        // OCR then uses the target code, with "en" when it is null.
        cameraLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                if (success && imageUri != null) {
                    val langCode = selectedToCode ?: "en" // fallback to English
                    processImageForOCR(imageUri!!, langCode)
                } else {
                    Toast.makeText(this, "Camera capture failed", Toast.LENGTH_SHORT).show()
                }
            }



        // The permission name depends on API level: 33 and up checks READ_MEDIA_IMAGES, older
        // levels check READ_EXTERNAL_STORAGE, which must match what was requested.
        storagePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                val permission =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
                if (isGranted) {
                    openGallery()
                } else {
                    // A denial with no rationale to show is treated as permanent and sends the
                    // user to this app's settings page instead of only showing a toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            permission
                        )
                    ) {
                        // Permanent denial, send to app settings
                        Toast.makeText(
                            this,
                            "Permission permanently denied. Please enable it from app settings.",
                            Toast.LENGTH_LONG
                        ).show()
                        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // The package-scheme Uri selects this app's details page in system
                            // settings.
                            data = Uri.fromParts("package", packageName, null)
                        }
                        startActivity(intent)
                    } else {
                        Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show()
                    }
                }
            }






        // Result from TranslationLanguageActivity carrying lang_name, lang_code and the tag "from"
        // or "to"; a cancelled result, or any other tag, changes nothing.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val data = it.data
                val name = data?.getStringExtra("lang_name")
                val code = data?.getStringExtra("lang_code")
                val tag = data?.getStringExtra("tag")

                Log.i("LangSelection", "Received tag: $tag")
                Log.i("LangSelection", "Language Name: $name")
                Log.i("LangSelection", "Language Code: $code")

                if (tag == "from") {
                    tvFromLanguage.text = name
                    selectedFromCode = code
                    // Source side: view model, flag and preferences change together; a null code
                    // becomes "en" for the view model and flag, but saveString receives the values
                    // unchanged.
                    viewModel.sourceLang.value = TranslateViewModel.Language(code ?: "en")
                    ivFrom.setImageResource(LanguageFlagUtil.getFlagResIdByCode(code ?: "en"))
                    sharedPrefs_obj.saveString(KEY_FROM_LANG_NAME, name)
                    sharedPrefs_obj.saveString(KEY_FROM_LANG_CODE, code)
                } else if (tag == "to") {
                    // Target side uses "" instead of "en" as the null fallback.
                    viewModel.targetLang.value = TranslateViewModel.Language(code ?: "")
                    ivTo.setImageResource(LanguageFlagUtil.getFlagResIdByCode(code ?: ""))
                    tvToLanguage.text = name
                    selectedToCode = code
                    sharedPrefs_obj.saveString(KEY_TO_LANG_NAME, name)
                    sharedPrefs_obj.saveString(KEY_TO_LANG_CODE, code)
                }
            }
        }
        // CustomImagePickerActivity returns the image as a Uri string extra; a non-OK result or a
        // missing or empty string is only logged, and OCR here uses the source code with an "en"
        // fallback.
        customPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Log.d("OCRDebug", "Custom picker result received, resultCode=${result.resultCode}")
            val uriStr = result.data?.getStringExtra(CustomImagePickerActivity.EXTRA_IMAGE_URI)
            Log.d("OCRDebug", "Returned image URI string: $uriStr")

            if (result.resultCode == RESULT_OK && !uriStr.isNullOrEmpty()) {
                val uri = uriStr.toUri()
                Log.d("OCRDebug", "Parsed URI: $uri")
                processImageForOCR(uri, selectedFromCode ?: "en")
            } else {
                Log.e("OCRDebug", "No image URI returned or result not OK")
            }
        }

        backIcon.setOnClickListener {
            finish()
        }

        // selection_tag tells the picker which side it serves, so the result can be routed to
        // "from" or "to".
        llLanguageFrom.setOnClickListener {
            val intent = Intent(this@QuickTranslationActivity, TranslationLanguageActivity::class.java)
            intent.putExtra("selection_tag", "from")
            launcher.launch(intent)
        }

        llLanguageTo.setOnClickListener {
            val intent = Intent(this@QuickTranslationActivity, TranslationLanguageActivity::class.java)
            intent.putExtra("selection_tag", "to")
            launcher.launch(intent)
        }

        translateButton.setOnClickListener {
            val inputText = editTextInput.text.toString()
            // isBlank also rejects input made only of whitespace.
            if (inputText.isBlank()) {
                Log.w("TranslationTrigger", "Input was blank. Prompting user to enter text.")
                Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            Log.i("TranslationTrigger", "Input text: $inputText")
            Log.i("TranslationTrigger", "Source Lang Code: $selectedFromCode")
            Log.i("TranslationTrigger", "Target Lang Code: $selectedToCode")


            // Disabling the button prevents a second request while one is pending; the completion
            // listener re-enables it on both success and failure.
            translateButton.isEnabled = false
            translateButton.text = "Translating..."

            // Elvis replaces only null, so the empty code from a first-run default reaches the
            // view model as Language("") rather than "es".
            viewModel.sourceLang.value = TranslateViewModel.Language(selectedFromCode ?: "en") // Default to English
            viewModel.targetLang.value = TranslateViewModel.Language(selectedToCode ?: "es") // Default to Spanish
            viewModel.sourceText.value = inputText
            // translate() returns a Task; a listener added without an executor runs on the main
            // thread, so it can update the views directly.
            viewModel.translate().addOnCompleteListener { task ->
                translateButton.isEnabled = true
                translateButton.text = "Translate"

                if (task.isSuccessful) {
                    val translatedText = task.result
                    Log.i("TranslationResult", "Translated Text: $translatedText")
                    tvTranslationResult.text = translatedText
                } else {
                    // The error detail goes only to the log; every failure shows the same
                    // language-selection toast.
                    val errorMsg = task.exception?.localizedMessage ?: "Unknown error"
                    Log.e("TranslationResult", "Translation failed: $errorMsg")
                    Toast.makeText(this, "Please Select Language First", Toast.LENGTH_SHORT).show()
                }
            }
        }


        micButton.setOnClickListener {
            // Without RECORD_AUDIO this tap only asks for the permission and does not open the
            // dialog.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
            } else {
                showMicDialog()
            }
        }

        // Copy to Clipboard
        copyIcon.setOnClickListener {
            // Copies the input field, not the result, though the clip label is the same as the
            // result copy's.
            val textToCopy = editTextInput.text.toString()
            if (textToCopy.isNotBlank()) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Translated Text", textToCopy)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Nothing to copy", Toast.LENGTH_SHORT).show()
            }
        }

        // Share
        shareIcon.setOnClickListener {
            val textToShare = editTextInput.text.toString()
            if (textToShare.isNotBlank()) {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, textToShare)
                    type = "text/plain"
                }
                // createChooser shows the app chooser every time instead of letting a saved
                // default app take the share.
                val shareIntent = Intent.createChooser(sendIntent, "Share via")
                startActivity(shareIntent)
            } else {
                Toast.makeText(this, "Nothing to share", Toast.LENGTH_SHORT).show()
            }
        }

        // Speaker (Text-To-Speech)
        speakerIcon.setOnClickListener {
            val textToSpeak = editTextInput.text.toString()
            if (textToSpeak.isNotBlank()) {
                // QUEUE_FLUSH drops any utterance still playing, so repeated taps restart speech
                // instead of queueing it.
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, null)
            } else {
                Toast.makeText(this, "Nothing to speak", Toast.LENGTH_SHORT).show()
            }
        }
        clearIcon.setOnClickListener {
            // Clears only the input; tvTranslationResult keeps its last translation.
            editTextInput.setText("")
        }

        // Same as the input copy, but reads the translated text view.
        resultcopyIcon.setOnClickListener {
            val textToCopy = tvTranslationResult.text.toString()
            if (textToCopy.isNotBlank()) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Translated Text", textToCopy)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Nothing to copy", Toast.LENGTH_SHORT).show()
            }
        }

        // Shares the translated text; blank results only show a toast.
        resultshareIcon.setOnClickListener {
            val textToShare = tvTranslationResult.text.toString()
            if (textToShare.isNotBlank()) {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, textToShare)
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, "Share via")
                startActivity(shareIntent)
            } else {
                Toast.makeText(this, "Nothing to share", Toast.LENGTH_SHORT).show()
            }
        }

        // Speaks the translation with the same device-locale engine as the input speaker.
        resultspeakerIcon.setOnClickListener {
            val textToSpeak = tvTranslationResult.text.toString()
            if (textToSpeak.isNotBlank()) {
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, null)
            } else {
                Toast.makeText(this, "Nothing to speak", Toast.LENGTH_SHORT).show()
            }
        }

        // Swaps names, codes, view-model languages, saved preferences and flags together; from
        // English/en and an unset target ("Select Language", "") the source becomes Language("")
        // and the target Language("en").
        exchangeIcon.setOnClickListener {
            // Swap TextViews
            val tempFromLangName = tvFromLanguage.text.toString()
            tvFromLanguage.text = tvToLanguage.text.toString()
            tvToLanguage.text = tempFromLangName

            // Swap language codes
            val tempFromLangCode = selectedFromCode
            selectedFromCode = selectedToCode
            selectedToCode = tempFromLangCode

            // Update ViewModel languages
            viewModel.sourceLang.value = TranslateViewModel.Language(selectedFromCode ?: "en")
            viewModel.targetLang.value = TranslateViewModel.Language(selectedToCode ?: "es")

            // Update Shared Preferences with swapped values
            sharedPrefs_obj.saveString(KEY_FROM_LANG_NAME, tvFromLanguage.text.toString())
            sharedPrefs_obj.saveString(KEY_FROM_LANG_CODE, selectedFromCode)
            sharedPrefs_obj.saveString(KEY_TO_LANG_NAME, tvToLanguage.text.toString())
            sharedPrefs_obj.saveString(KEY_TO_LANG_CODE, selectedToCode)

            // Update flags
            ivFrom.setImageResource(LanguageFlagUtil.getFlagResIdByCode(selectedFromCode ?: ""))
            ivTo.setImageResource(LanguageFlagUtil.getFlagResIdByCode(selectedToCode ?: ""))

            // Log swap details
            Log.i(
                "LangExchange",
                "Swapped: FROM = ${tvFromLanguage.text} (${selectedFromCode}), TO = ${tvToLanguage.text} (${selectedToCode})"
            )
        }

        // Camera permission is required before the chooser appears, even when the user then picks
        // Gallery.
        cameraIcon.setOnClickListener {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                Log.d("CameraPermission", "Camera permission not granted, requesting now")
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            } else {
                showImagePickerDialog()
            }
        }


    }

    /**
     * The item index from setItems follows the options array, so 0 is Camera and 1 is Gallery;
     * reordering the array changes the mapping.
     */
    private fun showImagePickerDialog() {
        val options = arrayOf("Camera", "Gallery")
        AlertDialog.Builder(this)
            .setTitle("Select Image")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> {
                        openCustomImagePicker(fromCamera = true)
                    }
                    1 -> {
                        openCustomImagePicker(fromCamera = false)
                    }
                }
            }
            .show()
    }

    /**
     * The boolean extra tells CustomImagePickerActivity which source to use; its result arrives in
     * customPickerLauncher.
     */
    private fun openCustomImagePicker(fromCamera: Boolean) {
        val intent = Intent(this, CustomImagePickerActivity::class.java)
        intent.putExtra(CustomImagePickerActivity.EXTRA_FROM_CAMERA, fromCamera)
        customPickerLauncher.launch(intent)
    }

    /**
     * ACTION_PICK on the external images collection lets the user choose one stored image;
     * storagePermissionLauncher calls this after a grant.
     */
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        imagePickerLauncher.launch(intent)
    }

    private lateinit var imagePickerLauncher: ActivityResultLauncher<Intent>


    /**
     * Loads the image as a full bitmap on the calling thread, then hands it with the language code
     * to OCRHelper, which reports through a success and a failure callback. A decode failure, such
     * as an unreadable Uri, is caught and shown as a toast. Non-blank text replaces the input, and
     * the user still has to tap Translate.
     */
    private fun processImageForOCR(uri: Uri, languageCode: String) {
        Log.d("OCRDebug", "Starting OCR process for URI: $uri")
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
            OCRHelper.processImage(
                bitmap,
                languageCode,
                { text ->
                    Log.i("OCRDebug", "OCR extracted text: $text")
                    // Blank OCR output leaves the current input untouched.
                    if (text.isNotBlank()) {
                        editTextInput.setText(text)
                        Toast.makeText(this, "Text detected. Tap Translate.", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "No text found in image", Toast.LENGTH_SHORT).show()
                    }
                },
                { error ->
                    Log.e("OCRDebug", "OCR failed: ${error.localizedMessage}")
                    // The OCR error text is only logged; the user sees a fixed message.
                    Toast.makeText(this, "Failed to recognize text", Toast.LENGTH_SHORT).show()
                }
            )
        } catch (e: Exception) {
            Log.e("OCRDebug", "Bitmap processing error: ${e.localizedMessage}")
            Toast.makeText(this, "Error loading image", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Opens the voice dialog and starts one recognition session whose best match replaces the
     * input; dismissing the dialog by any route resets isListening and stops listening.
     */
    private fun showMicDialog() {
        // Without recognition on the device no recognizer was created in onCreate.
        if (!::speechRecognizer.isInitialized) {
            Toast.makeText(this, "Speech recognition not supported", Toast.LENGTH_SHORT).show()
            return
        }
        val dialogView = layoutInflater.inflate(R.layout.dialog_voice_input, null)
        val micLottie = dialogView.findViewById<LottieAnimationView>(R.id.micLottie)
        val tvRecognizedText = dialogView.findViewById<TextView>(R.id.tvRecognizedText)

        val dialog = AlertDialog.Builder(this, R.style.TransparentDialog)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // Error, results and user cancel all end in dismiss, so this is the one place the session
        // is stopped.
        dialog.setOnDismissListener {
            isListening = false
            speechRecognizer.stopListening()
        }

        dialog.show()

        // If a session is already running, the dialog is shown without starting another.
        if (!isListening) {
            isListening = true
            tvRecognizedText.text = "Listening..."
            micLottie.visibility = View.VISIBLE
            micLottie.playAnimation()

            // The listener is set again for each session so its callbacks use this dialog's views.
            speechRecognizer.setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {
                    Log.d("Voice", "Ready for speech")
                }

                override fun onBeginningOfSpeech() {
                    Log.d("Voice", "Speech started")
                }

                override fun onRmsChanged(rmsdB: Float) {}

                override fun onBufferReceived(buffer: ByteArray?) {}

                override fun onEndOfSpeech() {}

                // Shows the numeric SpeechRecognizer error code, then dismisses the dialog, which
                // also stops listening.
                override fun onError(error: Int) {
                    isListening = false
                    tvRecognizedText.text = "Error: $error"
                    micLottie.cancelAnimation()
                    dialog.dismiss()
                }

                override fun onResults(results: Bundle?) {
                    micLottie.cancelAnimation()
                    micLottie.visibility = View.GONE
                    isListening = false

                    // Matches are ordered by confidence, so index 0 is taken; with no matches the
                    // dialog stays open with the animation hidden.
                    val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    if (!matches.isNullOrEmpty()) {
                        val spokenText = matches[0]
                        tvRecognizedText.text = spokenText
                        editTextInput.setText(spokenText)
                        dialog.dismiss()
                    }
                }

                override fun onPartialResults(partialResults: Bundle?) {}

                override fun onEvent(eventType: Int, params: Bundle?) {}
            })

            // A new intent is built for each session and adds a prompt extra.
            val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak something...")
            }

            // Results arrive asynchronously in the listener above, not from this call.
            speechRecognizer.startListening(speechIntent)
        }
    }



    /**
     * Handles a result delivered under REQUEST_RECORD_AUDIO by taking the first entry of
     * EXTRA_RESULTS; a null list or a blank entry leaves the input unchanged.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RECORD_AUDIO && resultCode == RESULT_OK && data != null) {
            val matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val spokenText = matches?.get(0)
            if (!spokenText.isNullOrBlank()) {
                Log.i("VoiceInput", "Recognized speech: $spokenText")
                editTextInput.setText(spokenText)
            }
        }
    }




    /**
     * Both engines are lateinit, so each release is guarded; stop before shutdown halts any speech
     * in progress, and super.onDestroy runs last.
     */
    override fun onDestroy() {
        if (::tts.isInitialized) {
            tts.stop()
            tts.shutdown()
        }
        if (::speechRecognizer.isInitialized) speechRecognizer.destroy()
        super.onDestroy()
    }

}
