/*
 * Robolectric tests of image picking: CustomImagePickerActivity asks the camera or gallery for an
 * image, gets an answer, and is optionally rotated and cropped; CropImageView is tested on its
 * own; QuickTranslationActivity and MainActivity launch the picker and use its cropped result. A
 * shadow restores the framework's MediaStore getBitmap, and a @Before step clears FileProvider's
 * static root cache before each test. pickAndCrop drives one picker run through Robolectric's
 * activity controller and returns the activity so its result can be checked.
 */
package com.raltevo.keyboardUpd

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.core.content.FileProvider
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.mlkit.common.MlKit
import com.raltevo.keyboardUpd.activities.CustomImagePickerActivity
import com.raltevo.keyboardUpd.activities.MainActivity
import com.raltevo.keyboardUpd.activities.PreviewKeyboardActivity
import com.raltevo.keyboardUpd.activities.QuickTranslationActivity
import com.raltevo.keyboardUpd.conceptual.utils.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ImagePickerTest.FrameworkGetBitmap::class])
class ImagePickerTest {
    /** Robolectric fakes MediaStore's getBitmap (a 100x100 image for any URI); this lets the framework's own run. */
    @Implements(MediaStore.Images.Media::class)
    class FrameworkGetBitmap {
        companion object {
            @JvmStatic @Implementation
            fun getBitmap(cr: ContentResolver, url: Uri): Bitmap? = reflector(Media::class.java).getBitmap(cr, url)
        }

        @ForType(MediaStore.Images.Media::class)
        interface Media {
            @Static @Direct
            fun getBitmap(cr: ContentResolver, url: Uri): Bitmap?
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** A phone keeps one cache dir per process; Robolectric gives each test its own, so FileProvider's cached roots go. */
    @Before
    fun forgetFileProviderRoots() {
        // Without this, a later test could resolve provider URIs against an earlier test's cache
        // directory.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /** A real image, the way the camera or gallery would leave it. */
    private fun writeImage(file: File, w: Int, h: Int): File {
        file.parentFile!!.mkdirs()
        // A blank bitmap compressed as JPEG: only its size matters, since the tests check
        // dimensions alone.
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Decodes the image behind uri and returns its width and height as a pair.
     */
    private fun size(uri: Uri) =
        app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }.let { it.width to it.height }

    /**
     * Runs the picker from [intent], answers its camera/gallery request with [answer], and crops;
     * [recreate] turns the phone while the camera is open and again while cropping.
     */
    private fun pickAndCrop(intent: Intent, answer: (Intent) -> Intent?, rotate: Boolean, recreate: Boolean = false): CustomImagePickerActivity {
        // setup() runs create, start and resume, so the picker has already sent its request by the
        // next line.
        val controller = Robolectric.buildActivity(CustomImagePickerActivity::class.java, intent).setup()
        // The camera or gallery intent the picker started for a result; it is answered below.
        val request = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // Recreating here acts like turning the phone while the camera is open; the assertion
        // below checks that the new instance does not send a second request.
        if (recreate) controller.recreate()
        assertNull("asked once", shadowOf(controller.get()).nextStartedActivityForResult)
        // Delivers the answer to the current instance, which is the recreated one when recreate is
        // true.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, answer(request))
        // A second recreation while cropping, so rotate and crop below run on a fresh instance.
        if (recreate) controller.recreate()
        // Fetched after recreation so the clicks reach the live instance.
        val picker = controller.get()
        if (rotate) picker.findViewById<Button>(R.id.btnRotate).performClick()
        // Cropping finishes the picker with its result, which callers read from its shadow.
        picker.findViewById<Button>(R.id.btnCrop).performClick()
        return picker
    }

    @Test
    fun cameraPhotoIsShownRotatedAndCroppedIntoAContentUri() {
        // EXTRA_FROM_CAMERA set to true selects the camera, as the action check in the answer
        // confirms.
        val intent = Intent(app, CustomImagePickerActivity::class.java).putExtra(CustomImagePickerActivity.EXTRA_FROM_CAMERA, true)
        val picker = pickAndCrop(intent, { request ->
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
            val photo = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The output is a content URI under the app's own provider authority, not a file URI.
            assertEquals("${app.packageName}.provider", photo.authority)
            // The camera writes its photo through the content URI it was given.
            app.contentResolver.openOutputStream(photo)!!.use {
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            // A null result intent, like a camera that reports success without data: the picker
            // has to read the photo from the URI it supplied.
            null
        }, rotate = true, recreate = true)
        // single() also requires exactly one photo file in the cache's camera folder, even after
        // two recreations.
        assertTrue(File(app.cacheDir, "camera").listFiles()!!.single().name.matches(Regex("IMG_\\d+\\.jpg")))

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The crop comes back as a URI string extra, not as intent data.
        val cropped = Uri.parse(shadowOf(picker).resultIntent.getStringExtra(CustomImagePickerActivity.EXTRA_IMAGE_URI))
        assertEquals("${app.packageName}.provider", cropped.authority)
        // Cropped files are named CROPPED_ plus digits and lie directly in the cache dir.
        assertTrue(cropped.lastPathSegment!!.matches(Regex("CROPPED_\\d+\\.jpg")))
        assertTrue(File(app.cacheDir, cropped.lastPathSegment!!).isFile)
        // Turned 90 degrees (100 x 200), then the default frame: its central 80%.
        assertEquals(80 to 160, size(cropped))
    }

    @Test
    fun galleryPickCancelAndUnreadableImage() {
        // Without EXTRA_FROM_CAMERA the picker takes the gallery path, as the action and type
        // checks show.
        val gallery = Intent(app, CustomImagePickerActivity::class.java)
        val picker = Robolectric.buildActivity(CustomImagePickerActivity::class.java, gallery).setup().get()
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        assertEquals("image/*", request.intent.type)
        // A cancel finishes the picker with RESULT_CANCELED and no result intent.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertNull(shadowOf(picker).resultIntent)

        // This file is never written, so decoding its URI fails.
        val broken = File(app.cacheDir, "missing.jpg")
        val picker2 = Robolectric.buildActivity(CustomImagePickerActivity::class.java, gallery).setup().get()
        shadowOf(picker2).receiveResult(shadowOf(picker2).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(broken)))
        assertEquals("Failed to load image", ShadowToast.getTextOfLatestToast())
        assertTrue(picker2.isFinishing)
    }

    @Test
    fun cropImageViewCropsTheFrameAndRotateSwapsSides() {
        // The view is never laid out, so its size is 0; getCroppedImage works in bitmap pixels and
        // does not need one.
        val view = CropImageView(app, null)
        assertNull(view.getCroppedImage())
        // With no image, rotating does nothing and the crop stays null.
        view.rotateImage()
        assertNull(view.getCroppedImage())

        view.setImageBitmapForCrop(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888))
        // A 300x100 image gets the default frame from (30,10) to (270,90), which is 240x80.
        view.getCroppedImage()!!.let { assertEquals(240 to 80, it.width to it.height) }
        view.rotateImage()
        // Rotation makes the image 100x300 and resets the frame to x 10..90 and y 30..270, which
        // is 80x240.
        view.getCroppedImage()!!.let { assertEquals(80 to 240, it.width to it.height) }
        view.setImageBitmapForCrop(null)
        assertNull(view.getCroppedImage())
    }

