/*
 * Hosts AdvancedSettingsFragment in this screen's container, with a back icon that finishes the
 * activity.
 */
package com.raltevo.keyboardUpd.activities

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.conceptual.settings.AdvancedSettingsFragment

class KeyboardSettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keyboard_setting)

        findViewById<ImageView>(R.id.backIocn).setOnClickListener {
            finish()
        }



        // Runs on every onCreate, so after recreation a fresh fragment replaces any restored one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.setting_frag_container, AdvancedSettingsFragment())
            .commit()
    }
}
