/*
 * Lazily creates a single wrapper around Firebase Remote Config; startFetch fetches values and
 * activates them on success, after which callers read them through getConfig using the key
 * constants.
 */
package testapplication.com.homeactivity

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class GPFirebaseConfig private constructor() {

    private val fireBaseRemoteConfig: FirebaseRemoteConfig

    companion object {
        @Volatile private var sInstance: GPFirebaseConfig? = null

        val instance: GPFirebaseConfig
            get() {
                // Double-checked locking: the volatile field lets the unlocked check skip the lock
                // once created, and the second check inside the lock stops two threads each
                // building an instance.
                if (sInstance == null) {
                    synchronized(GPFirebaseConfig::class.java) {
                        if (sInstance == null) {
                            sInstance = GPFirebaseConfig()
                        }
                    }
                }
                return sInstance!!
            }

        private const val CACHE_EXPIRATION_SECONDS = (60 * 10).toLong() // 10 minutes cache.
        val ENABLE_FACEBOOK_ADS = "enable_fb_ads"
        val READ_MESSENGER_APPS = "messenger_app"

    }

    init {
        fireBaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    }

    fun startFetch() {
        // Values fetched within the last 600 seconds (60 * 10) are served from cache instead of
        // being fetched again.
        val task = fireBaseRemoteConfig.fetch(CACHE_EXPIRATION_SECONDS)
        task.addOnSuccessListener {
            activateFetched()
            Log.d("startFetch","appsee fetched: ${fireBaseRemoteConfig.getBoolean(ENABLE_FACEBOOK_ADS)}")
        }
    }

    private fun activateFetched() {
        fireBaseRemoteConfig.activateFetched()
    }

    fun getConfig(): FirebaseRemoteConfig {
        return fireBaseRemoteConfig
    }
}
