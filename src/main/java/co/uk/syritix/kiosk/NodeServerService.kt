package co.uk.syritix.kiosk

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs a Node.js script as a shell child process and relaunches it on failure, with up to
 * maxRetries extra attempts.
 */
class NodeServerService : Service() {

    // One coroutine at a time: a run started while another runs waits for it, so nodeProcess is
    // always the one running process.
    private val serviceScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    private var nodeProcess: Process? = null
    private val maxRetries = 3

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("NodeServerService", "Node.js Service started")
        // Every start command begins a new run with the full retry budget.
        startNodeServer(maxRetries)
        return START_STICKY
    }

    private fun startNodeServer(retryCount: Int) {
        serviceScope.launch {
            try {
                // Command to start the Node.js server; exec makes node the process that destroy() stops
                val command = arrayOf(
                    "sh", "-c",
                    "exec node /data/data/com.termux/files/home/print-server/server.js"
                )
                // Holds the latest attempt so onDestroy can stop it.
                nodeProcess = Runtime.getRuntime().exec(command)

                // Capture the output from the Node.js process
                val reader = BufferedReader(InputStreamReader(nodeProcess!!.inputStream))
                val output = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    output.append(line).append("\n")
                }

                // Log the captured output
                Log.d("NodeServerService", "Node.js server output: $output")

                // Wait for the process to exit and check its exit value
                val exitValue = nodeProcess!!.waitFor()
                // Exit code 0 means the script ended normally. This message is logged only after
                // it has stopped.
                if (exitValue == 0) {
                    Log.d("NodeServerService", "Node.js server started successfully.")
                } else {
                    Log.e("NodeServerService", "Node.js server failed to start with exit value $exitValue.")

                    // Retry starting the server if it failed and we have retries left
                    if (retryCount > 0) {
                        Log.d("NodeServerService", "Retrying to start Node.js server... Retries left: ${retryCount - 1}")
                        // Each retry launches a new coroutine with one fewer retry. With
                        // maxRetries = 3 that is at most four attempts.
                        startNodeServer(retryCount - 1)
                    } else {
                        Log.e("NodeServerService", "Node.js server failed after max retries.")
                    }
                }
            } catch (e: Exception) {
                Log.e("NodeServerService", "Exception while starting Node.js server: ${e.message}")
                if (retryCount > 0) {
                    Log.d("NodeServerService", "Retrying to start Node.js server... Retries left: ${retryCount - 1}")
                    startNodeServer(retryCount - 1)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("NodeServerService", "Node.js Service stopped")

        // Kill the Node.js process if it's still running
        nodeProcess?.destroy()

        // Cancel the coroutine scope
        serviceScope.cancel()
    }
}
