/*
 * Shows a splash layout whose continue button stays disabled and dimmed for five seconds. A
 * delayed task then enables the button and sets isTimerCompleted. Pressing it opens MainActivity
 * and finishes the splash. A Firebase Analytics instance is obtained during onCreate.
 */
package com.raltevo.keyboardUpd.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltevo.keyboardUpd.R

class SplashActConceptual : Activity() {
    private lateinit var continueButton: Button
    private var isTimerCompleted = false
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    companion object {
        private const val SPLASH_TIME_OUT = 5_000 // 5 Sec
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashact_conceptual)
        Log.i("iaming", " Splash start");

        continueButton = findViewById(R.id.btn_continue)
        continueButton.isEnabled = false // Disabled initially
        continueButton.alpha = 0.5f // Dim the button to show its disabled state

        continueButton.setOnClickListener {
            // Both this flag and the button's enabled state are set by the same delayed task, so
            // an early press does nothing.
            if (isTimerCompleted) {
                goToMain()
            }
        }

        Handler().postDelayed({
            isTimerCompleted = true
            continueButton.isEnabled = true // Enable the continue button
            continueButton.alpha = 1.0f // Restore button opacity
        }, SPLASH_TIME_OUT.toLong())

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish()
    }
}
