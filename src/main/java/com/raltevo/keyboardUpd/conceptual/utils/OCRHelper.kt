package com.raltevo.keyboardUpd.conceptual.utils

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * Wraps ML Kit text recognition; results arrive through the callbacks, not as a return value.
 */
object OCRHelper {

    // The Latin-script recognizer reads text of any Latin-script language, so languageCode does not
    // pick a recognizer.
    fun processImage(
        bitmap: Bitmap,
        languageCode: String,
        onSuccess: (String) -> Unit,
        onError: (Exception) -> Unit
    ) {
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        // A rotation of 0 reads the bitmap as already upright.
        recognizer.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { onSuccess(it.text) }
            .addOnFailureListener { onError(it) }
    }
}
