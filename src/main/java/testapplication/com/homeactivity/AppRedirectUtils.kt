/*
 * Static helpers that leave the app through intents, each reading the shared context from
 * ContextHelper: launching a package or showing its store page, opening a URL, opening this app's
 * store page, and opening usage-access settings when permission is missing.
 */
package testapplication.com.homeactivity

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import testapplication.com.homeactivity.database.AppDatabase

class AppRedirectUtils {

    companion object {

        fun openApp(appId: String, message: String) {
            // A package counts as installed when the package manager returns a launch intent for
            // it, so an installed package with no launcher activity goes to the store page.
            if (isAppInstalled(appId)) {
                val i = ContextHelper.context?.packageManager?.getLaunchIntentForPackage(appId)
                ContextHelper.context?.startActivity(i)
            } else {
                // Not installed: open the app's store page
                try {
                    val market = Intent(Intent.ACTION_VIEW)
                    market.data =
                        Uri.parse("market://details?id=" + appId)
                    ContextHelper.context?.startActivity(market)
                } catch (e: Exception) {
                }

            }
            // The usage count is updated whether the app was launched or its store page opened,
            // and this step needs a non-null context.
            AppDatabase.getInstance(ContextHelper.context!!).localAppInfoDao().updateUsageCount(appId)
        }

        fun openInBrowser(url: String) {
            var webpage = Uri.parse(url)
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                webpage = Uri.parse("http://$url")
            }
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            // The intent is started only when some activity can handle it; otherwise the call does
            // nothing.
            if (intent.resolveActivity(ContextHelper.context?.packageManager) != null) {
                ContextHelper.context?.startActivity(intent)
            }
        }

        fun rateApp() {
            try {
                val market = Intent(Intent.ACTION_VIEW)
                market.data = Uri.parse("market://details?id=" + ContextHelper.context!!.packageName)
                ContextHelper.context!!.startActivity(market)
            } catch (e: Exception) {
            }

        }

        private fun isAppInstalled(appUri: String): Boolean {
            val intent = ContextHelper.context?.packageManager?.getLaunchIntentForPackage(appUri)
            return intent != null
        }

        /**
         * Usage access counts as granted only when the app-ops mode for this app's uid is
         * MODE_ALLOWED; any other mode sends the user to settings.
         */
        private fun checkForUsageStatsPermission(): Boolean {
            val appOps = ContextHelper.context?.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), ContextHelper.context?.packageName)
            return (mode == AppOpsManager.MODE_ALLOWED)
        }

        fun openUsageStats() {
            if (!checkForUsageStatsPermission())
                ContextHelper.context?.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) }
    }

}