    @Test
    fun quickTranslationCameraIconPicksAnImageAndHandsItToOcr() {
        // MlKit may already be initialized in this process; the IllegalStateException from a
        // second init is ignored.
        try { MlKit.initialize(app) } catch (e: IllegalStateException) { }
        // With CAMERA granted, the icon goes straight to the source dialog instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(QuickTranslationActivity::class.java).setup().get()
        val camera = activity.findViewById<View>(R.id.IV_camera)

        // Dialog item 0 should open the picker in camera mode and item 1 in gallery mode.
        for ((item, fromCamera) in listOf(0 to true, 1 to false)) {
            camera.performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(CustomImagePickerActivity::class.java.name, picker.component!!.className)
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals(fromCamera, picker.getBooleanExtra(CustomImagePickerActivity.EXTRA_FROM_CAMERA, !fromCamera))
        }
        val picker = Intent(activity, CustomImagePickerActivity::class.java)

        // An image that decodes reaches OCRHelper (whose recognition cannot finish here): no error.
        val image = Uri.fromFile(writeImage(File(app.cacheDir, "CROPPED_1.jpg"), 60, 40))
        // Counted first so that any new error toast after the result would show up in the count.
        val toasts = ShadowToast.shownToastCount()
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(CustomImagePickerActivity.EXTRA_IMAGE_URI, image.toString()))
        assertEquals(toasts, ShadowToast.shownToastCount())

        val broken = File(app.cacheDir, "CROPPED_2.jpg")
        // A URI to a file that was never written: loading fails and the activity reports it with a
        // toast.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(CustomImagePickerActivity.EXTRA_IMAGE_URI, Uri.fromFile(broken).toString()))
        assertEquals("Error loading image", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraIconWithoutPermissionRequestsItAndARefusalIsTold() {
        // No CAMERA grant here, so the click requests the permission instead of opening the
        // dialog.
        val activity = Robolectric.buildActivity(QuickTranslationActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.IV_camera).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Calls the callback directly with a denial, as the system would after the user refuses.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun mainImageBackgroundGoesThroughThePickerAndOpensThePreview() {
        // Sets a default input method from another package before MainActivity starts.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Confirm, then cancel, on a fresh image source dialog each time; each click should start
        // the picker, and its request is kept.
        val launched = listOf(cn.pedant.SweetAlert.R.id.confirm_button, cn.pedant.SweetAlert.R.id.cancel_button).map { button ->
            main.showImageSourceDialog()
            (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<Button>(button).performClick()
            shadowOf(main).nextStartedActivityForResult
        }
        // Confirm chooses the camera and cancel the gallery.
        assertEquals(listOf(true, false), launched.map { it.intent.getBooleanExtra(CustomImagePickerActivity.EXTRA_FROM_CAMERA, false) })
        assertTrue(launched.all { it.requestCode == MainActivity.REQUEST_IMAGE && it.intent.component!!.className == CustomImagePickerActivity::class.java.name })

        val image = Uri.fromFile(writeImage(File(app.cacheDir, "gallery.jpg"), 100, 50))
        // The gallery launch is answered with a 100x50 image and cropped without rotation: the
        // central 80% is 80x40.
        val picker = pickAndCrop(launched[1].intent, { Intent().setData(image) }, rotate = false)
        // The picker's own result code and intent go back to MainActivity as the answer to its
        // REQUEST_IMAGE launch.
        shadowOf(main).receiveResult(launched[1].intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // MainActivity stores the cropped image as a BitmapDrawable in
        // KeybaoardSimple.keysbDrawable, checked here by its size.
        val drawable = KeybaoardSimple.keysbDrawable as BitmapDrawable
        assertEquals(80 to 40, drawable.bitmap.width to drawable.bitmap.height)
        assertEquals(PreviewKeyboardActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
