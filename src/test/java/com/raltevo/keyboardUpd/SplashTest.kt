/*
 * Checks that the launcher intent opens the splash screen, whose Continue button starts disabled
 * at half opacity. The button becomes enabled at full opacity after 5000 simulated ms, and tapping
 * it opens the main screen and finishes the splash.
 */
package com.raltevo.keyboardUpd

import android.os.Looper
import android.widget.Button
import com.raltevo.keyboardUpd.activities.MainActivity
import com.raltevo.keyboardUpd.activities.SplashActConceptual
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun launcherOpensSplashWhoseContinueWaitsForTheTimeOutThenOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActConceptual::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActConceptual::class.java, launch).setup().get()
        val button = splash.findViewById<Button>(R.id.btn_continue)
        assertFalse(button.isEnabled)
        assertEquals(0.5f, button.alpha)

        // Still disabled at 4900 ms and enabled after 100 more, so the timeout ends within that
        // last 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_900))
        assertFalse(button.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(button.isEnabled)
        assertEquals(1.0f, button.alpha)

        button.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
