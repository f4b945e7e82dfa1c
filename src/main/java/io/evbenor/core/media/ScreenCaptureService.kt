/*
 * Foreground service that keeps the screen-capture permission Intent available while it runs. It
 * posts its notification first, stores the Intent from the DATA extra in companion state, and
 * clears that state when it is destroyed.
 */
package io.evbenor.core.media

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import io.evbenor.core.notification.NotificationUtils

class ScreenCaptureService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Start foreground service with notification
        val (notificationId, notification) = NotificationUtils.getNotification(this)
        startForeground(notificationId, notification)

        screenCaptureIntent = intent?.getParcelableExtra("DATA")
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        screenCaptureIntent = null
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        var screenCaptureIntent: Intent? = null

        /**
         * Bundles the START action, the result code and the permission data into an Intent that
         * starts this service.
         */
        fun getIntent(context: Context, resultCode: Int, data: Intent): Intent {
            return Intent(
                context, ScreenCaptureService::class.java
            ).apply {
                putExtra(
                    "ACTION",
                    "START"
                )
                putExtra("RESULT_CODE", resultCode)
                putExtra("DATA", data)
            }
        }
    }
}
