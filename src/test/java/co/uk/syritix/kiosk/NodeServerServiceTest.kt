/*
 * Runs NodeServerService against real node processes. The first test reads the messages under tag
 * NodeServerService while the server keeps failing. The second lays a server.js at a Termux home
 * path that appends its pid to a temp file and then stays alive, and expects destroying the
 * service to end every process so started.
 */
package co.uk.syritix.kiosk

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NodeServerServiceTest {

    @Test
    fun retriesAFailingNodeServerThreeTimesThenGivesUp() {
        val controller = Robolectric.buildService(NodeServerService::class.java).create().startCommand(0, 1)
        val givenUp = "Node.js server failed after max retries."
        fun messages() = ShadowLog.getLogsForTag("NodeServerService").map { it.msg }
        // Up to 30 s is allowed for the retries to run out and the give-up line to be logged.
        waitUntil(30) { givenUp in messages() }
        controller.destroy()
        // Expected order is retries left 2, 1, 0, then the give-up line; other log lines are
        // filtered out.
        assertEquals((2 downTo 0).map { "Retrying to start Node.js server... Retries left: $it" } + givenUp,
            messages().filter { it.startsWith("Retrying") || it == givenUp })
    }

    @Test
    fun stopsTheNodeServerItStartedAfterASecondStartCommand() {
        val script = File("/data/data/com.termux/files/home/print-server/server.js")
        val pids = File.createTempFile("node", ".pids")
        // Pids read back from the file that still belong to a live process.
        fun running() = pids.readLines().mapNotNull { it.toLongOrNull() }
            .filter { ProcessHandle.of(it).map(ProcessHandle::isAlive).orElse(false) }
        withFile(script, "require('fs').appendFileSync('${pids.path}', process.pid + '\\n'); setInterval(() => {}, 1000)\n") {
            try {
                val controller = Robolectric.buildService(NodeServerService::class.java).create()
                    .startCommand(0, 1).startCommand(0, 2)
                waitUntil(10) { pids.length() > 0 }
                Thread.sleep(1000)
                controller.destroy()
                waitUntil(5) { running().isEmpty() }
                assertEquals(emptyList<Long>(), running())
            } finally {
                // Kills any survivors so a failed assertion leaves no node process running.
                running().forEach { ProcessHandle.of(it).ifPresent { process -> process.destroy() } }
                pids.delete()
            }
        }
    }
}
