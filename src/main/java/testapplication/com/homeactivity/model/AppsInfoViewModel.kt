/*
 * Builds the list of chat apps for the home screen and holds it in a LiveData created on the first
 * request. That first request runs initData before loadLocalApps, so a change of day zeroes the
 * stored counters before the rows are read and sorted by them. loadLocalApps seeds seven fixed
 * entries into the database, reads every row back and adds a final entry that is never stored.
 * addMoreApps stores one more entry and publishes the list again.
 */
package testapplication.com.homeactivity.model

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.pm.PackageManager
import android.widget.Toast

import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

import testapplication.com.homeactivity.ContextHelper
import testapplication.com.homeactivity.database.AppDatabase
import testapplication.com.homeactivity.database.SharedPrefUtils

class AppsInfoViewModel : ViewModel() {

    private var appsList: MutableLiveData<List<LocalAppInfo>>? = null

    fun getAppsList() : LiveData<List<LocalAppInfo>> {
        // Only the first call builds and fills the list; later calls return the same LiveData.
        if(appsList == null) {
            appsList = MutableLiveData()
            initData()
            loadLocalApps()
        }
        return appsList!!
    }

    private fun initData() {
        // The !! throws when ContextHelper holds no context, because getLong then returns null.
        val lastOpenTime = SharedPrefUtils.getLong(SharedPrefUtils.lastOpenDate)!!
        if(lastOpenTime == 0L) {
            SharedPrefUtils.putLong(SharedPrefUtils.lastOpenDate,System.currentTimeMillis())
        } else {
            val date1: Date = Date(lastOpenTime)
            val date2: Date = Date(System.currentTimeMillis())

            // Compares day of month, month and year. A value stored at 23:50 on the 4th and a
            // check at 00:10 on the 5th differ in day, so the counters reset after only twenty
            // minutes.
            if(date1.date != date2.date || date1.month != date2.month || date1.year != date2.year) {
                AppDatabase.getInstance(ContextHelper.context!!).localAppInfoDao().resetUsageCount()
                SharedPrefUtils.putLong(SharedPrefUtils.lastOpenDate,System.currentTimeMillis())
                Toast.makeText(ContextHelper.context!!,"Daily usage count refreshed",Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Null input gives an empty list, and the output keeps the input order.
     */
    fun toJSON (data : List<LocalAppInfo>?) : List<JSONObject> {
        val jsonData = ArrayList<JSONObject>()
         data?.forEach {
            jsonData.add(it.toJSON())
        }
        return jsonData
    }

    private fun loadLocalApps() {
       val localAppsList = ArrayList<LocalAppInfo>()
        val whatsapp = LocalAppInfo("com.whatsapp","https://lh3.ggpht.com/mp86vbELnqLi2FzvhiKdPX31_oiTRLNyeK8x4IIrbF5eD1D5RdnVwjQP0hwMNR_JdA=s180-rw","WhatsApp")
        val messenger = LocalAppInfo("com.facebook.orca","https://lh3.googleusercontent.com/I9j5jRbLkr5hxxLDN1d_2uj6iZWEtH9cKhRkORcNxPxYjrxMj9eN1Ad2ZNwMnZxFbJo=s180-rw","Messenger")
        val instagram = LocalAppInfo("com.instagram.android","https://lh3.googleusercontent.com/aYbdIM1abwyVSUZLDKoE0CDZGRhlkpsaPOg9tNnBktUQYsXflwknnOn2Ge1Yr7rImGk=s180-rw","Instagram")
        val snapchat = LocalAppInfo("com.snapchat.android","https://lh3.googleusercontent.com/ujz8cInt2YuaGLo2wahih771yXzWbyhNhzrCzm5Y5omDnLRt3v-FTTNMVfgT7FgIEfI=s180-rw","SnapChat")
        val hangouts = LocalAppInfo("com.google.android.talk","https://lh3.ggpht.com/5puZavg4x2pThSTJgos1sARWoARea7tzr_B8AWEwn2lV05RoXo9M8BM2XwcvwG6nIGc=s180-rw","Hangout")
        val groupMe = LocalAppInfo("com.groupme.android","https://lh3.ggpht.com/7C5_TvMTP3asZu6qYmGGIwOn_s3SH_sCB0KdBhDXauzgSMsRapwoCeL55V4AKAauBIU=s180-rw","Group Me")
        val facebook = LocalAppInfo("com.facebook.katana","https://lh3.googleusercontent.com/ccWDU4A7fX1R24v-vvT480ySh26AYp97g1VrIB_FIdjRcuQB2JP2WdY7h_wVVAeSpg=s180-rw","Facebook")
       val addmore = LocalAppInfo("com.addmore","https://lh3.googleusercontent.com/ccWDU4A7fX1R24v-vvT480ySh26AYp97g1VrIB_FIdjRcuQB2JP2WdY7h_wVVAeSpg=s180-rw","Add More\nApps")
       localAppsList.add(whatsapp)
       localAppsList.add(messenger)
       localAppsList.add(instagram)
        localAppsList.add(facebook)
        localAppsList.add(snapchat)
        localAppsList.add(hangouts)
        localAppsList.add(groupMe)
       // Entries already in the database keep their counters, so seeding on every load does not
       // reset them.
       AppDatabase.getInstance(ContextHelper.context!!).insertOrUpdate(localAppsList)
      val dblist = AppDatabase.getInstance(ContextHelper.context!!).localAppInfoDao().getAll() as ArrayList<LocalAppInfo>
       // This entry is added after the sorted rows so it always appears last; it is never saved.
       dblist.add(addmore)
       // Setting value must happen on the main thread, and allowMainThreadQueries lets the
       // database calls above run there too.
       appsList?.value = dblist
    }

    fun addMoreApps(packageId : String?, name : String) {
      // A null packageId is ignored.
      if (packageId != null) {
          try {
              // The entry is stored with an empty image string. If the id already exists nothing
              // is stored, but the list is still published again.
              val localAppInfo = LocalAppInfo(packageId,"",name)
              val localAppsList = ArrayList<LocalAppInfo>()
              localAppsList.add(localAppInfo)
              AppDatabase.getInstance(ContextHelper.context!!).insertOrUpdate(localAppsList)
              loadLocalApps()
          } catch (e : PackageManager.NameNotFoundException) {
              e.printStackTrace()
          }
      }
    }
}
