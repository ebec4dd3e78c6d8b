package co.uk.syritix.kiosk

import android.app.Activity
import android.app.Service
import android.os.Looper

import java.io.File
import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app in Robolectric for a user, doing the device's part: it pushes -Dconfig's file as
 * config.json, launches MainActivity, creates the services and activities that the app starts and
 * runs the main looper for -Dseconds. Not a test: the normal test run leaves it out (see README).
 */
@RunWith(RobolectricTestRunner::class)
class KioskStart {

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        File(System.getProperty("config")).copyTo(File(app.getExternalFilesDir(null), "config.json"), true)
        val shadowApp = shadowOf(app)
        val services = mutableMapOf<String, ServiceController<out Service>>()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val end = System.currentTimeMillis() + System.getProperty("seconds", "60").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            generateSequence { shadowApp.nextStartedService }.forEach { intent ->
                services.getOrPut(intent.component!!.className) {
                    @Suppress("UNCHECKED_CAST")
                    Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
                }.startCommand(0, 1)
            }
            generateSequence { shadowApp.nextStoppedService }.forEach { services.remove(it.component!!.className)?.destroy() }
            generateSequence { shadowApp.nextStartedActivity }.forEach { intent ->
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        services.values.forEach { it.destroy() }
    }
}
