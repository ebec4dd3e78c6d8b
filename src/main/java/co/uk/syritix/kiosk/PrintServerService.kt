/*
 * Runs a small HTTP server on port 3000 that lets a web client check networked receipt printers
 * and send raw text to them over port 9100. onCreate first fills the printer list from config.json
 * or fixed defaults, then starts an accept loop on a coroutine, and each connection is handled on
 * its own coroutine. handleClient reads the request line and routes to an OPTIONS reply, a status
 * check, a print job or a 404. A print job is relayed by sendToPrinter, which writes the client's
 * reply itself and closes the client stream. The printers list and the server socket are shared by
 * every handler.
 */
package co.uk.syritix.kiosk

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class PrintServerService : Service() {
    private val serverPort = 3000
    internal val printerPort = 9100
    /**
     * A name is matched exactly against the path segment after /print/, and ip is dialled on
     * printerPort.
     */
    data class Printer(val name: String, val ip: String)
    /**
     * Cleared only by onDestroy, which ends the accept loop.
     */
    private var serverRunning = false
    private var serverSocket: ServerSocket? = null
    /**
     * Every path through loadPrinterConfig assigns this, and onCreate runs that before
     * startServer, so handlers never see it uninitialised.
     */
    internal lateinit var printers: List<Printer>
    // CORS headers setup
    private val corsHeaders = mapOf(
        "Access-Control-Allow-Origin" to "*",
        "Access-Control-Allow-Methods" to "GET, POST, OPTIONS",
        "Access-Control-Allow-Headers" to "Content-Type"
    )

    override fun onCreate() {
        super.onCreate()
        // Order matters: the server must not accept requests before printers is set.
        loadPrinterConfig()
        startServer()
    }

    /**
     * Loads the printer list from config.json in the app's external files directory. Falls back to
     * the two built-in printers when the file is absent or fails to parse.
     */
    private fun loadPrinterConfig() {
        try {
            val file = File(getExternalFilesDir(null), "config.json")
            if (file.exists()) {
                val jsonText = file.readText()
                val jsonObject = JSONObject(jsonText)
                // A missing "printers" key, or a missing "shortName" or "ip" in any entry, throws.
                // The catch below then replaces the whole list with the defaults, so no partial
                // list is kept.
                val printersArray = jsonObject.getJSONArray("printers")
                printers = mutableListOf<Printer>().apply {
                    for (i in 0 until printersArray.length()) {
                        val printerObj = printersArray.getJSONObject(i)
                        add(Printer(
                            name = printerObj.getString("shortName"),
                            ip = printerObj.getString("ip")
                        ))
                    }
                }
                Log.d("PrintServerService", "Printers loaded from config: $printers")
            } else {
                Log.e("PrintServerService", "Config file not found. Using default printers.")
                printers = listOf(
                    Printer("kitchen", "192.168.1.220"),
                    Printer("bill", "192.168.1.222")
                )
            }
        } catch (e: Exception) {
            Log.e("PrintServerService", "Error loading config: ${e.message}")
            printers = listOf(
                Printer("kitchen", "192.168.1.220"),
                Printer("bill", "192.168.1.222")
            )
        }
    }

    private fun startServer() {
        // The accept loop runs off the main thread. Closing serverSocket in onDestroy makes the
        // blocked accept throw, which exits the loop through the catch below.
        GlobalScope.launch {
            try {
                serverSocket = ServerSocket(serverPort)
                serverRunning = true
                Log.d("PrintServerService", "Server is running on port $serverPort")

                while (serverRunning) {
                    Log.d("PrintServerService", "Waiting for client connections...")
                    val clientSocket = serverSocket!!.accept()
                    Log.d("PrintServerService", "Client connected")
                    // handleClient only launches a coroutine and returns at once, so the loop goes
                    // straight back to accept while the client is served concurrently.
                    handleClient(clientSocket)
                }
            } catch (e: Exception) {
                Log.e("PrintServerService", "Error starting server: ${e.message}")
            }
        }
    }


    private fun handleClient(clientSocket: Socket) {
        GlobalScope.launch {
            try {
                val reader = BufferedReader(InputStreamReader(clientSocket.inputStream))
                // A client that disconnects before sending a line gives null here. That throws at
                // the first check below and lands in the catch, so the socket is just closed.
                val request = reader.readLine()  // Read the first line only

                Log.d("PrintServerService", "Received request: $request")  // Log the request

                val output: OutputStream = clientSocket.outputStream

                // Branches are tried in order, so any request whose line contains /check/printers,
                // POST included, gets the status list rather than the print route.
                when {
                    // Handle OPTIONS preflight request (CORS)
                    request.startsWith("OPTIONS") -> {
                        val response = """
                        HTTP/1.1 204 No Content
                        Access-Control-Allow-Origin: *
                        Access-Control-Allow-Methods: GET, POST, OPTIONS
                        Access-Control-Allow-Headers: Content-Type
                    """.trimIndent()
                        output.write(response.toByteArray())
                    }

                    // Handle /check/printers
                    request.contains("/check/printers") -> {
                        val printerStatuses = checkAllPrinters()
                        // JSONArray wraps each map as an object, giving e.g.
                        // [{"name":"kitchen","status":"online"},{"name":"bill","status":"offline"}].
                        val jsonResponse = JSONArray(printerStatuses)

                        // Content-Length counts UTF-8 bytes of the body, not characters.
                        val bodyLength = jsonResponse.toString().toByteArray().size
                        val responseText = """
                        HTTP/1.1 200 OK
                        Content-Type: application/json
                        Access-Control-Allow-Origin: *
                        Access-Control-Allow-Methods: GET, POST, OPTIONS
                        Access-Control-Allow-Headers: Content-Type
                        Content-Length: $bodyLength

                        $jsonResponse
                    """.trimIndent()

                        output.write(responseText.toByteArray())
                    }

                    // Handle POST /print
                    request.startsWith("POST") && request.contains("/print") -> {
                        // Extract printer name from the URL
                        val pathParts = request.split("/print/")
                        // For "POST /print/kitchen HTTP/1.1", the split gives ["POST ", "kitchen
                        // HTTP/1.1"], and the first word of the second part is "kitchen". For
                        // "POST /print HTTP/1.1", there is no "/print/", so printerName is null
                        // and the 404 branch follows.
                        val printerName = pathParts.getOrNull(1)?.split(" ")?.get(0)

                        // Find printer by name
                        val printer = printers.find { it.name == printerName }

                        if (printer != null) {
                            // Read the request headers
                            val headers = mutableMapOf<String, String>()
                            var line: String?
                            while (reader.readLine().also { line = it } != null) {
                                // The blank line ends the headers. What follows in the reader is
                                // the body.
                                if (line!!.isEmpty()) break  // End of headers
                                // The limit of 2 keeps colons inside a header value intact.
                                val headerParts = line!!.split(": ", limit = 2)
                                if (headerParts.size == 2) {
                                    headers[headerParts[0]] = headerParts[1]
                                }
                            }

                            // Extract Content-Length and read the body
                            val contentLength = headers["Content-Length"]?.toIntOrNull() ?: 0
                            Log.d("PrintServerService", "Content-Length: $contentLength")

                            if (contentLength > 0) {
                                // The same reader is reused because it has already buffered part
                                // of the body along with the headers.
                                val printData = readBody(reader, contentLength)
                                Log.d("PrintServerService", "Received print data: $printData")

                                // Send the data to the printer
                                sendToPrinter(printer.ip, printData, output)
                            } else {
                                Log.e("PrintServerService", "No body found in the POST request")
                                val response = """
                                HTTP/1.1 400 Bad Request
                                Access-Control-Allow-Origin: *
                                Access-Control-Allow-Methods: GET, POST, OPTIONS
                                Access-Control-Allow-Headers: Content-Type

                                No data provided for printing
                            """.trimIndent()
                                output.write(response.toByteArray())
                            }
                        } else {
                            val response = """
                            HTTP/1.1 404 Not Found
                            Access-Control-Allow-Origin: *
                            Access-Control-Allow-Methods: GET, POST, OPTIONS
                            Access-Control-Allow-Headers: Content-Type

                            Printer not found
                        """.trimIndent()
                            output.write(response.toByteArray())
                        }
                    }

                    // Default response for other routes (404)
                    else -> {
                        val response = """
                            HTTP/1.1 404 Not Found
                            Access-Control-Allow-Origin: *
                            Access-Control-Allow-Methods: GET, POST, OPTIONS
                            Access-Control-Allow-Headers: Content-Type

                            Page Not Found
                        """.trimIndent()
                        output.write(response.toByteArray())
                    }
                }

                // Flush the output stream; finally closes the client socket
                output.flush()

            } catch (e: Exception) {
                Log.e("PrintServerService", "Error handling client: ${e.message}")
            } finally {
                // Runs on every path, including exceptions, so each connection is closed after one
                // request.
                clientSocket.close()
            }
        }
    }




    /**
     * Joins the three CORS headers one per line. mapOf keeps insertion order, so the output order
     * is stable.
     */
    internal fun corsHeadersAsString(): String {
        return corsHeaders.entries.joinToString("\n") { "${it.key}: ${it.value}" }
    }

    /**
     * Reads until at least length UTF-8 bytes have been collected or the stream ends. Each chunk
     * asks for at most the bytes still missing, counted as chars. Example: length 5 and body
     * "héllo" gives one read of 5 chars. Those 5 chars are 6 bytes, because é takes 2, so the loop
     * stops with all of it.
     */
    private fun readBody(reader: BufferedReader, length: Int): String {
        val body = StringBuilder()
        val buffer = CharArray(8192)
        // length counts bytes (Content-Length), so count the UTF-8 bytes read, not the chars
        var bytesRead = 0
        while (bytesRead < length) {
            val read = reader.read(buffer, 0, minOf(buffer.size, length - bytesRead))
            // End of stream before length bytes returns whatever arrived so far.
            if (read < 0) break
            body.append(buffer, 0, read)
            bytesRead = body.toString().toByteArray().size
        }
        return body.toString()
    }



    /**
     * Builds a status line from statusCode followed by the headers from corsHeadersAsString, then
     * flushes.
     */
    private fun sendCorsResponse(output: OutputStream, statusCode: Int) {
        val responseText = """
            HTTP/1.1 $statusCode No Content
            ${corsHeadersAsString()}
        """.trimIndent()
        output.write(responseText.toByteArray())
        output.flush()
    }

    /**
     * Probes printers one after another, so each unreachable printer can add up to the 2-second
     * connect timeout to the response.
     */
    internal fun checkAllPrinters(): List<Map<String, String>> {
        return printers.map { printer ->
            val status = checkPrinterConnection(printer.ip)
            mapOf("name" to printer.name, "status" to status)
        }
    }

    /**
     * A printer counts as "online" if a TCP connection to its printerPort opens within 2000 ms.
     * The connection is closed straight away without sending anything.
     */
    private fun checkPrinterConnection(ip: String): String {
        return try {
            val testSocket = Socket()
            testSocket.connect(InetSocketAddress(ip, printerPort), 2000)
            testSocket.close()
            "online"
        } catch (e: IOException) {
            "offline"
        }
    }

    /**
     * Send raw print data to the printer via socket
     */
    internal fun sendToPrinter(printerIP: String, data: String, output: OutputStream) {
        // Runs on the caller's thread, so the reply goes out before handleClient closes the socket.
        var printerSocket: Socket? = null
        var printerOutput: OutputStream? = null
        try {
            printerSocket = Socket()
            printerSocket.connect(InetSocketAddress(printerIP, printerPort), 5000)
            // ISO-8859-1 turns each char up to U+00FF into the single byte of the same value. This
            // lets byte-level printer commands pass through a String unchanged.
            val binaryData = data.toByteArray(Charsets.ISO_8859_1)
            // ESC/POS: line feed, then GS V 0 (paper cut)
            val binaryDataNextLine = byteArrayOf(0x0A)
            val binaryDataCut = byteArrayOf(0x1D, 0x56, 0x00)
            Log.d("PrintServerService", "Connected to printer: $printerIP")

            printerOutput = printerSocket.getOutputStream()
            // Order matters: data, then a line feed, then the cut command, so the last line is fed
            // out before the paper is cut.
            printerOutput.write(binaryData)
            printerOutput.write(binaryDataNextLine)
            printerOutput.write(binaryDataCut)
            printerOutput.flush()

            Log.d("PrintServerService", "Data sent to printer: $data")

            // The margin pipes let the literal sit indented while the reply starts at column zero.
            val response = """
        |HTTP/1.1 200 OK
        |${corsHeadersAsString()}
        |
        |Data sent to printer
        """.trimMargin()
            output.write(response.toByteArray())

        } catch (e: IOException) {
            Log.e("PrintServerService", "Error sending data to printer: ${e.message}")
            val errorResponse = """
        |HTTP/1.1 500 Internal Server Error
        |${corsHeadersAsString()}
        |
        |Failed to send data to printer: ${e.message}
        """.trimMargin()
            output.write(errorResponse.toByteArray())

        } finally {
            // Printer resources are closed in their own try, so a failure there still lets the
            // client stream be closed below.
            try {
                // Close the printer socket
                printerOutput?.close()
                printerSocket?.close()

                Log.d("PrintServerService", "Socket and printerOutput closed successfully")
            } catch (e: IOException) {
                Log.e("PrintServerService", "Error closing socket or stream: ${e.message}")
            }
            try {
                // Close the client output stream
                output.flush()
                // Closing the client's output stream closes its socket too, which is why the reply
                // is flushed just before.
                output.close()
                Log.d("PrintServerService", "Client output stream closed successfully")
            } catch (e: IOException) {
                Log.e("PrintServerService", "Error closing client output stream: ${e.message}")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        serverRunning = false
        // Unblocks the pending accept in startServer so its loop can end.
        serverSocket?.close()
        Log.d("PrintServerService", "Server stopped")
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The service is started, not bound, so no binder is offered.
        return null
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After the system kills the service it may recreate it. onCreate then reloads the config
        // and reopens port 3000.
        return START_STICKY  // Ensures the service is restarted if killed by the system
    }
}
