/*
 * Tests the boot job under Robolectric by building and creating a BootJobService and calling
 * onStartJob with null params, which must return false in both tests. One test lays an executable
 * script at the fixed path and waits for it to touch a marker file. The other runs with no script
 * and expects a log line naming the path.
 */
package co.uk.syritix.kiosk

import java.io.File

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BootJobServiceTest {

    private val script = File("/data/data/co.uk.syritix.kiosk/files/start_app.sh")

    private fun runJob() = Robolectric.buildService(BootJobService::class.java).create().get().onStartJob(null)

    @Test
    fun runsTheBootScript() {
        // The temp file is deleted at once, so only the script running can make it exist again.
        val mark = File.createTempFile("boot", ".mark").apply { delete() }
        withFile(script, "#!/bin/sh\ntouch '${mark.path}'\n") {
            script.setExecutable(true)
            assertFalse(runJob())
            // waitUntil gives up silently after 10 s, so the assertion below is what fails a
            // script that never ran.
            waitUntil(10) { mark.exists() }
            assertTrue(mark.exists())
        }
        mark.delete()
    }

    @Test
    fun logsAMissingScript() {
        assertFalse(runJob())
        assertTrue(ShadowLog.getLogsForTag("KioskAppBoot")
            .any { it.msg == "Shell script not found or is not executable: ${script.path}" })
    }
}
