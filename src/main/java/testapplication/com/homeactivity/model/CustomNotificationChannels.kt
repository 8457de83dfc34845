/*
 * Registers one high-importance notification channel with id default_channel on API 26 and later.
 * On older versions the call does nothing, because channels do not exist there.
 */
package testapplication.com.homeactivity.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.support.annotation.RequiresApi

import testapplication.com.homeactivity.ContextHelper

object CustomNotificationChannels {

    const val DEFAULT = "default_channel"

    fun createNotificationChannelsCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels() {
        // Create the NotificationChannel with all the parameters.
        val notificationChannel = NotificationChannel(DEFAULT, "Default", NotificationManager.IMPORTANCE_HIGH)
        // When ContextHelper holds no context, the manager is null and no channel is created.
        val notificationManager = ContextHelper.context?.getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(notificationChannel)
    }
}
