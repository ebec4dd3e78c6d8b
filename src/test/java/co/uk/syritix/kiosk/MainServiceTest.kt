/*
 * Checks that creating MainService puts it in the foreground with an ongoing notification on
 * SyriTixChannel whose content intent opens MainActivity. It also checks that the service then
 * starts MainActivity after exactly five seconds of main-looper time.
 */
package co.uk.syritix.kiosk

import android.app.Notification
import android.os.Looper

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainServiceTest {

    @Test
    fun runsInTheForegroundAndOpensTheKioskAfterFiveSeconds() {
        val service = Robolectric.buildService(MainService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("SyriTixChannel", notification.channelId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)

        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        // Idling 4999 ms and then 1 ms pins the delay to 5000 ms: nothing may start a millisecond
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        assertNull(shadowApp.nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(MainActivity::class.java.name, shadowApp.nextStartedActivity.component!!.className)
    }
}
