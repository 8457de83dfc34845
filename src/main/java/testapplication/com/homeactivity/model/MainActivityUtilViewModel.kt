/*
 * Builds and posts an ongoing custom notification under id 101 that shows three apps read from the
 * local database. Each app button sends an "OpenApp" broadcast whose "name" extra holds the
 * package id, and the cancel button sends a "remove_notification" broadcast. The nested receivers
 * handle these: one opens the app named in the extra, the other cancels notification 101. The same
 * id 101 is used to post, cancel and check for the notification. On Android 8 and up, initApp must
 * run before posting, because the builder refers to the DEFAULT channel and the system drops
 * notifications whose channel doesn't exist.
 */
package testapplication.com.homeactivity.model

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import testapplication.com.homeactivity.AppRedirectUtils
import testapplication.com.homeactivity.ContextHelper
import testapplication.com.homeactivity.MainActivity
import testapplication.com.homeactivity.R
import testapplication.com.homeactivity.database.AppDatabase

class MainActivityUtilViewModel : ViewModel() {
    /**
     * Creates the channels that createAndThrowStickyNotification posts to, so call this first.
     */
    fun initApp() {
        CustomNotificationChannels.createNotificationChannelsCompat()
    }
    /**
     * Reads the apps through ContextHelper.context, so that context must already be set, or the !!
     * throws.
     */
    fun createAndThrowStickyNotification(context: Context) {
        var remoteViews: RemoteViews = RemoteViews(context.packageName, R.layout.sticky_notification_layout)

        // Opens MainActivity when the body of the notification, not a button, is tapped.
        val resultIntent = Intent(context, MainActivity::class.java)
        resultIntent.action = Intent.ACTION_VIEW
        val flag = PendingIntent.FLAG_UPDATE_CURRENT

        val db = AppDatabase.getInstance(ContextHelper.context!!)
        // The code below indexes 0, 1 and 2, so the table needs at least three rows, or an
        // IndexOutOfBoundsException is thrown.
        val threeApps = db.localAppInfoDao().getThreeApps()
        val cancelIntent = Intent("remove_notification")

        val app0IntentToOpen = Intent("OpenApp")
        app0IntentToOpen.putExtra("name", threeApps[0].packageId)
        val app1IntentToOpen = Intent("OpenApp")
        app1IntentToOpen.putExtra("name", threeApps[1].packageId)
        val app2IntentToOpen = Intent("OpenApp")
        app2IntentToOpen.putExtra("name", threeApps[2].packageId)

        val pendingCancelIntent = PendingIntent.getBroadcast(ContextHelper.context!!, 0, cancelIntent, flag)
        val pendingApp0 = PendingIntent.getBroadcast(ContextHelper.context!!, 0, app0IntentToOpen, flag)
        // PendingIntents that differ only in extras count as the same intent. With
        // FLAG_UPDATE_CURRENT and a shared request code, the last extra would overwrite the
        // others, and all three buttons would open the third app. Request codes 0, 1 and 2 keep
        // them apart. The cancel intent can reuse 0 because its action differs.
        val pendingApp1 = PendingIntent.getBroadcast(ContextHelper.context!!, 1, app1IntentToOpen, flag)
        val pendingApp2 = PendingIntent.getBroadcast(ContextHelper.context!!, 2, app2IntentToOpen, flag)
        remoteViews.setOnClickPendingIntent(R.id.firstApp, pendingApp0)
        remoteViews.setOnClickPendingIntent(R.id.secondApp, pendingApp1)
        remoteViews.setOnClickPendingIntent(R.id.thirdApp, pendingApp2)
        remoteViews.setOnClickPendingIntent(R.id.cancelNotification, pendingCancelIntent)

        try {

            // Fall back to the app's own logo when an installed app's icon can't be found
            try {
                val icon: Drawable = ContextHelper.context!!.packageManager.getApplicationIcon(threeApps[0].packageId)
                remoteViews.setImageViewBitmap(R.id.firstApp, getBitmapFromDrawable(icon))
            } catch (e: PackageManager.NameNotFoundException) {
                val icon: Drawable = ContextHelper.context!!.resources.getDrawable(R.drawable.msg_logo)
                remoteViews.setImageViewBitmap(R.id.firstApp, getBitmapFromDrawable(icon))
            }
            remoteViews.setTextViewText(R.id.firstAppName, threeApps[0].name)
            try {
                val icon: Drawable = ContextHelper.context!!.packageManager.getApplicationIcon(threeApps[1].packageId)
                remoteViews.setImageViewBitmap(R.id.secondApp, getBitmapFromDrawable(icon))
            } catch (e: PackageManager.NameNotFoundException) {
                val icon: Drawable = ContextHelper.context!!.resources.getDrawable(R.drawable.msg_logo)
                remoteViews.setImageViewBitmap(R.id.secondApp, getBitmapFromDrawable(icon))
            }

            try {
                val icon: Drawable = ContextHelper.context!!.packageManager.getApplicationIcon(threeApps[2].packageId)
                remoteViews.setImageViewBitmap(R.id.thirdApp, getBitmapFromDrawable(icon))
            } catch (e: PackageManager.NameNotFoundException) {
                val icon: Drawable = ContextHelper.context!!.resources.getDrawable(R.drawable.msg_logo)
                remoteViews.setImageViewBitmap(R.id.thirdApp, getBitmapFromDrawable(icon))
            }
            remoteViews.setImageViewResource(R.id.cancelNotification, R.drawable.cancel_notification)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        remoteViews.setTextViewText(R.id.secondAppName, threeApps[1].name)
        remoteViews.setTextViewText(R.id.thirdAppName, threeApps[2].name)
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            0,
            resultIntent,
            flag
        )

        // setOngoing keeps the user from swiping the notification away, so it goes only through
        // the cancel button or cancel(101).
        val notification: Notification = NotificationCompat.Builder(context, CustomNotificationChannels.DEFAULT)
            .setSmallIcon(R.drawable.msg_logo)
            .setContentIntent(resultPendingIntent)
            .setOngoing(true)
            .setContent(remoteViews).build()

        val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Posting again with the same id replaces the existing notification rather than adding a
        // second one.
        mNotifyManager.notify(101, notification)

    }

