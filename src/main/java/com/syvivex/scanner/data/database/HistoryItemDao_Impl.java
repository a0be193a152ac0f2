/*
 * Implements HistoryItemDao against the given RoomDatabase for two tables, history_item_table and
 * scanned_item_table. The constructor builds one insertion adapter and one deletion adapter per
 * table. Each suspending insert or delete method passes its adapter call to
 * CoroutinesRoom.execute, inside an explicit transaction. The two read methods return LiveData
 * whose query Room's invalidation tracker reruns after writes to the named table, mapping each
 * cursor row back to a model object.
 */
package com.syvivex.scanner.data.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvivex.scanner.data.models.HistoryItem;
import com.syvivex.scanner.data.models.ScannedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class HistoryItemDao_Impl implements HistoryItemDao {
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<HistoryItem> __deletionAdapterOfHistoryItem;
    private final EntityDeletionOrUpdateAdapter<ScannedItem> __deletionAdapterOfScannedItem;
    private final EntityInsertionAdapter<HistoryItem> __insertionAdapterOfHistoryItem;
    private final EntityInsertionAdapter<ScannedItem> __insertionAdapterOfScannedItem;

    public HistoryItemDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // Adapter that turns a HistoryItem into one INSERT. Its statement text is compiled and
        // reused for each insert through this adapter.
        this.__insertionAdapterOfHistoryItem = new EntityInsertionAdapter<HistoryItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the AUTOINCREMENT key assigns a
                // fresh id: an item with id 0 gets the next free id, while one with id 5 is stored
                // as 5. With OR ABORT, a second insert with an id that already exists aborts the
                // statement and raises an exception.
                return "INSERT OR ABORT INTO `history_item_table` (`id`,`qrUri`,`title`,`date`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, HistoryItem historyItem) {
                // Positions 1 to 4 follow the column list in the query, so reordering either one
                // requires reordering the other.
                supportSQLiteStatement.bindLong(1, historyItem.getId());
                // A null getter result is bound as SQL NULL rather than passed to bindString.
                if (historyItem.getQrUri() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, historyItem.getQrUri());
                }
                if (historyItem.getTitle() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, historyItem.getTitle());
                }
                if (historyItem.getDate() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, historyItem.getDate());
                }
            }
        };
        // Same pattern as the history adapter, with the integer type column in place of a text
        // column.
        this.__insertionAdapterOfScannedItem = new EntityInsertionAdapter<ScannedItem>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `scanned_item_table` (`id`,`title`,`type`,`extra`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ScannedItem scannedItem) {
                supportSQLiteStatement.bindLong(1, scannedItem.getId());
                if (scannedItem.getTitle() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, scannedItem.getTitle());
                }
                // type is bound as a long straight from the getter, so it has no null branch.
                supportSQLiteStatement.bindLong(3, scannedItem.getType());
                if (scannedItem.getExtra() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, scannedItem.getExtra());
                }
            }
        };
        // Deletion adapter that matches rows by primary key only; the other fields of the passed
        // item are not compared.
        this.__deletionAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter<HistoryItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // If no row has this id, nothing is deleted and no error is raised.
                return "DELETE FROM `history_item_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, HistoryItem historyItem) {
                supportSQLiteStatement.bindLong(1, historyItem.getId());
            }
        };
        this.__deletionAdapterOfScannedItem = new EntityDeletionOrUpdateAdapter<ScannedItem>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `scanned_item_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ScannedItem scannedItem) {
                supportSQLiteStatement.bindLong(1, scannedItem.getId());
            }
        };
    }

    @Override
    public Object insert(final HistoryItem historyItem, Continuation<? super Unit> continuation) {
        // The true flag asks Room to run the callable on its transaction executor. The caller's
        // coroutine suspends until the call returns.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
                // finally block rolls the insert back.
                __db.beginTransaction();
                try {
                    HistoryItemDao_Impl.this.__insertionAdapterOfHistoryItem.insert(historyItem);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertScannedItem(final ScannedItem scannedItem, Continuation<? super Unit> continuation) {
        // Same transaction pattern as insert, using the scanned-item adapter.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    HistoryItemDao_Impl.this.__insertionAdapterOfScannedItem.insert(scannedItem);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final HistoryItem historyItem, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle binds the item's id into the DELETE statement and runs it, removing
                    // at most one row because id is the primary key.
                    HistoryItemDao_Impl.this.__deletionAdapterOfHistoryItem.handle(historyItem);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteScannedItem(final ScannedItem scannedItem, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Same as delete, but against scanned_item_table.
                    HistoryItemDao_Impl.this.__deletionAdapterOfScannedItem.handle(scannedItem);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<HistoryItem>> getAll() {
        // Acquires a pooled query with zero bind arguments. It is kept for the whole life of the
        // LiveData because the callable reruns it on every invalidation.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM history_item_table", 0);
        // The table array tells the invalidation tracker which writes make the LiveData recompute.
        // The false flag runs the query outside a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"history_item_table"}, false, new Callable<List<HistoryItem>>() {
            @Override
            public List<HistoryItem> call() throws Exception {
                // The cursor is closed in the finally block so that each rerun releases it even
                // when mapping throws.
                Cursor cursor = DBUtil.query(__db, statement, false, null);
                try {
                    // Column positions are looked up once per run. A missing column throws here
                    // instead of producing wrong values.
                    int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int cursorIndexOfQrUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrUri");
                    int cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                    List<HistoryItem> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The constructor takes no id, so the stored id is applied afterwards with
                        // setId. Without that call, every mapped item would keep whatever default
                        // id the model class sets.
                        HistoryItem historyItem = new HistoryItem(cursor.getString(cursorIndexOfQrUri), cursor.getString(cursorIndexOfTitle), cursor.getString(cursorIndexOfDate));
                        historyItem.setId(cursor.getInt(cursorIndexOfId));
                        result.add(historyItem);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query only when the callable is garbage-collected. Releasing
                // it after each call would break later reruns of the same LiveData.
                statement.release();
            }
        });
    }

    @Override
    public LiveData<List<ScannedItem>> getAllScannedItems() {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM scanned_item_table", 0);
        // Works like getAll, but watches and reads scanned_item_table.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"scanned_item_table"}, false, new Callable<List<ScannedItem>>() {
            @Override
            public List<ScannedItem> call() throws Exception {
                Cursor cursor = DBUtil.query(__db, statement, false, null);
                try {
                    int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(cursor, "extra");
                    List<ScannedItem> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // type is read with getInt to match the INTEGER column it was bound to.
                        ScannedItem scannedItem = new ScannedItem(cursor.getString(cursorIndexOfTitle), cursor.getInt(cursorIndexOfType), cursor.getString(cursorIndexOfExtra));
                        scannedItem.setId(cursor.getInt(cursorIndexOfId));
                        result.add(scannedItem);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }
}
