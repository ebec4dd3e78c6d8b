package co.uk.syritix.kiosk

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
        val deadline = System.currentTimeMillis() + 30000
        while (givenUp !in messages() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        controller.destroy()
        assertEquals((2 downTo 0).map { "Retrying to start Node.js server... Retries left: $it" } + givenUp,
            messages().filter { it.startsWith("Retrying") || it == givenUp })
    }
}
