/*
 * Asks the user for screen-capture permission as soon as it is created, then starts
 * ScreenCaptureService in the foreground with a granted result and closes itself whatever the
 * outcome.
 */
package io.evbenor.core.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi

class ScreenCaptureActivity : Activity() {

    private val mediaProjectionManager by lazy {
        getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 100)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // A granted result must carry data, and requireNotNull throws if it is absent.
                startForegroundService(ScreenCaptureService.getIntent(this, resultCode, requireNotNull(data)))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
        // This runs for every result, so a refusal or cancel also closes the activity.
        finish()
    }

}
