/*
 * Declares the Room queries on local_apps, keyed by _id. Reads sort rows by the cc column in
 * descending order, and the two updates either add one to cc for a single id or set it to zero on
 * every row.
 */
package testapplication.com.homeactivity.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import testapplication.com.homeactivity.model.LocalAppInfo

@Dao
interface LocalAppInfoDao {

    @Query("SELECT * FROM local_apps ORDER BY cc DESC")
    fun getAll(): List<LocalAppInfo>

    @Query("SELECT * FROM local_apps WHERE _id = :id")
    fun findById(id: String): LocalAppInfo?

    @Query("SELECT count(*) FROM local_apps")
    fun getSize() : Int

    /**
     * Uses the same order as getAll, cut to the first three rows; a smaller table gives a shorter
     * list.
     */
    @Query("SELECT * FROM local_apps ORDER BY cc DESC LIMIT 3")
    fun getThreeApps(): List<LocalAppInfo>

    @Query("DELETE FROM local_apps")
    fun deleteAll()

    @Query("UPDATE local_apps SET cc = cc + 1 WHERE _id = :id")
    fun updateUsageCount(id: String)

    @Query("UPDATE local_apps SET cc = 0")
    fun resetUsageCount()

    /**
     * On conflict the insert fails instead of replacing the row, which is why insertOrUpdate calls
     * findById first.
     */
    @Insert(onConflict = OnConflictStrategy.ROLLBACK)
    fun insert(localAppInfo: LocalAppInfo)

    @Insert
    fun insertAll(localAppInfo: List<LocalAppInfo>)

    @Delete
    fun delete(localAppInfo: LocalAppInfo)

}
