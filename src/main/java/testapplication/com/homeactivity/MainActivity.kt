/*
 * Home screen showing the saved apps in a three-column grid fed by AppsInfoViewModel, and driving
 * a sticky notification through MainActivityUtilViewModel. The button label observed from the util
 * model decides whether a click removes notification 101 or posts it. The menu opens the privacy
 * policy or the store page, and a successful result from another activity adds an app. onCreate
 * and onResume reset ContextHelper's context to this activity so the static helpers can use it.
 */
package testapplication.com.homeactivity

import android.app.Activity
import android.app.NotificationManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import testapplication.com.homeactivity.model.AppsInfoViewModel
import testapplication.com.homeactivity.model.MainActivityUtilViewModel

class MainActivity : AppCompatActivity() {

    private var viewModel: AppsInfoViewModel? = null
    internal var homeScreenUtilityModel: MainActivityUtilViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextHelper.context = this
        setContentView(R.layout.activity_main)
        viewModel = ViewModelProviders.of(this).get(AppsInfoViewModel::class.java)
        homeScreenUtilityModel = ViewModelProviders.of(this).get(MainActivityUtilViewModel::class.java)
        homeScreenUtilityModel?.initApp()
        // Starts a remote config fetch on each creation of this activity; its result arrives
        // asynchronously.
        GPFirebaseConfig.instance.startFetch()
        findViewById<UniversalRecyclerView>(R.id.appsList).layoutManager = GridLayoutManager(this, 3)
        viewModel?.getAppsList()?.observe(this, Observer { listData ->
            findViewById<UniversalRecyclerView>(R.id.appsList).fill(null, viewModel?.toJSON(listData))
        })

        findViewById<TextView>(R.id.usageText).setOnClickListener {
            AppRedirectUtils.openUsageStats()
        }

        homeScreenUtilityModel?.autoCreateShortCut()
        homeScreenUtilityModel?.setTextOfNotificationButton()?.observe(this, Observer { text ->
            findViewById<TextView>(R.id.createShortcut).text = text
        })
        findViewById<TextView>(R.id.createShortcut).setOnClickListener {
            // The button's mode is read from its current label: text containing "Remove" means the
            // notification should go, so it is cancelled if id 101 still exists; any other label
            // posts it.
            if (findViewById<TextView>(R.id.createShortcut).text.contains("Remove")) {
                if (homeScreenUtilityModel?.notificationExistsWithThisId(101) == true)
                (ContextHelper.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(101)
            } else {
                homeScreenUtilityModel?.createAndThrowStickyNotification(this)
            }
            // Asks the model again for the label and observes it so the text reflects the change
            // just made.
            homeScreenUtilityModel?.setTextOfNotificationButton()?.observe(this, Observer { text ->
                findViewById<TextView>(R.id.createShortcut).text = text
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_items, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {

            R.id.PrivacyPolicy -> {
                AppRedirectUtils.openInBrowser("https://apps-blog.example/2019/06/privacy-policy-for-mobile-messenger.html")
                return true
            }
            R.id.RateUs -> {
                AppRedirectUtils.rateApp()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        ContextHelper.context = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // When notification 101 is found on destroy, it is posted again through the model; this
        // needs homeScreenUtilityModel to have been set in onCreate.
        if (homeScreenUtilityModel!!.notificationExistsWithThisId(101))
        homeScreenUtilityModel?.createAndThrowStickyNotification(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 0 adds an app; its package id and name come
        // from the "data" bundle extra, and the name must be present.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            viewModel?.addMoreApps(data?.getBundleExtra("data")?.getString("package_id"),
                data?.getBundleExtra("data")?.getString("name")!!)
        }
    }
}
