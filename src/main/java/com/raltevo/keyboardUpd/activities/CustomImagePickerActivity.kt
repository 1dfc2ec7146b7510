/*
 * Lets the user take a photo or pick a gallery image, shows it in a CropImageView for rotating and
 * cropping, and returns the crop as a content URI. onCreate picks the camera or the gallery from
 * the EXTRA_FROM_CAMERA flag, or restores the saved URI when the activity is recreated. The system
 * result arrives in onActivityResult, which decodes the bitmap, applies the EXIF rotation and
 * hands it to the crop view. imageUri is the shared state: openCamera sets it before launching,
 * and onSaveInstanceState saves it together with whether a bitmap was loaded. The Crop button
 * writes the crop as a JPEG to the cache and finishes with RESULT_OK and that URI.
 */
package com.raltevo.keyboardUpd.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.conceptual.utils.CropImageView
import java.io.File
import java.io.FileOutputStream

class CustomImagePickerActivity : AppCompatActivity() {

    companion object {
        /**
         * These request codes tell onActivityResult which source produced the result;
         * REQUEST_CAMERA is also reused to reload a restored image after recreation.
         */
        const val REQUEST_CAMERA = 101
        const val REQUEST_GALLERY = 102
        /**
         * The same key names the result extra that carries the cropped URI and the saved-state
         * entry that holds imageUri.
         */
        const val EXTRA_IMAGE_URI = "extra_image_uri"
        const val EXTRA_FROM_CAMERA = "extra_from_camera" // Flag to indicate if opened from camera
    }

    private lateinit var cropImageView: CropImageView
    private lateinit var btnCrop: Button
    private lateinit var btnRotate: Button

