package com.syvivex.scanner.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.syvivex.scanner.data.models.HistoryItem
import com.syvivex.scanner.data.models.ScannedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Raising the version without a migration wipes both tables, because the builder falls back to
 * destructive migration.
 */
@Database(
    entities = arrayOf(HistoryItem::class, ScannedItem::class),
    version = 3,
    exportSchema = false
)
abstract class HistoryItemRoomDatabase: RoomDatabase() {

    abstract fun historyItemDao(): HistoryItemDao

    companion object {
        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: HistoryItemRoomDatabase? = null

        fun getDatabase(context: Context): HistoryItemRoomDatabase {
            // if the INSTANCE is not null, then return it,
            // if it is, then create the database
            if (INSTANCE != null) {
                return INSTANCE!!
            }
            // @Volatile lets the unlocked check above see an instance published by another thread.
            return synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding on to an Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    HistoryItemRoomDatabase::class.java,
                    "history_item_database"
                ).fallbackToDestructiveMigration().allowMainThreadQueries()
                    .build()
                // Set before the lock is released, so later callers take the unlocked path.
                INSTANCE = instance
                instance
            }
        }

    }
    private class HistoryItemDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            INSTANCE?.let { database ->
                scope.launch {
                    database.historyItemDao()
                }
            }
        }
    }
}
