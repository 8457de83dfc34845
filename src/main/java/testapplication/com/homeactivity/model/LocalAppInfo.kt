/*
 * Room entity for the local_apps table, keyed by package id, that also counts clicks and converts
 * itself to a JSON object tagged "app".
 */
package testapplication.com.homeactivity.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "local_apps")
data class LocalAppInfo(
    @PrimaryKey @ColumnInfo(name = "_id")
    var packageId: String,
    @ColumnInfo(name = "logo") var img : String,
    @ColumnInfo(name = "name") var name: String
) {
    /**
     * Declared in the class body, so it defaults to 0 and is left out of the data class's equals,
     * hashCode, copy and toString.
     */
    @ColumnInfo(name ="cc") var clickCount : Long = 0
    fun toJSON(): JSONObject {
        return JSONObject().put("name", name)
            .put("package_id", packageId)
            .put("img", img)
            .put("ty", "app")
            .put("cc",clickCount)
    }
}
