/*
 * Shows a list of apps from the installed-apps view model: once its live list emits, the progress
 * spinner is hidden and the list is converted to JSON and handed to the recycler view.
 */
package testapplication.com.homeactivity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar
import testapplication.com.homeactivity.model.InstalledAppviewModel

class AddMoreAppsActivity : AppCompatActivity() {

    private var viewModel: InstalledAppviewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_more_apps)
        // Registers this activity as the shared context that static helpers such as
        // AppRedirectUtils read.
        ContextHelper.context = this
        viewModel = ViewModelProviders.of(this).get(InstalledAppviewModel::class.java)
        viewModel?.getAppsList()?.observe(this, Observer { apps ->
            findViewById<ProgressBar>(R.id.installedAppsProgress).visibility = View.GONE
            findViewById<UniversalRecyclerView>(R.id.installedApps)
                .fill(null, viewModel?.toJSON(apps))
        })
    }
}
