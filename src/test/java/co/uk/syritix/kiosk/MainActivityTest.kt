/*
 * Drives MainActivity through Robolectric, reading the shadow WebView's last loaded URL and the
 * application's shadow queues of started and stopped services. The tests cover the URL choice from
 * config.json, the order in which services start and stop, lock task state, and the hidden tap
 * areas. Each queue call takes the next intent in order, so the assertions also fix the order of
 * the calls.
 */
package co.uk.syritix.kiosk

import android.view.View
import android.webkit.WebView

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a fresh activity, so it reads config.json as it stands at that moment.
     */
    private fun loadedUrl(): String {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun showsTheConfiguredUrlElseTheFallback() {
        // With no config written yet, the fallback URL is loaded; a config with printers but no
        // webview_url falls back too.
        assertEquals("https://kiosk.example", loadedUrl())
        val configFile = File(app.getExternalFilesDir(null), "config.json")
        configFile.writeText("""{"printers": []}""")
        assertEquals("https://kiosk.example", loadedUrl())
        configFile.writeText("""{"webview_url": "https://till.test", "printers": []}""")
        assertEquals("https://till.test", loadedUrl())
    }

    @Test
    fun startsBothServicesLocksTheTaskAndStopsThePrintServerWhenDestroyed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shadowApp = shadowOf(app)
        // PrintServerService must be started before MainService.
        assertEquals(PrintServerService::class.java.name, shadowApp.nextStartedService.component!!.className)
        assertEquals(MainService::class.java.name, shadowApp.nextStartedService.component!!.className)
        assertTrue(shadowOf(controller.get()).isLockTask)
        // Back is swallowed: the activity is not finishing afterwards.
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // The first service stopped once the activity is destroyed must be PrintServerService.
        assertEquals(PrintServerService::class.java.name, shadowApp.nextStoppedService.component!!.className)
    }

    @Test
    fun theFifthTapOnAHiddenAreaDoesItsAction() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // Clicks the view with that id the given number of times on the same activity, so tap
        // counts carry over between calls.
        fun tap(id: Int, times: Int) = repeat(times) { activity.findViewById<View>(id).performClick() }

        // Four taps do nothing; the fifth tap on the same area reloads the WebView once.
        tap(R.id.reload_area, 4)
        assertEquals(0, webView.reloadInvocations)
        tap(R.id.reload_area, 1)
        assertEquals(1, webView.reloadInvocations)

        tap(R.id.edit_area, 4)
        assertNull(shadowOf(activity).nextStartedActivity)
        tap(R.id.edit_area, 1)
        assertEquals(EditConfigActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The fifth exit tap both finishes the activity and leaves lock task mode.
        tap(R.id.exit_area, 4)
        assertFalse(activity.isFinishing)
        tap(R.id.exit_area, 1)
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(activity).isLockTask)
    }
}
