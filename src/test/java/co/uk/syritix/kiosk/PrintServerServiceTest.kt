package co.uk.syritix.kiosk

import java.io.File
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrintServerServiceTest {

    private val configFile = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config.json")
    /**
     * CORS headers expected on print and preflight replies, joined by single newlines.
     */
    private val cors = "Access-Control-Allow-Origin: *\nAccess-Control-Allow-Methods: GET, POST, OPTIONS\n" +
        "Access-Control-Allow-Headers: Content-Type"

    /** Sends one request to port 3000, waiting for the server to listen, and returns the whole reply. */
    private fun call(request: String): String {
        // Up to 100 tries 100 ms apart, about ten seconds, while the connection is refused; any
        // other error ends the call.
        repeat(100) {
            try {
                Socket("127.0.0.1", 3000).use { socket ->
                    socket.soTimeout = 10000
                    socket.getOutputStream().write(request.toByteArray())
                    // readBytes returns only when the server closes the connection; ISO_8859_1
                    // maps each byte to one char.
                    return socket.getInputStream().readBytes().toString(Charsets.ISO_8859_1)
                }
            } catch (e: ConnectException) {
                Thread.sleep(100)
            }
        }
        throw AssertionError("Nothing listens on port 3000")
    }

    /** Creates the service, waits until it listens, runs block and destroys the service, freeing port 3000. */
    private fun withServer(block: (PrintServerService) -> Unit) {
        val controller = Robolectric.buildService(PrintServerService::class.java).create()
        try {
            // The reply is ignored; this request only makes sure the server listens before block
            // runs.
            call("GET / HTTP/1.1\r\n\r\n")
            block(controller.get())
        } finally {
            controller.destroy()
        }
    }

    private fun withPrinters(block: (ServerSocket) -> Unit) {
        configFile.writeText("""{"printers": [{"name": "Kitchen", "ip": "127.0.0.1", "shortName": "kitchen"},
            {"name": "Bar", "ip": "127.0.0.2", "shortName": "bar"}]}""")
        ServerSocket().use { printer ->
            printer.reuseAddress = true
            printer.bind(InetSocketAddress("127.0.0.1", 9100))
            withServer { block(printer) }
        }
    }

    @Test
    fun reportsPrinterStatusAndPrintsToTheNamedPrinter() = withPrinters { printer ->
        val status = call("GET /check/printers HTTP/1.1\r\n\r\n")
        assertTrue(status.startsWith("HTTP/1.1 200 OK\n"))
        assertTrue(status.endsWith("""[{"name":"kitchen","status":"online"},{"name":"bar","status":"offline"}]"""))

        // Content-Length counts the pound sign's two UTF-8 bytes.
        assertEquals("HTTP/1.1 200 OK\n$cors\n\nData sent to printer",
            call("POST /print/kitchen HTTP/1.1\r\nContent-Type: text/plain\r\nContent-Length: 3\r\n\r\n£5"))
        // The status check's connection comes first, then the print's.
        val received = List(2) { printer.accept().use { it.getInputStream().readBytes() } }
        // The pound sign must reach the printer as one ISO-8859-1 byte, not two UTF-8 bytes,
        // followed by a newline and the three bytes 0x1D 0x56 0x00.
        assertArrayEquals("£5\n".toByteArray(Charsets.ISO_8859_1) + byteArrayOf(0x1D, 0x56, 0x00), received[1])
    }

    @Test
    fun answersPreflightAndRejectsWhatItCannotPrint() = withPrinters {
        // Preflight gets 204 with the CORS headers and no body.
        assertEquals("HTTP/1.1 204 No Content\n$cors", call("OPTIONS /print/kitchen HTTP/1.1\r\n\r\n"))
        // Nothing listens at bar's address, so printing to bar gives 500.
        assertTrue(call("POST /print/bar HTTP/1.1\r\nContent-Length: 5\r\n\r\nhello")
            .startsWith("HTTP/1.1 500 Internal Server Error\n$cors\n\nFailed to send data to printer"))
        // A POST without Content-Length is rejected with 400.
        assertTrue(call("POST /print/kitchen HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 400 Bad Request\n"))
        // A printer name that is not in the config gives Printer not found.
        assertTrue(call("POST /print/none HTTP/1.1\r\nContent-Length: 5\r\n\r\nhello").endsWith("Printer not found"))
        // Any other path gives Page Not Found.
        assertTrue(call("GET /other HTTP/1.1\r\n\r\n").endsWith("Page Not Found"))
    }

    /**
     * No config is written in this test, so the list must hold the two default printers in this
     * order.
     */
    @Test
    fun fallsBackToTwoDefaultPrintersWithoutConfig() = withServer { service ->
        assertEquals(listOf(PrintServerService.Printer("kitchen", "192.168.1.220"),
            PrintServerService.Printer("bill", "192.168.1.222")), service.printers)
    }
}
