/*
 * Runs as a foreground service whose notification opens MainActivity. Five seconds after creation,
 * it sends that same pending intent itself to bring the activity up. The channel is created before
 * the notification is built, because the notification is posted to that channel id.
 */
package co.uk.syritix.kiosk

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

class MainService : Service() {

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()

        val notificationIntent = Intent(this, MainActivity::class.java)

        // Use an immutable pending intent
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )

        // Build the foreground notification
        val notification: Notification = NotificationCompat.Builder(this, "SyriTixChannel")
            .setContentTitle("KioskApp")
            .setContentText("Tap to open KioskApp")
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_HIGH) // Set high priority
            .setDefaults(NotificationCompat.DEFAULT_ALL) // Sound, vibrate, lights
            .setOngoing(true) // Make it persistent
            .setTimeoutAfter(120000) // Set timeout to 2 minutes
            .setCategory(Notification.CATEGORY_SERVICE)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()

        // Start the service with a persistent notification
        startForeground(1, notification)

        // Open MainActivity after 5 seconds
        val handler = Handler(Looper.getMainLooper())
        // Runs once on the main looper; sending the pending intent starts MainActivity just as a
        // tap on the notification would.
        handler.postDelayed({
            try {
                pendingIntent.send()
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
            }
        }, 5000)
    }

    // Create a notification channel
    private fun createNotificationChannel() {
        // The id must match the one given to the Builder in onCreate. Creating a channel that
        // already exists with this id does not add a second one.
        val channel = NotificationChannel(
            "SyriTixChannel",
            "KioskApp Notifications",
            NotificationManager.IMPORTANCE_HIGH // Set channel importance
        ).apply {
            description = "KioskApp Notification Channel"
        }
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY
    }
}