    /**
     * Draws the drawable at its intrinsic size. A drawable with no intrinsic size reports -1, and
     * createBitmap throws IllegalArgumentException for a width or height of 0 or less.
     */
    private fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Reads the package id from the "name" extra and opens that app. A missing extra makes the !!
     * throw.
     */
    class CancelNotificationReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val packageId = intent.extras!!.getString("name")
            AppRedirectUtils.openApp(packageId!!, "")
        }
    }

    /**
     * Removes the notification posted under id 101.
     */
    class OpenAppReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mNotificationManager = ContextHelper.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(101)
        }
    }

    /**
     * Posts the notification only when none with id 101 is showing, so tapping again doesn't
     * rebuild it.
     */
    fun autoCreateShortCut(){
        if (!notificationExistsWithThisId(101)) {
            createAndThrowStickyNotification(context = ContextHelper.context!!)
        }
    }
    fun notificationExistsWithThisId(id: Int): Boolean {
            val manager =
                ContextHelper.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // activeNotifications exists only from API 23. Below that this always returns false,
            // so autoCreateShortCut reposts each time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (n in manager.activeNotifications) {
                    if (n.id == id) {
                        return true
                    }
                }
            }
            return false
    }

    /**
     * Returns a new LiveData holding the label at the time of the call. It doesn't update when the
     * notification later appears or goes away. setValue must run on the main thread.
     */
    fun setTextOfNotificationButton(): LiveData<String> {
        var data = MutableLiveData<String>()
        if (notificationExistsWithThisId(101)) {
            data.value = "Remove Status Notification"
        } else {
            data.value = "Create Notification Shortcut > > >"
        }

        return data
    }
}
