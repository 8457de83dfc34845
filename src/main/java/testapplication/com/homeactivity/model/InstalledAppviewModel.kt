/*
 * Lists the apps the user installed. The first getAppsList call scans packages on a background
 * thread, sorts them by label and posts the result to a LiveData from the UI thread. searchApp and
 * toJSON use whatever list has been posted so far.
 */
package testapplication.com.homeactivity.model

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.pm.ApplicationInfo
import java.util.ArrayList
import java.util.Collections

import org.json.JSONObject

import testapplication.com.homeactivity.AndroidUtilities
import testapplication.com.homeactivity.ContextHelper

class InstalledAppviewModel : ViewModel() {

    private var appsList: MutableLiveData<List<PInfo>>? = null

    fun getAppsList() : LiveData<List<PInfo>>? {

        if(appsList == null) {
            appsList = MutableLiveData()
            // The LiveData is returned at once while still empty; observers get the list only when
            // the scan finishes.
            AndroidUtilities.runOnBackgroundThread(Runnable {
                val res = ArrayList<PInfo>()
                val packs = ContextHelper.context!!.packageManager.getInstalledPackages(0)
                for (i in packs.indices) {
                    val p = packs[i]
                    // Skip system apps
                    if ((p.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                        val newInfo = PInfo()
                        newInfo.appname = (p.applicationInfo.loadLabel(ContextHelper.context!!.packageManager)).toString()
                        newInfo.pname = p.packageName
                        // Loading a label and an icon for each package is slow, which is why the
                        // scan runs off the main thread.
                        newInfo.icon = p.applicationInfo.loadIcon(ContextHelper.context!!.packageManager)
                        res.add(newInfo)
                    }
                }
                // String compareTo is case-sensitive and compares character codes, so "Zeta" sorts
                // before "alpha".
                Collections.sort(res, CustomComparator())
                // A LiveData value may only be set on the main thread, so the result is handed
                // back there.
                AndroidUtilities.runOnUIThread(Runnable {
                    appsList?.value = res
                }, 0L)
            }, 0L)
        }

        return appsList
    }

    fun searchApp(appName : String) : ArrayList<PInfo> {
        val results  = ArrayList<PInfo>()
        appsList?.value?.forEach {
            // The match is a case-sensitive substring test. An empty query matches every app, and
            // before the scan posts its results the search returns nothing.
            if(it.appname.contains(appName)) {
                results.add(it)
            }
        }
       return results
    }

    fun toJSON (data : List<PInfo>?) : List<JSONObject> {
        val jsonData = ArrayList<JSONObject>()
         data?.forEach {
            jsonData.add(it.toJSON())
        }
        return jsonData
    }

    inner class CustomComparator : Comparator<PInfo> {
        override fun compare(o1: PInfo, o2: PInfo): Int {
            return o1.appname.compareTo( o2.appname)
        }
    }
}
