/*
 * Reads and writes single values in one private preferences file through the context held by
 * ContextHelper. When that context is null, the getters return null and the setters do nothing.
 */
package testapplication.com.homeactivity.database

import android.content.Context
import android.content.SharedPreferences

import testapplication.com.homeactivity.ContextHelper

object SharedPrefUtils {

    private const val prefName = "messenger_use"
    const val lastOpenDate = "lod"
    const val isReadAppPermissionsGiven = "rapg"

    private fun getSharedPref() : SharedPreferences? {
        val context = ContextHelper.context
        return context?.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    fun getLong(key: String) : Long? {
        // A missing key reads as 0, which AppsInfoViewModel takes to mean the value was never
        // stored.
        return getSharedPref()?.getLong(key,0)
    }

    fun putLong(key: String, value : Long) {
        // apply() writes in the background and reports no failure.
        getSharedPref()?.edit()?.putLong(key,value)?.apply()
    }

    fun getBoolean(key: String) : Boolean? {
        return getSharedPref()?.getBoolean(key,false)
    }

    fun putBoolean(key: String, value : Boolean) {
        getSharedPref()?.edit()?.putBoolean(key,value)?.apply()
    }

}
