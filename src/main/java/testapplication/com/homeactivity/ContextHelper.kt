/*
 * Process-wide mutable holders for the current context and main-thread handler, set by the
 * activities.
 */
package testapplication.com.homeactivity

import android.content.Context
import android.os.Handler

class ContextHelper {
    companion object {
        var context: Context? = null
        var applicationHandler: Handler? = null
    }
}
