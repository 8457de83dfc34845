/*
 * A Room database for the single local_apps table, handed out as one lazily built instance that
 * every caller reuses. insertOrUpdate adds rows through the DAO after checking each id.
 */
package testapplication.com.homeactivity.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import testapplication.com.homeactivity.model.LocalAppInfo

@Database(entities = [LocalAppInfo::class], version = 1, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {

    abstract fun localAppInfoDao(): LocalAppInfoDao

    /**
     * Inserts only entries whose packageId has no row yet; an existing row keeps its stored
     * values.
     */
    fun insertOrUpdate(localAppInfo: List<LocalAppInfo>) {
        localAppInfo.forEach {
            if (localAppInfoDao().findById(it.packageId) == null) {
                localAppInfoDao().insert(it)
            }
        }
    }

    companion object {

        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context : Context): AppDatabase {
            // The volatile read skips the lock once the database is built, and the second check
            // inside the lock stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // The application context is kept, not the caller's. A schema version change drops all
            // data, and queries may run on the main thread.
            return Room.databaseBuilder(context.applicationContext,AppDatabase::class.java,"messengerdbv1").fallbackToDestructiveMigration().allowMainThreadQueries().build()
        }

    }
}
