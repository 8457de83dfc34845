/*
 * Creates a background-thread handler and a main-thread handler on first access, and posts
 * runnables to either one.
 */
package testapplication.com.homeactivity

import android.os.Handler
import android.os.HandlerThread

object AndroidUtilities {

    var mBackgroundHandler : Handler? = null

    init {
        val handlerThread: HandlerThread = HandlerThread("BackgroundThread")
        handlerThread.start()
        mBackgroundHandler = Handler(handlerThread.looper)
        // Built from the context ContextHelper holds at first access, so that context must be set
        // before this object is first used.
        ContextHelper.applicationHandler = Handler(ContextHelper.context?.mainLooper)
    }

    fun runOnBackgroundThread(runnable: Runnable, delay: Long) {
        mBackgroundHandler?.postDelayed(runnable, delay)
    }

    fun runOnUIThread(runnable: Runnable, delay: Long) {
        if (delay == 0L) {
            ContextHelper.applicationHandler!!.post(runnable)
        } else {
            ContextHelper.applicationHandler!!.postDelayed(runnable, delay)
        }
    }
    
}
