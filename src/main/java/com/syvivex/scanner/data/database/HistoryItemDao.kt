/*
 * Room data access for two tables, history_item and scanned_item: each has a list observed as
 * LiveData, plus suspend insert and delete calls.
 */
package com.syvivex.scanner.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.syvivex.scanner.data.models.HistoryItem
import com.syvivex.scanner.data.models.ScannedItem

@Dao
interface HistoryItemDao {
    /**
     * Higher generated ids come first, so the latest insert leads the list.
     */
    @Query("SELECT * FROM history_item ORDER BY id DESC")
    fun getAll(): LiveData<List<HistoryItem>>
    @Insert
    suspend fun insert(historyItem: HistoryItem)

    @Delete
    suspend fun delete(historyItem: HistoryItem)




    @Query("SELECT * FROM scanned_item ORDER BY id DESC")
    fun getAllScannedItems(): LiveData<List<ScannedItem>>

    @Insert
    suspend fun insertScannedItem(scannedItem: ScannedItem)

    @Delete
    suspend fun deleteScannedItem(scannedItem: ScannedItem)

}
