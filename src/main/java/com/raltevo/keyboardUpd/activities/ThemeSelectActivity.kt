/*
 * Shows a grid of keyboard themes and records the tapped one as the active theme.
 * CustomThemeAdapter fills the grid. A tap writes the choice into shared static fields on
 * KeybaoardSimple and KeyboardTheme, which other code reads. Only after those writes does it show
 * a success dialog, and that dialog's OK button leads to PreviewKeyboardActivity.
 */
package com.raltevo.keyboardUpd.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import com.raltevo.keyboardUpd.KeybaoardSimple
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.adapters.CustomThemeAdapter
import com.raltevo.keyboardUpd.keyboard.KeyboardTheme

class ThemeSelectActivity : AppCompatActivity() {

    /**
     * Nullable but set in onCreate before any use, which is why later accesses use !!.
     */
    var lvThemes: GridView? = null
    var customThemeAdapter: CustomThemeAdapter? = null

    lateinit var backIocn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_select)


        // This throws ClassCastException if lv_themes in the layout is not a GridView.
        lvThemes = findViewById(R.id.lv_themes)
        customThemeAdapter = CustomThemeAdapter(this)

        backIocn = findViewById(R.id.backIocn)

        lvThemes!!.adapter = customThemeAdapter

        lvThemes!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Worked example: tapping the third cell (position 2) stores posTheme 2 and sets
                // DEFAULT_THEME_ID to 3.
                KeybaoardSimple.posTheme = position
                // Cleared together with the new position so the shared keyboard state keeps no
                // drawable from an earlier selection.
                KeybaoardSimple.keysbDrawable = null
                // Theme ids are one-based, grid positions zero-based
                KeyboardTheme.DEFAULT_THEME_ID = position + 1
                // The theme is already stored at this point, so closing the dialog any other way
                // still keeps the new selection.
                successfullydialog()
            }
        }



        backIocn.setOnClickListener { finish() }
    }

    fun successfullydialog() {
        SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
            .setTitleText("Themes")
            .setContentText("Theme selected successfully")

            .setConfirmText("OK")
            .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sDialog: SweetAlertDialog) {
                    sDialog.dismissWithAnimation()
                    // The dialog is dismissed first, then the preview starts. Calling finish()
                    // removes this screen from the back stack, so Back from the preview skips the
                    // grid.
                    val intent =
                        Intent(this@ThemeSelectActivity, PreviewKeyboardActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
            .show()
    }

    /**
     * Builds an image-source prompt with Gallery as the cancel button and Camera as the confirm
     * button, and gives Gallery a listener that cancels the dialog.
     */
    fun showImageSourceDialog() {
        SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
            .setTitleText("Select Image?")
            .setContentText("Choose Image For Keyboard Theme.")
            .setCancelText("Gallery")
            .setConfirmText("Camera")
            .showCancelButton(true)
            .setCustomImage(R.drawable.ic_image)
            .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sDialog: SweetAlertDialog) {
                    sDialog.cancel()
                }
            })
            .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sDialog: SweetAlertDialog) {
                    sDialog.cancel()
                }
            })
            .show()
    }
}
