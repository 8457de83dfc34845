/*
 * Holds an app's label, package name and icon and converts them to JSON tagged "lapp". A null icon
 * leaves out "img".
 */
package testapplication.com.homeactivity.model

import android.graphics.drawable.Drawable
import org.json.JSONObject

class PInfo {

    var appname = ""
    var pname = ""
    var icon: Drawable? = null

    fun toJSON(): JSONObject {
        return JSONObject().put("name", appname)
            .put("package_id", pname)
            .put("img", icon)
            .put("ty", "lapp")
    }
}