    /**
     * Set before the camera starts to the FileProvider URI the photo will be written to, or taken
     * from the gallery result; onActivityResult decodes from it.
     */
    private var imageUri: Uri? = null
    /**
     * Non-null only once an image has been decoded; onSaveInstanceState stores that fact as
     * "image_loaded".
     */
    private var originalBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_image_picker)

        cropImageView = findViewById(R.id.cropImageView)
        btnCrop = findViewById(R.id.btnCrop)
        btnRotate = findViewById(R.id.btnRotate) // Initialize rotate button

        // Check if we should open camera or gallery based on intent extra
        val openCamera = intent.getBooleanExtra(EXTRA_FROM_CAMERA, false)
        if (savedInstanceState != null) {
            // A recreated activity keeps the camera or gallery URI and reloads an image it had
            // loaded, instead of asking again.
            imageUri = savedInstanceState.getString(EXTRA_IMAGE_URI)?.let { Uri.parse(it) }
            // The reload goes through the REQUEST_CAMERA branch, which keeps imageUri as restored,
            // so it works whether the URI came from the camera or the gallery.
            if (savedInstanceState.getBoolean("image_loaded")) onActivityResult(REQUEST_CAMERA, RESULT_OK, null)
        } else if (openCamera) {
            openCamera()
        } else {
            openGallery()
        }

        btnRotate.setOnClickListener {
            cropImageView.rotateImage() // Rotate image when clicked
        }

        btnCrop.setOnClickListener {
            val croppedBitmap = cropImageView.getCroppedImage()
            // A null crop ends the activity with RESULT_CANCELED and no extra, so the caller
            // receives no URI.
            if (croppedBitmap != null) {
                val croppedUri = saveBitmapToCache(croppedBitmap)
                returnCroppedImage(croppedUri)
            } else {
                Log.e("OCRDebug", "Cropped bitmap is null")
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_IMAGE_URI, imageUri?.toString())
        outState.putBoolean("image_loaded", originalBitmap != null)
    }

    /**
     * The URI travels as a string under EXTRA_IMAGE_URI, so the caller must parse it back into a
     * Uri.
     */
    private fun returnCroppedImage(uri: Uri) {
        val returnIntent = Intent().apply {
            putExtra(EXTRA_IMAGE_URI, uri.toString())
        }
        Log.d("OCRDebug", "Sending cropped URI back: $uri")
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    private fun openCamera() {
        try {
            // Clean up old temporary files before creating new ones
            cleanUpOldCacheFiles()

            val photoFile = createImageFile()
            // getUriForFile accepts this file only if a provider with this authority is set up to
            // serve the cache "camera" directory; otherwise it throws, and the catch below closes
            // the activity.
            imageUri = FileProvider.getUriForFile(
                this,
                "${packageName}.provider",
                photoFile
            )

            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // With EXTRA_OUTPUT the camera writes the full image to imageUri, which is why the
                // camera branch of onActivityResult reads nothing from the returned Intent.
                putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivityForResult(cameraIntent, REQUEST_CAMERA)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(this, "Camera failed", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    // Method to clean up old cache files created by camera
    private fun cleanUpOldCacheFiles() {
        // Only IMG_ files in cache/camera are removed, which are the files createImageFile names.
        // Cropped files sit in the cacheDir root and are left alone. This runs before each
        // capture.
        val storageDir = File(cacheDir, "camera")
        if (storageDir.exists()) {
            storageDir.listFiles()?.forEach { file ->
                // Remove files that match pattern IMG_*
                if (file.name.startsWith("IMG_") && file.isFile) {
                    file.delete() // Since these are meant to be temporary
                }
            }
        }
    }

    private fun openGallery() {
        // ACTION_PICK on the external images collection returns the chosen item's URI in the
        // result Intent's data.
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).apply {
            type = "image/*"
        }
        startActivityForResult(galleryIntent, REQUEST_GALLERY)
    }

    private fun createImageFile(): File {
        val timestamp = System.currentTimeMillis()
        // Names use milliseconds, so a timestamp of 1234 gives IMG_1234.jpg. Only the directory is
        // created here; the camera creates the file itself.
        val fileName = "IMG_$timestamp.jpg"
        val storageDir = File(cacheDir, "camera")
        if (!storageDir.exists()) storageDir.mkdirs()
        return File(storageDir, fileName)
    }



    /**
     * Any result other than RESULT_OK, a null URI, or a decode failure finishes the activity
     * without setting a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {
                    imageUri = imageUri // camera image already saved to imageUri
                }
                REQUEST_GALLERY -> {
                    imageUri = data?.data
                }
                else -> {
                    imageUri = null
                }
            }

            imageUri?.let { uri ->
                try {
                    // The decoded bitmap ignores the EXIF orientation tag, so the next line reads
                    // the tag separately and rotates the pixels.
                    val tempBitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    originalBitmap = rotateBitmapIfRequired(this, tempBitmap, uri)
                    cropImageView.setImageBitmapForCrop(originalBitmap)
                } catch (e: Exception) {
                    Log.e("OCRDebug", "Failed to load image from URI: $uri", e)
                    Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show()
                    finish()
                }
            } ?: run {
                Log.e("OCRDebug", "imageUri is null after selection")
                finish()
            }
        } else {
            Log.d("OCRDebug", "Image selection canceled")
            finish()
        }
    }

    /**
     * Opens a second stream just to read the EXIF tag. Only the 90, 180 and 270 orientations are
     * handled, and any other value or any error returns the input unchanged. For example,
     * ORIENTATION_ROTATE_90 on a 4000x3000 bitmap yields a 3000x4000 bitmap.
     */
    private fun rotateBitmapIfRequired(context: Context, bitmap: Bitmap, uri: Uri): Bitmap {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)!!
            val exif = ExifInterface(inputStream)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            inputStream.close()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270f)
                else -> bitmap // No rotation needed
            }
        } catch (e: Exception) {
            Log.e("OCRDebug", "Error correcting rotation: " + e.localizedMessage)
            bitmap
        }
    }
    /**
     * createBitmap applies the matrix and sizes the new bitmap to the rotated bounds; filter=true
     * smooths the resampled pixels.
     */
    private fun rotateBitmap(inputBitmap: Bitmap, angle: Float): Bitmap {
        // Create a matrix with rotation
        val matrix = Matrix().apply {
            postRotate(angle)
        }
        // Return a rotated bitmap using the matrix
        return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.width, inputBitmap.height, matrix, true)
    }
    private fun saveBitmapToCache(bitmap: Bitmap): Uri {
        // Cropped files go in the cacheDir root as CROPPED_<millis>.jpg at JPEG quality 90, and
        // cleanUpOldCacheFiles does not remove them.
        val file = File(cacheDir, "CROPPED_${System.currentTimeMillis()}.jpg")
        val out = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        out.flush()
        out.close()
        return FileProvider.getUriForFile(this, "${packageName}.provider", file)
    }

}
