/*
 * Builds the ongoing, low-importance notification shown while the screen is shared, and returns it
 * paired with a fixed id so every caller posts or replaces the same notification.
 */
package io.evbenor.core.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** The notification that keeps the screen capture service in the foreground. */
object NotificationUtils {
    private const val NOTIFICATION_ID = 4201
    private const val CHANNEL_ID = "io.evbenor.core.screen_capture"

    fun getNotification(context: Context): Pair<Int, Notification> {
        // A notification channel must exist before anything is posted on it. Creating a channel
        // whose id already exists keeps the user's settings for that channel, so calling this on
        // every start is harmless. The `!!` throws if the system gives no NotificationManager.
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Screen sharing", NotificationManager.IMPORTANCE_LOW),
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle("Screen sharing")
            .setContentText("Your screen is being shared in the meeting")
            .setOngoing(true)
            .build()
        return NOTIFICATION_ID to notification
    }
}
