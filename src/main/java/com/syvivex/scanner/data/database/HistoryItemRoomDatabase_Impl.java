/*
 * Supplies the concrete Room database behind HistoryItemRoomDatabase. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops, opens and validates the two tables. The
 * invalidation tracker watches both tables, and the DAO built by historyItemDao relies on it for
 * its LiveData queries. clearAllTables empties both tables inside one transaction.
 */
package com.syvivex.scanner.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database holding both tables at schema version 3, with a single lazily created DAO.
 */
public final class HistoryItemRoomDatabase_Impl extends HistoryItemRoomDatabase {
    private volatile HistoryItemDao _historyItemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // 3 is the schema version that HistoryItemRoomDatabase declares. Opening a file stored at
        // a different version goes through Room's migration handling before use.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(3) {
            // Runs only when the database file is first created. Besides the two entity tables, it
            // writes row 42 of room_master_table holding the same identity string that is passed
            // to RoomOpenHelper, and that row is what later opens compare against.
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `history_item_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `qrUri` TEXT NOT NULL, `title` TEXT NOT NULL, `date` TEXT NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `scanned_item_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `type` INTEGER NOT NULL, `extra` TEXT NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b46b39771f67f039bf7dbd53761d698c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Used by destructive migration. Only the two entity tables are dropped here, and
                // registered callbacks are then told of the destructive migration.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `history_item_table`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `scanned_item_table`");
                if (mCallbacks != null) {
                    int size = mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Forwards creation to each registered callback, if any were configured.
                if (mCallbacks != null) {
                    int size = mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database reference and the invalidation tracker are set up before callbacks
                // run, so writes made in a callback's onOpen are seen by the tracker.
                mDatabase = supportSQLiteDatabase;
                internalInitInvalidationTracker(supportSQLiteDatabase);
                if (mCallbacks != null) {
                    int size = mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Clears Room's FTS sync triggers before any migration step changes the schema.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Expected shape for validation: every column is NOT NULL, and id alone has
                // primary key position 1. A file whose history table lacks date, or types date as
                // INTEGER, fails the equals check below.
                HashMap<String, TableInfo.Column> historyItemColumns = new HashMap<>(4);
                historyItemColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                historyItemColumns.put("qrUri", new TableInfo.Column("qrUri", "TEXT", true, 0, null, 1));
                historyItemColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                historyItemColumns.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
                TableInfo historyItemTable = new TableInfo("history_item_table", historyItemColumns, new HashSet<>(0), new HashSet<>(0));
                TableInfo existingHistoryItemTable = TableInfo.read(supportSQLiteDatabase, "history_item_table");
                // Tables are checked in order: scanned_item_table is read only after
                // history_item_table matches, so the result reports just the first mismatch.
                if (historyItemTable.equals(existingHistoryItemTable)) {
                    HashMap<String, TableInfo.Column> scannedItemColumns = new HashMap<>(4);
                    scannedItemColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                    scannedItemColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                    scannedItemColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                    scannedItemColumns.put("extra", new TableInfo.Column("extra", "TEXT", true, 0, null, 1));
                    TableInfo scannedItemTable = new TableInfo("scanned_item_table", scannedItemColumns, new HashSet<>(0), new HashSet<>(0));
                    TableInfo existingScannedItemTable = TableInfo.read(supportSQLiteDatabase, "scanned_item_table");
                    if (scannedItemTable.equals(existingScannedItemTable)) {
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                    // The message lists the expected and the found table so a failed open shows
                    // exactly which columns differ.
                    return new RoomOpenHelper.ValidationResult(false, "scanned_item_table(com.syvivex.scanner.data.models.ScannedItem).\n Expected:\n" + scannedItemTable + "\n Found:\n" + existingScannedItemTable);
                }
                return new RoomOpenHelper.ValidationResult(false, "history_item_table(com.syvivex.scanner.data.models.HistoryItem).\n Expected:\n" + historyItemTable + "\n Found:\n" + existingHistoryItemTable);
            }
        }, "b46b39771f67f039bf7dbd53761d698c", "84a78d2330020c8dd1685c49e0922855")).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty maps mean no shadow tables and no views. Both entity tables are tracked, which is
        // what lets the DAO's LiveData queries rerun after writes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "history_item_table", "scanned_item_table");
    }

    @Override
    public void clearAllTables() {
        // Fails fast when called on the main thread, since the deletes and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Both deletes share one transaction, so a failure on the second leaves the first
            // table unchanged as well.
            writableDatabase.execSQL("DELETE FROM `history_item_table`");
            writableDatabase.execSQL("DELETE FROM `scanned_item_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in the finally block, even after a failed delete. The WAL checkpoint is forced
            // first so VACUUM works on the fully written file, and VACUUM is skipped while an
            // outer transaction is still open because SQLite cannot vacuum inside one.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public HistoryItemDao historyItemDao() {
        HistoryItemDao historyItemDao;
        // Double-checked creation: the volatile read avoids locking once the DAO exists, and the
        // synchronized block guarantees that concurrent first callers all get the same single
        // instance.
        if (this._historyItemDao != null) {
            return this._historyItemDao;
        }
        synchronized (this) {
            if (this._historyItemDao == null) {
                this._historyItemDao = new HistoryItemDao_Impl(this);
            }
            historyItemDao = this._historyItemDao;
        }
        return historyItemDao;
    }
}
