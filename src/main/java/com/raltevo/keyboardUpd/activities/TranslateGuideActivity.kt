/*
 * Shows the translation guide screen. The back icon closes it, and the got-it button opens
 * TranslationLanguageActivity.
 */
package com.raltevo.keyboardUpd.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.raltevo.keyboardUpd.R

class TranslateGuideActivity : AppCompatActivity() {


    lateinit var backIocn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_trans_guide)


        backIocn = findViewById(R.id.backIocn)


        backIocn.setOnClickListener { finish() }

        // This screen is not finished here, so pressing Back on the language screen returns to the
        // guide.
        findViewById<View>(R.id.btn_gotit).setOnClickListener {
            val mintent = Intent(this@TranslateGuideActivity, TranslationLanguageActivity::class.java)
            startActivity(mintent)
        }
    }
}
