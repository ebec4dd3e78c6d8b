/*
 * Runs as a scheduled job that starts a shell script from the app's private files directory, but
 * only if the script exists and is executable. It launches the script's process without waiting
 * for it or reading its output, then reports the job as finished.
 */
package co.uk.syritix.kiosk

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log

import java.io.File
import java.io.IOException

class BootJobService : JobService() {
    private val TAG = "KioskAppBoot"

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.i(TAG, "Executing boot job ${params?.jobId}.")

        try {
            val shellScriptPath = "/data/data/co.uk.syritix.kiosk/files/start_app.sh"
            val scriptFile = File(shellScriptPath)

            if (scriptFile.exists() && scriptFile.canExecute()) {
                ProcessBuilder(shellScriptPath).start()
                Log.i(TAG, "Shell script executed: $shellScriptPath")
            } else {
                Log.e(TAG, "Shell script not found or is not executable: $shellScriptPath")
            }
        } catch (e: IOException) {
            Log.e(TAG, "Error executing shell script: ${e.message}")
        }

        // Returning false tells the scheduler that no work continues in the background, so the job
        // ends as soon as this method returns.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.i(TAG, "Boot job ${params?.jobId} has been cancelled.")
        return false
    }
}
